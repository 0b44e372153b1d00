/*
 * Keeps a first-in, first-out list of ChannelRequests that are waiting for an answer, guarded by a
 * lock on the list itself. add appends a request unless one with the same request id and request
 * message type is already waiting. remove finds a waiting request by request id and expected reply
 * type, and timeout finds one by request id and request message type; each takes the match out of
 * the list and returns it. poll takes the oldest request.
 */
package com.samsung.android.sdk.ssf.message.network;

import com.samsung.android.sdk.ssf.message.server.MessagePayload;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.Iterator;
import java.util.LinkedList;

public class ChannelRequestQueue {
    private static final String TAG = ChannelRequestQueue.class.getSimpleName();

    /**
     * Kept in insertion order, so poll returns the oldest request; it is also the monitor every
     * method synchronizes on.
     */
    private final LinkedList<ChannelRequest> mWaitingRequestList = new LinkedList<>();

    /**
     * Returns false for a null request, or when a waiting request already has the same request id
     * and request type; adding reqId 7 with type ChatRequest twice queues it only once. A new
     * request whose message is null is never treated as a duplicate and is always appended.
     */
    public boolean add(ChannelRequest newRequest) {
        ChannelMessage curReqChannelMsg;
        ChannelMessage newReqChannelMsg;

        if (newRequest == null) {
            MessageLog.e("add. Invalid newRequest.", TAG);
            return false;
        }

        synchronized (mWaitingRequestList) {
            for (ChannelRequest curRequest : mWaitingRequestList) {
                // Null entries and entries without a message are skipped rather than compared.
                if (curRequest == null) {
                    continue;
                }
                curReqChannelMsg = curRequest.getReqChannelMsg();
                if (curReqChannelMsg == null) {
                    continue;
                }
                newReqChannelMsg = newRequest.getReqChannelMsg();
                if (newReqChannelMsg != null &&
                        curReqChannelMsg.getReqId() == newReqChannelMsg.getReqId() &&
                        curReqChannelMsg.getType() == newReqChannelMsg.getType()) {
                    return false;
                }
            }
            // The append happens under the same lock as the duplicate scan, so two threads cannot
            // both add the same id and type.
            mWaitingRequestList.add(newRequest);
        }
        return true;
    }

    public ChannelRequest poll() {
        synchronized (mWaitingRequestList) {
            // Returns null when nothing is waiting, as LinkedList.poll does.
            return mWaitingRequestList.poll();
        }
    }

    /**
     * Matches on the reply type the request expects, not on the request's own message type, so
     * this is the lookup that pairs an arriving reply with its request. Returns the first match,
     * or null if none is found.
     */
    public ChannelRequest remove(long reqId, MessagePayload.Type replyChannelMsgType) {
        synchronized (mWaitingRequestList) {
            Iterator<ChannelRequest> iterator = mWaitingRequestList.iterator();
            while (iterator.hasNext()) {
                ChannelRequest cur = iterator.next();
                if (cur == null) {
                    continue;
                }
                ChannelMessage curReqChannelMsg = cur.getReqChannelMsg();
                if (curReqChannelMsg == null) {
                    continue;
                }
                if ((curReqChannelMsg.getReqId() == reqId) &&
                        (cur.getReplyChannelMsgType() == replyChannelMsgType)) {
                    // Removing through the list during iteration works only because the method
                    // returns at once; continuing the loop afterwards would throw
                    // ConcurrentModificationException.
                    mWaitingRequestList.remove(cur);
                    return cur;
                }
            }
        }
        return null;
    }

    public int size() {
        synchronized (mWaitingRequestList) {
            return mWaitingRequestList.size();
        }
    }

    /**
     * Matches on the request message type instead of the reply type, the same key add uses for
     * duplicates, and returns the removed request or null if none is waiting.
     */
    public ChannelRequest timeout(long reqId, MessagePayload.Type reqChannelMsgType) {
        synchronized (mWaitingRequestList) {
            Iterator<ChannelRequest> iterator = mWaitingRequestList.iterator();
            while (iterator.hasNext()) {
                ChannelRequest cur = iterator.next();
                if (cur == null) {
                    continue;
                }
                ChannelMessage curReqChannelMsg = cur.getReqChannelMsg();
                if (curReqChannelMsg == null) {
                    continue;
                }
                if ((curReqChannelMsg.getReqId() == reqId) &&
                        (curReqChannelMsg.getType() == reqChannelMsgType)) {
                    mWaitingRequestList.remove(cur);
                    return cur;
                }
            }
        }
        return null;
    }
}
