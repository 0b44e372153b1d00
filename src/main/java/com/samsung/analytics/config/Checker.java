/*
 * A single-method yes-or-no hook; Configuration2 holds one.
 */
package com.samsung.analytics.config;

public abstract interface Checker
{
  public abstract boolean check();
}
