package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface MultiSimManagerInterface {
    int[] getActiveSubIdList();

    int getDefaultSubId(int arg0);

    String getLine1Number(int arg0);

    String getSimOperator(int arg0);

    int getSimSlotCount();

    int getSimState(int arg0);

    int getSlotId(int arg0);

    String getSubscriberId(int arg0);

    boolean isNetworkSupported(int networkType);

    boolean isNoSIM();

    boolean isServiceConnected();

}
