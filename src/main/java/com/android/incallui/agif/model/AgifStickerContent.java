/*
 * Empty class with no fields or methods; it carries no data or behavior.
 */
package com.android.incallui.agif.model;

public class AgifStickerContent {

}
