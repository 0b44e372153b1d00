/*
 * Only names the "MakeCall" action; it declares no methods and no listener.
 */
package com.android.incallui.model.bixby2;

public interface MakeCallBixbyActionHandler {

  String ACTION_NAME = "MakeCall";
}
