/*
 * Holds an immutable snapshot of one call's conference state, read once from a CallModel when the
 * object is built. It keeps four flags and its own copy of the child call models, and it derives a
 * child count and a sole-child reference from that copy. Later changes to the source CallModel are
 * not reflected in the snapshot. Equality and hashing use the flags and children but not the
 * string id. toString builds a compact log line.
 */
package com.android.incallui.modelimpl.call;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.ConferenceDetails;
import com.android.incallui.model.common.LogStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConferenceDetailsImpl implements ConferenceDetails {
    private final List<CallModel> mChildrenCallModels;
    private final CallModel mLastChildCallModel;
    private final int mChildrenCount;
    private final String mStringId;
    private final boolean mConferenceProperty;
    private final boolean mConferenceCallState;
    private final boolean mParticipantCallState;
    private final boolean mDowngradedConferenceState;

    /**
     * Builds a snapshot with an empty id, all flags false and no children, so the count is 0 and
     * getLastChildCallModel returns null.
     */
    static ConferenceDetailsImpl getEmpty() {
        return new ConferenceDetailsImpl("", false, false, false, false, new ArrayList<>());
    }

    /**
     * Each value is read from callModel exactly once. getChildrenCallModels must not return null,
     * because the private constructor copies that list.
     */
    ConferenceDetailsImpl(CallModel callModel) {
        this(callModel.getStringId(),
                callModel.getCallModelProperties().isConference(),
                callModel.isConferenceCall(),
                callModel.isParticipantCall(),
                callModel.isDowngradedConferenceCall(),
                callModel.getChildrenCallModels());
    }

    private ConferenceDetailsImpl(String strId,
                                 boolean conferenceProperty,
                                 boolean conferenceCallState,
                                 boolean participantCallState,
                                 boolean downgradedConferenceState,
                                 List<CallModel> childrenCallModels) {
        mStringId = strId;
        mConferenceProperty = conferenceProperty;
        mConferenceCallState = conferenceCallState;
        mParticipantCallState = participantCallState;
        mDowngradedConferenceState = downgradedConferenceState;
        // The list is copied, so later changes to the caller's list leave this snapshot unchanged.
        // getChildrenModels hands out this copy.
        mChildrenCallModels = new ArrayList<>(childrenCallModels);
        mChildrenCount = mChildrenCallModels.size();
        // Set only when there is exactly one child. One child gives that child; zero or two
        // children give null.
        mLastChildCallModel = mChildrenCount == 1
                ? mChildrenCallModels.get(0) : null;
    }

    @Override
    public List<CallModel> getChildrenModels() {
        return mChildrenCallModels;
    }

    @Override
    public CallModel getLastChildCallModel() {
        return mLastChildCallModel;
    }

    @Override
    public boolean isConferenceCall() {
        return mConferenceCallState;
    }

    @Override
    public boolean isDowngradedConferenceCall() {
        return mDowngradedConferenceState;
    }

    @Override
    public boolean isParticipantCall() {
        return mParticipantCallState;
    }

    @Override
    public boolean hasConferenceProperty() {
        return mConferenceProperty;
    }

    @Override
    public int getChildrenCount() {
        return mChildrenCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Any ConferenceDetails implementation is compared through its getters, and the string id
        // plays no part. Two snapshots of different calls with the same flags and children are
        // therefore equal. Objects that are not ConferenceDetails fall back to Object identity.
        if (obj instanceof ConferenceDetails) {
            return isEquals((ConferenceDetails) obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as isEquals except the count and the sole child, and both of those
        // come from the children list. Snapshots that are equal to each other therefore hash the
        // same.
        return Objects.hash(mConferenceCallState, mDowngradedConferenceState,
                mParticipantCallState, mConferenceProperty, mChildrenCallModels);
    }

    /**
     * The count and sole-child checks run before the full list comparison, so a mismatch there
     * ends the check early.
     */
    private boolean isEquals(ConferenceDetails other) {
        return mConferenceCallState == other.isConferenceCall()
            && mDowngradedConferenceState == other.isDowngradedConferenceCall()
            && mParticipantCallState == other.isParticipantCall()
            && mConferenceProperty == other.hasConferenceProperty()
            && mChildrenCount == other.getChildrenCount()
            && Objects.equals(mLastChildCallModel, other.getLastChildCallModel())
            && Objects.equals(mChildrenCallModels, other.getChildrenModels());
    }

    @Override
    public String toString() {
        // For example: "ConferenceDetails{id, conference(property:true, children:2, last:...),
        // participant, <child><child>}". The participant part and the children part are left out
        // when they don't apply.
        return "ConferenceDetails{"
                + mStringId + ", "
                + (mConferenceCallState ? "conference" : "single")
                + "(property:" + mConferenceProperty
                + ", children:" + mChildrenCount
                + ", last:" + LogStringUtils.callModelBasicToString(mLastChildCallModel) + "), "
                + (mParticipantCallState ? "participant, " : "")
                + (mChildrenCount > 0 ? childrenToString() : "")
                + "}";
    }

    /**
     * Joins the per-child log strings with no separator.
     */
    private String childrenToString() {
        StringBuilder sb = new StringBuilder();
        for (CallModel callModel : mChildrenCallModels) {
            sb.append(LogStringUtils.callModelBasicToString(callModel));
        }
        return sb.toString();
    }
}
