package com.android.incallui;

/**
 * Base of the interfaces through which a presenter drives its fragment.
 */
public interface Ui {
}
