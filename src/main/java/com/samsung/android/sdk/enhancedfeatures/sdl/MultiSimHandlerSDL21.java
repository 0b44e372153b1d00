package com.samsung.android.sdk.enhancedfeatures.sdl;

/**
 * MultiSimHandler on API level 21, where the same MultiSimManager calls are used.
 */
public class MultiSimHandlerSDL21 extends MultiSimHandler {
  protected MultiSimHandlerSDL21() {
    super();
    TAG = MultiSimHandlerSDL21.class.getSimpleName();
  }
}
