/*
 * Declares a class in the page package whose body is empty.
 */
package com.android.incallui.agif.view.page;

public class PageAdapterFactory {
}
