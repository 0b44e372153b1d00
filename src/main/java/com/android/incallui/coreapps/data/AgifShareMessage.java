/*
 * Builds and parses the text messages exchanged with the other party of a call to share an
 * animated image reference. When sending, makeSendMessage joins "|"-separated blocks tagged [iu]
 * (image id), [t] (sending time) and [st] (start time from the call's contact cache entry). When
 * receiving, the constructor splits such text and writes each block into fields. Received start
 * times and image data go into the per-number AgifLatestInfo map held by CoreAppsManager, which
 * isValidData and updateLatestInfo read back.
 */
package com.android.incallui.coreapps.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.coreapps.CoreAppsManager;

import java.util.HashMap;

public class AgifShareMessage {

    public static final int MESSAGE_TYPE_NORMAL = 0;
    public static final int MESSAGE_TYPE_ASK = 1;
    public static final int MESSAGE_TYPE_ANSWER = 2;

    public static final String CHECK_OPPONENT_ASK = "check_opponent_ask";
    public static final String CHECK_OPPONENT_ANSWER = "check_opponent_answer";

    public static final int PURPOSE_TYPE_SEND = 0;
    public static final int PURPOSE_TYPE_RECEIVE = 1;

    static final String LOG_TAG = "Agifflow-AgifShareMessage";

    private int mMessageType = MESSAGE_TYPE_NORMAL;
    private int mPurposeType = PURPOSE_TYPE_SEND;

    public static final String MESSAGE_CLASSIFICATION_IMG_URL = "[iu]";
    public static final String MESSAGE_CLASSIFICATION_START_TIME = "[st]";
    public static final String MESSAGE_CLASSIFICATION_TIME = "[t]";

    private String mImgUrl = null;
    private long mStartTime = -1;
    private long mImageSendingTime = -1;
    private String mMessage = null;
    private String mNumber = null;

    /**
     * Precondition: number and message must be non-null. For a NORMAL message mImgUrl first holds
     * the whole text; when receiving, analizeMessage then replaces it with the [iu] block if one
     * is present.
     */
    public AgifShareMessage(int type, String message, String number) {
        mPurposeType = type;
        mMessage = message;
        mNumber = number;

        // Set Number without '+' at prefix
        if (mNumber.startsWith("+")) {
            // mNumber is the key for the latest-info map and the call lookup, so "+15551234" and
            // "15551234" reach the same entry.
            mNumber = number.substring(1);
        }

        if (message.startsWith(CHECK_OPPONENT_ASK)) {
            mMessageType = MESSAGE_TYPE_ASK;
        } else if (message.startsWith(CHECK_OPPONENT_ANSWER)) {
            mMessageType = MESSAGE_TYPE_ANSWER;
        } else {
            mImgUrl = mMessage;
            mMessageType = MESSAGE_TYPE_NORMAL;
        }

        if (mPurposeType == PURPOSE_TYPE_RECEIVE) {
            analizeMessage(message);
        }
    }

    /**
     * Blocks are handled in text order, and the order matters: [t] validates against whatever
     * start time the map holds at that moment, and [st] stores mImgUrl as set so far. Example: for
     * "[iu]abc|[t]5000|[st]4000" with a stored start of 4000, the entry gets received time 5000
     * and url "abc", and [st] leaves it alone. With no entry, [t] fails and [st] then adds (4000,
     * "abc"). A non-numeric time throws NumberFormatException out of the constructor.
     */
    private void analizeMessage(String message) {
        String[] messageArray = message.split("\\|");
        if (messageArray == null) {
            return;
        }

        for (int index = 0; index < messageArray.length; index++) {
            String messageBlock = messageArray[index];
            if (messageBlock == null) {
                continue;
            }

            if (messageBlock.startsWith(MESSAGE_CLASSIFICATION_IMG_URL)) {
                mImgUrl = messageBlock.substring(MESSAGE_CLASSIFICATION_IMG_URL.length());
            } else if (messageBlock.startsWith(MESSAGE_CLASSIFICATION_START_TIME)) {
                mStartTime = Long.parseLong(messageBlock
                        .substring(MESSAGE_CLASSIFICATION_START_TIME.length()));
                setStartTimeforMT(mStartTime);
            } else if (messageBlock.startsWith(MESSAGE_CLASSIFICATION_TIME)) {
                mImageSendingTime = Long.parseLong(messageBlock
                        .substring(MESSAGE_CLASSIFICATION_TIME.length()));
                updateLatestInfo();
            }
        }
    }

