/*
 * Message envelope with a CompanionPrimaryCallerInfoData payload, so the data field's type is
 * known from the class when deserializing.
 */
package com.android.incallui.common.data;

import androidx.annotation.NonNull;

public class PrimaryCallerInfoMessageData extends CompanionMessage<CompanionPrimaryCallerInfoData> {
    public PrimaryCallerInfoMessageData(@NonNull String inCallUiVer, @NonNull String messageId,
                                        int messageType, @NonNull String deviceId) {
        super(inCallUiVer, messageId, messageType, deviceId);
    }
}
