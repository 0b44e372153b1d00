/*
 * A read-only view of one call session, giving its id, type, state and whether it is external,
 * built through the nested Builder.
 */
package com.android.incallui.viewmodel.data;

import com.android.incallui.common.builder.Buildable;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ids.CallTypeIds;

public interface CallSessionData extends Cloneable {

    String getId();

    CallTypeIds getCallTypeIds();

    CallStateIds getCallStateIds();

    boolean isExternal();

    interface Builder extends Buildable<CallSessionData> {
    }

}