    private Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Stamps the call's contact cache entry with the current time on first use, so later messages
     * for the same call repeat that value. Returns -1 when no call matches mNumber or the call has
     * no cache entry, and that -1 is then written into the [st] block.
     */
    private long getStartTimeforMO() {
        Call call = CallList.getInstance().getCallByAgifNumber(mNumber);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getContext())
                    .getInfo(call.getId());
            if (entry != null) {
                if (entry.agifStartTime == -1) {
                    entry.agifStartTime = getCurrentTime();
                }
                return entry.agifStartTime;
            }
        }

        return -1;
    }

    /**
     * Returns the start time stored for mNumber in the shared map, or -1 when none is stored.
     */
    private long getStartTimeforMT() {
        HashMap<String, AgifLatestInfo> latestInfoMap = CoreAppsManager.getInstance()
                .getLatestInfoMap();

        if (latestInfoMap.containsKey(mNumber) == false) {
            return -1;
        } else {
            return latestInfoMap.get(mNumber).mStartTime;
        }
    }

    /**
     * Replaces the entry only when the start time changes, so a repeated start time keeps the
     * stored url and received time. A new entry takes mImgUrl as it is at this moment.
     */
    private void setStartTimeforMT(long timestamp) {
        HashMap<String, AgifLatestInfo> latestInfoMap = CoreAppsManager.getInstance()
                .getLatestInfoMap();

        if (latestInfoMap.containsKey(mNumber) == false) {
            latestInfoMap.put(mNumber, new AgifLatestInfo(timestamp, mImgUrl));
        } else {
            if (latestInfoMap.get(mNumber).mStartTime != timestamp) {
                latestInfoMap.put(mNumber, new AgifLatestInfo(timestamp, mImgUrl));
            }
        }
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public boolean isAckType() {
        if (mMessageType == MESSAGE_TYPE_ASK || mMessageType == MESSAGE_TYPE_ANSWER) {
            return true;
        }

        return false;
    }

    public boolean isAnswerType() {
        if (mMessageType == MESSAGE_TYPE_ANSWER) {
            return true;
        }

        return false;
    }

    public boolean isAskType() {
        if (mMessageType == MESSAGE_TYPE_ASK) {
            return true;
        }

        return false;
    }

    /**
     * Example: a stored start of 4000 with sending time 5000 is valid; a sending time of 3999, or
     * no stored entry, is not.
     */
    public boolean isValidData() {
        long startTime = getStartTimeforMT();

        // IF start time from opponent <= my sending time, then
        // the data is valid
        if (startTime != -1 && (startTime <= mImageSendingTime)) {
            return true;
        } else {
            Log.i(LOG_TAG, "this is not valid data, startTime = " + startTime + ", sendingTime = "
                    + mImageSendingTime);
            return false;
        }
    }

    /**
     * Returns null for received messages. The ack format is "<message>|[st]<start>", plus
     * "|[iu]<id>" when the id is non-empty. The normal format is "[iu]<id>|[t]<now>|[st]<start>",
     * where a null id is written as "null".
     */
    public String makeSendMessage() {
        String msg = null;

        if (mPurposeType == PURPOSE_TYPE_RECEIVE) {
            return msg;
        }

        if (isAckType()) {
            msg = mMessage + "|" + MESSAGE_CLASSIFICATION_START_TIME + getStartTimeforMO();
            if (mImgUrl != null) {
                if (!TextUtils.isEmpty(mImgUrl)) {
                    msg += "|" + MESSAGE_CLASSIFICATION_IMG_URL + mImgUrl;
                }
            }
        } else {
            msg = MESSAGE_CLASSIFICATION_IMG_URL + mImgUrl + "|"
                    + MESSAGE_CLASSIFICATION_TIME + getCurrentTime() + "|"
                    + MESSAGE_CLASSIFICATION_START_TIME + getStartTimeforMO();
        }

        return msg;
    }

    public void setImgUrl(Uri uri) {
        mImgUrl = AgifLoader.getInstance().getAgifUniqueId(uri);
    }

    public void setImgUrl(String imgUrlForTest) {
        mImgUrl = imgUrlForTest;
    }

    @Override
    public String toString() {
        return "type : " + mMessageType + ", url : " + mImgUrl + ", startTime :" + mStartTime
                + ", imageSendingTime :" + mImageSendingTime;
    }

    /**
     * Copies this message's sending time and url into the stored entry only after isValidData
     * passes; the null check covers a number with no entry.
     */
    public void updateLatestInfo() {
        do {
            if (isValidData() == false) {
                return;
            }

            AgifLatestInfo latestInfo = CoreAppsManager.getInstance().getLatestInfoMap().get(mNumber);

            if (latestInfo != null) {
                latestInfo.mImageReceivedTime = mImageSendingTime;
                latestInfo.setUrl(mImgUrl);
            }

        } while (false);
    }
}
