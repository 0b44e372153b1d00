/*
 * Wraps a telecom RTT call with an ID and tolerates a null call: reads then return -1 or null and
 * writes are dropped. IOExceptions from writing or reading are logged at debug level and
 * swallowed, so callers see a lost write or a null read instead of an exception.
 */
package com.android.incallui.modelimpl.call.session;

import android.telecom.Call;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.RttCallModel;

import java.io.IOException;
import java.util.Optional;

public class RttCallModelImpl implements RttCallModel {

    private static final String TAG = "RttCallModelImpl";

    private final Call.RttCall mRttCall;
    private final int mId;

    public RttCallModelImpl(int id, Call.RttCall rttCall) {
        mId = id;
        mRttCall = rttCall;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public int getRttAudioMode() {
        // -1 means either that no RTT call is held or the value the platform reports; callers
        // cannot tell the two apart.
        return Optional.ofNullable(mRttCall)
                .map((rtt) -> rtt.getRttAudioMode())
                .orElse(-1);
    }

    @Override
    public void setRttMode(int i) {
        Optional.ofNullable(mRttCall).ifPresent((rtt) -> rtt.setRttMode(i));
    }

    @Override
    public void write(String input) {
        try {
            if (mRttCall != null) {
                mRttCall.write(input);
            }
        } catch (IOException e) {
            Logger.dbg(TAG, "write: " + e);
        }
    }

    @Override
    public String readImmediately() {
        try {
            // Null comes back when there is no RTT call, when no text is available yet, or after a
            // read error.
            return mRttCall != null ? mRttCall.readImmediately() : null;
        } catch (IOException e) {
            Logger.dbg(TAG, "readImmediately: " + e);
        }
        return null;
    }
}
