/*
 * Tracks which calls belong to a conference so the in-call UI can treat them as its children. It
 * keeps two collections: mConfCallById maps call ids to child calls and changes only while the
 * "vzw_volte_ui_conf" feature is on, while mConfCallIds is a list of child ids copied from
 * conference calls whatever the feature. The map of all calls comes from the owner and is only
 * read here. Removal passes compare each tracked child's previous parent id with other calls, and
 * updateParentsIdForConfCallList stamps the current conference id on tracked children so those
 * comparisons can match.
 */
package com.android.incallui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ConfCallList {
    private static final String LOG_TAG = "ConfCallList";

    private final CallList mCallList;
    /**
     * Map of all calls supplied by the constructor's caller; this class iterates it but never
     * writes to it.
     */
    private final ConcurrentHashMap<String, Call> mCallById;
    /**
     * Child calls keyed by call id. Because it is a ConcurrentHashMap, the loops below can remove
     * entries while iterating over its values without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, Call> mConfCallById = new ConcurrentHashMap<>();
    /**
     * Plain list that is not synchronized; addConfCallIds keeps it free of duplicates.
     */
    private final List<String> mConfCallIds = Lists.newArrayList();

    public ConfCallList(CallList callList, ConcurrentHashMap<String, Call> callById) {
        mCallList = callList;
        mCallById = callById;
    }

    /**
     * The contains check is a linear scan and is what keeps each id in the list at most once.
     */
    private void addConfCallIds(String id) {
        if (!mConfCallIds.contains(id)) {
            mConfCallIds.add(id);
        }
    }

    private void clearConfCallList() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Log.d(LOG_TAG, "clearConfCallList");
            mConfCallById.clear();
        }
    }

    private int getConfCallCounts() {
        return mConfCallById.size();
    }

    /**
     * Expects a non-null call; it is a child only if its conference info holds parent ids.
     */
    private static boolean isChildCallOfConference(Call call) {
        return InCallUIFeature.hasFeature("vzw_volte_ui_conf")
                && call.getConfCall().isParentIdsExists();
    }

    public void addCallToConfCallList(Call dialingOrIncomingCall) {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Log.d(LOG_TAG, "addCallToConfCallList - Call : " + dialingOrIncomingCall);
            if (isChildCallOfConference(dialingOrIncomingCall)) {
                Log.d(LOG_TAG, "addOrRemoveCallToConfCallList - put - Call : " + dialingOrIncomingCall);
                mConfCallById.put(dialingOrIncomingCall.getId(), dialingOrIncomingCall);
            }
            dumpConfCallList();
        }
    }

    public void clearConfCallIds() {
        Log.d(LOG_TAG, "clearConfCallIds", true);
        mConfCallIds.clear();
    }

    /**
     * Clears the whole id list, not only this call's id, and only when the call is on hold and
     * listed. Example: ids [a, b] with b on hold empties the list and returns true; with b active
     * it returns false and leaves the list as it is.
     */
    public boolean clearConfCallIds(Call call) {
        if (call.getState() != Call.State.ONHOLD || !isConfCallIdsExists(call)) {
            return false;
        }
        clearConfCallIds();
        return true;
    }

    public void dumpConfCallList() {
        // The id list is logged even when the feature is off.
        Iterator<String> idIterator = mConfCallIds.iterator();
        while (idIterator.hasNext()) {
            Log.d(LOG_TAG, "ConfCallIds - callId : " + idIterator.next());
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Iterator<Call> callIterator = mConfCallById.values().iterator();
            while (callIterator.hasNext()) {
                Log.d(LOG_TAG, "ConfCallById - Call : " + callIterator.next());
            }
        }
    }

    public List<String> getChildCallIds() {
        List<String> arrayList = new ArrayList<>();
        for (Call call : mConfCallById.values()) {
            arrayList.add(call.getId());
        }
        return arrayList;
    }

    public Call getConfCallById(String id) {
        // A null id returns null here instead of reaching ConcurrentHashMap.get, which throws
        // NullPointerException on null keys.
        return id == null ? null : mConfCallById.get(id);
    }

    /**
     * Scans every call in the shared map, not only tracked children, and collects any call whose
     * conference info still records a previous parent.
     */
    public List<String> getDisconnectedChildCallIds() {
        List<String> arrayList = new ArrayList<>();
        for (Call call : mCallById.values()) {
            if (call.getConfCall().isPreviousParentIdExists()) {
                arrayList.add(call.getId());
            }
        }
        return arrayList;
    }

    public boolean hasConfCallIds() {
        return !mConfCallIds.isEmpty();
    }

    /**
     * Returns true as soon as one tracked child shares the given call's previous parent id, and
     * false for an empty map.
     */
    public boolean isChildCallHasSameParentCall(Call call) {
        boolean result = false;
        Iterator<Call> iterator = mConfCallById.values().iterator();
        boolean found = false;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Call next = iterator.next();
            if (call.getConfCall().samePreviousParentId(next)) {
                found = true;
                break;
            }
        }
        if (found) {
            result = found;
        }
        Log.d(LOG_TAG, "isChildCallHasSameParentCall - call.getPreviousParentId() : "
                + call.getConfCall().getPreviousParentId());
        return result;
    }

    public boolean isConfCallIdsExists(Call call) {
        return mConfCallIds.contains(call.getId());
    }

    public void removeCallFromConfCallList() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Log.d(LOG_TAG, "removeCallFromConfCallList");
            // A tracked child stays only if some call in the shared map matches its previous
            // parent id; otherwise its entry is removed.
            for (Call call : mConfCallById.values()) {
                boolean hasSameParent = false;
                for (Call otherCall : mCallById.values()) {
                    if (call.getConfCall().samePreviousParentId(otherCall)) {
                        hasSameParent = true;
                    }
                }
                if (!(hasSameParent || call == null)) {
                    mConfCallById.remove(call.getId());
                }
            }
            // When the owner reports zero calls, the map is emptied, including children kept by
            // the loop above.
            if (mCallList.getCallCounts() == 0) {
                clearConfCallList();
            }
            dumpConfCallList();
        }
    }

    public void removeCallFromConfCallListByCallId(String callId) {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Log.d(LOG_TAG, "removeCallFromConfCallListByCallId - callId : " + callId);
            for (Call call : mConfCallById.values()) {
                if (callId.equals(call.getId())) {
                    mConfCallById.remove(callId);
                }
            }
            dumpConfCallList();
        }
    }

    /**
     * List.remove(Object) drops only the first match, which is the only one because addConfCallIds
     * prevents duplicates.
     */
    public void removeConfCallIds(Call call) {
        String id = call.getId();
        if (mConfCallIds.contains(id)) {
            mConfCallIds.remove(id);
        }
    }

    public void removeDuplicatedCallFromConfCallList(Call dialingOrIncomingCall) {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")
                && mCallList.hasConferenceCall()) {
            Log.d(LOG_TAG, "removeDuplicatedCallFromConfCallList - Call : " + dialingOrIncomingCall);
            // Removes every tracked child whose number equals this call's number. Example: a call
            // to X that becomes CONFERENCED removes any tracked entry for X, whatever its id.
            if (dialingOrIncomingCall.getState() == Call.State.CONFERENCED && dialingOrIncomingCall.getNumber() != null) {
                String number = dialingOrIncomingCall.getNumber();
                for (Call call : mConfCallById.values()) {
                    if (Objects.equals(number, call.getNumber())) {
                        mConfCallById.remove(call.getId());
                    }
                }
                dumpConfCallList();
            }
        }
    }

    /**
     * Null-safe; copies the child ids of a conference call into the id list.
     */
    public void updateConfCallIds(Call conferenceCall) {
        if (conferenceCall != null && conferenceCall.isConferenceCall()) {
            for (String childCallId : conferenceCall.getChildCallIds()) {
                addConfCallIds(childCallId);
            }
        }
    }

    /**
     * Child ids are always read from call, even when only conferenceCall is a conference. Example:
     * call is not a conference but conferenceCall is, so call's child ids are still added.
     */
    public void updateConfCallIds(Call call, Call conferenceCall) {
        if (call != null && (call.isConferenceCall()
                || (conferenceCall != null && conferenceCall.isConferenceCall()))) {
            for (String childCallId : call.getChildCallIds()) {
                addConfCallIds(childCallId);
            }
        }
    }

    /**
     * conferenceCall must not be null; each tracked child whose previous parent id differs is set
     * to this conference's id.
     */
    public void updateParentsIdForConfCallList(Call conferenceCall) {
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            Log.d(LOG_TAG, "updateParentsIdForConfCallList - Call : " + conferenceCall);
            if (conferenceCall.isConferenceCall()) {
                String id = conferenceCall.getId();
                for (Call call : mConfCallById.values()) {
                    if (!Objects.equals(id, call.getConfCall().getPreviousParentId())) {
                        call.getConfCall().setPreviousParentId(id);
                    }
                }
            }
        }
    }
}
