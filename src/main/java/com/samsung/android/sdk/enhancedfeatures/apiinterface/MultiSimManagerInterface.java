package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface MultiSimManagerInterface {
    int[] getActiveSubIdList();

    int getDefaultSubId(int type);

    String getLine1Number(int subId);

    String getSimOperator(int slotId);

    int getSimSlotCount();

    int getSimState(int slotId);

    int getSlotId(int subId);

    String getSubscriberId(int slotId);

    boolean isNetworkSupported(int networkType);

    boolean isNoSIM();

    boolean isServiceConnected();

}
