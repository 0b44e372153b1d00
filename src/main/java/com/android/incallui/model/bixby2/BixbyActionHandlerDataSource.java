/*
 * Stores the accept-call and reject-call action handlers, each through a setter and getter pair,
 * so other code can look either one up.
 */
package com.android.incallui.model.bixby2;

public interface BixbyActionHandlerDataSource {

  void setAcceptCallBixbyActionHandler(AcceptCallBixbyActionHandler model);

  AcceptCallBixbyActionHandler getAcceptCallBixbyActionHandler();

  void setRejectCallBixbyActionHandler(RejectCallBixbyActionHandler model);

  RejectCallBixbyActionHandler getRejectCallBixbyActionHandler();
}
