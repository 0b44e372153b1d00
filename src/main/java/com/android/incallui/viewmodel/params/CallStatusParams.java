/*
 * Clearable snapshot of one call's status, identified by an int id. It exposes model state, video
 * profile state and technology type, a readiness flag, and an updatable/update pair that both take
 * a CallModel.
 */
package com.android.incallui.viewmodel.params;

import com.android.incallui.common.classdef.Clearable;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.session.VideoProfileState;

public interface CallStatusParams extends Clearable {

    int getId();

    boolean isReady();

    boolean updatable(CallModel callModel);

    void update(CallModel callModel);

    CallModelState getCallModelState();

    VideoProfileState getVideoProfileState();

    CallTechnologyType getCallTechnologyType();
}
