/*
 * Names the "RejectCall" action and lets one listener be set; unlike accept, its callback carries
 * no video flag.
 */
package com.android.incallui.model.bixby2;

public interface RejectCallBixbyActionHandler {

  String ACTION_NAME = "RejectCall";

  void setRejectCallBixbyActionListener(
      RejectCallBixbyActionListener rejectCallBixbyActionListener);

  interface RejectCallBixbyActionListener {

    void onPunchOutRejectCall();
  }
}
