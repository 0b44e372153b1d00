package com.velroto.android.common;

/**
 * Life-cycle state of a screen, in the order a screen goes through them.
 */
public enum State {
    CREATE(0), START(1), RESTART(2), RESUME(3), PAUSE(4), STOP(5), DESTROY(6);

    private final int index;

    State(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
