/*
 * Collects a call's id, state, type and external flag through chained setters and turns them into
 * a CallSessionData view. The built object holds no copy: its getters, equals and toString read
 * the builder's fields when called, so setters used after build() change what every object already
 * built from this builder reports. Unset fields keep the defaults of an empty id, UNKNOWN state,
 * INVALID type and a non-external call.
 */
package com.android.incallui.viewmodel.data.builder;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ids.CallTypeIds;

import java.util.Objects;

public class CallSessionDataBuilder implements CallSessionData.Builder {
    private String mId = "";
    private CallStateIds mCallStateId = CallStateIds.UNKNOWN;
    private CallTypeIds mCallTypeId = CallTypeIds.INVALID;
    private boolean mIsExternalCall = false;

    public final CallSessionDataBuilder setId(String id) {
        mId = id;
        return this;
    }

    public final CallSessionDataBuilder setCallStateId(CallStateIds callStateId) {
        mCallStateId = callStateId;
        return this;
    }

    public final CallSessionDataBuilder setCallTypeId(CallTypeIds callTypeId) {
        mCallTypeId = callTypeId;
        return this;
    }

    public final CallSessionDataBuilder setExternalState(boolean isExternalCall) {
        mIsExternalCall = isExternalCall;
        return this;
    }

    @Override
    public CallSessionData build() {
        return new CallSessionData() {
            @Override
            public String getId() {
                return mId;
            }

            @Override
            public CallStateIds getCallStateIds() {
                return mCallStateId;
            }

            @Override
            public CallTypeIds getCallTypeIds() {
                return mCallTypeId;
            }

            @Override
            public boolean isExternal() {
                return mIsExternalCall;
            }

            @Override
            public String toString() {
                // The label carries the identity hash in hex, so two equal objects still print
                // different labels; the external flag prints as External or Normal.
                return new LogStringBuilder("CallSessionData" + Integer.toHexString(this.hashCode()))
                        .append(mId)
                        .append(mCallStateId)
                        .append(mCallTypeId)
                        .append(mIsExternalCall,"External", "Normal")
                    .build();
            }

            @Override
            public boolean equals(Object obj) {
                // Any other CallSessionData implementation is compared by value, while anything
                // else falls back to the identity check of Object.equals.
                return (obj instanceof CallSessionData) ? isEqual((CallSessionData) obj)
                        : super.equals(obj);
            }

            private boolean isEqual(CallSessionData obj) {
                // All four values must match; the boolean is boxed so Objects.equals can compare
                // it.
                return (
                    Objects.equals(mId, obj.getId())
                    && Objects.equals(mCallStateId, obj.getCallStateIds())
                    && Objects.equals(mCallTypeId, obj.getCallTypeIds())
                    && Objects.equals(mIsExternalCall, obj.isExternal())
                );
            }
        };
    }
}
