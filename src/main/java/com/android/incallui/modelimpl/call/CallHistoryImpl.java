package com.android.incallui.modelimpl.call;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.session.CallHistory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallHistoryImpl implements CallHistory {

    private static final int SIZE_OF_CALL_HISTORY_PER_LINE = 10;

    private final String TAG;

    private final List<String> mCallFlowHistory = new CopyOnWriteArrayList<>();

    CallHistoryImpl(final String tag) {
        TAG = tag;
    }

    @Override
    public void addCallFlowHistory(final String methodName) {
        mCallFlowHistory.add(Logger.getCurrentTimeStamp() + " : " + methodName);
    }

    @Override
    public void dump() {

        if (mCallFlowHistory.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int currentLineNumber = 0;
            int count = 0;
            for (String callHistory : mCallFlowHistory) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(callHistory);

                count++;
                // The builder is reset after each full batch, so no line holds more than ten
                // entries.
                if (count % SIZE_OF_CALL_HISTORY_PER_LINE == 0) {
                    Logger.info(TAG, "CallUIPerf: CallFlow: ", "CallFlowHistory line:" +
                            ++currentLineNumber + " " + sb.toString());
                    sb = new StringBuilder();
                }
            }
            if (sb.length() > 0) {
                Logger.info(TAG, "CallUIPerf: CallFlow: ", "CallFlowHistory line:" +
                        ++currentLineNumber + " " + sb.toString());
            }
        }
    }
}
