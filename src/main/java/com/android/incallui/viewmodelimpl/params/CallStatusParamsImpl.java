/*
 * Holds a snapshot of one call's id, string id, state, video profile state and technology type:
 * update copies these from a CallModel, and clear resets them to their starting values. updatable
 * tells callers whether a model differs from the snapshot in the tracked fields, and isReady tells
 * whether a snapshot has been taken since creation or the last clear.
 */
package com.android.incallui.viewmodelimpl.params;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.session.VideoProfileState;
import com.android.incallui.viewmodel.params.CallStatusParams;

/** Provides a class for operating CallStatusParams values. */
public class CallStatusParamsImpl implements CallStatusParams {
  /**
   * -1 means no snapshot, and isReady relies on it, so a model whose id is -1 would still read as
   * not ready.
   */
  private int mId = -1;
  private String mStringId;
  private CallModelState mCallModelState = CallModelState.INVALID;
  private VideoProfileState mVideoProfileState = VideoProfileState.UNKNOWN;
  private CallTechnologyType mCallTechnologyType = CallTechnologyType.NONE;

  @Override
  public void clear() {
    mId = -1;
    mStringId = null;
    mCallModelState = CallModelState.INVALID;
    mVideoProfileState = VideoProfileState.UNKNOWN;
    mCallTechnologyType = CallTechnologyType.NONE;
  }

  @Override
  public boolean isReady() {
    return mId != -1;
  }

  @Override
  public void update(CallModel model) {
    mId = model.getId();
    mStringId = model.getStringId();
    mCallModelState = model.getCallModelState();
    mVideoProfileState = model.getVideoProfileState();
    mCallTechnologyType = model.getCallTechnologyType();
  }

  @Override
  public boolean updatable(CallModel model) {
    // True when any of id, state, video profile state or technology type differs; the string id is
    // not compared. For example, the same id, state and video profile with a new technology type
    // returns true.
    return !((model.getId() == mId
            && model.getCallModelState() == mCallModelState
            && model.getVideoProfileState() == mVideoProfileState)
        && model.getCallTechnologyType() == mCallTechnologyType);
  }

  @Override
  public int getId() {
    return mId;
  }

  @Override
  public CallModelState getCallModelState() {
    return mCallModelState;
  }

  @Override
  public VideoProfileState getVideoProfileState() {
    return mVideoProfileState;
  }

  @Override
  public CallTechnologyType getCallTechnologyType() {
    return mCallTechnologyType;
  }

  @Override
  public String toString() {
    // Before any update this prints "null(-1)INVALID, UNKNOWN, NONE".
    return mStringId
        + "("
        + mId
        + ")"
        + mCallModelState
        + ", "
        + mVideoProfileState
        + ", "
        + mCallTechnologyType;
  }
}
