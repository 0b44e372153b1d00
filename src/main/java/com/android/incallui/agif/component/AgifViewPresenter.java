/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.incallui.agif.component;

public class AgifViewPresenter {
}
