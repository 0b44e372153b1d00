/*
 * Holds named integer SIP error codes; NOT_DEFINED equals the 0 that CallDisconnectCauseBase
 * reports when no SIP code is found.
 */
package com.android.incallui.model.call.disconnectcause;

public interface SamsungSipErrorCode {

  int NOT_DEFINED = 0;

  int RESERVED_CMC_ERROR_6001 = 6001;

  int RESERVED_CMC_ERROR_6100 = 6100;

  int SD_PULLED_BY_PD = 4003;

  int SD_PULLED_BY_SD = 4004;

  int COULD_NOT_MAKE_CALL_TRY_AGAIN_LATER_JPN_DCM = 1116;
}
