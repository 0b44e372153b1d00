/*
 * Declares the "AcceptCall" action name and lets one listener be set, which is told whether to
 * answer as a video call.
 */
package com.android.incallui.model.bixby2;

public interface AcceptCallBixbyActionHandler {
  String ACTION_NAME = "AcceptCall";

  void setAcceptCallBixbyActionListener(
      AcceptCallBixbyActionListener answerCallBixbyHandlerListener);

  interface AcceptCallBixbyActionListener {

    void onPunchOutAcceptCall(boolean isVideoCall);
  }
}
