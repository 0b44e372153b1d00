/*
 * Source-only annotation holding int phone ids; NOT_SET (-1000) never equals INVALID (-1).
 */
package com.android.incallui.model.system.telecommanager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PhoneIds {
  int PHONE_0 = 0;
  int PHONE_1 = 1;
  int INVALID = -1;
  int NOT_SET = -1000;
}
