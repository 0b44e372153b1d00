/*
 * Tracks one call's side of a conference: its current children, a SparseArray of "illusion"
 * children keyed by call id, its parent call, and the numbers of connected children.
 * setChildrenCallModels detaches the old children, attaches the new ones to the given parent, and
 * keeps the illusion array in step. setParentCallModel adds or removes this call's number in the
 * parent's connected-number list. When the parent changes, it posts a message so the delegate's
 * onParentChanged runs on the main thread. clear drops the children and cancels any pending
 * parent-changed message.
 */
package com.android.incallui.modelimpl.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.ConferenceInfoHelper;
import com.android.incallui.model.common.LogStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

class ConferenceInfoHelperImpl implements ConferenceInfoHelper {
    private static final String TAG = "ConferenceInfoHelperImpl";
    /**
     * What code marking a queued parent-changed notification.
     */
    private static final int ON_PARENT_CALL_CHANGED = 100;

    private final List<CallModel> mChildren = new CopyOnWriteArrayList<>();
    /**
     * Keyed by call id. After injectChildrenWithIllusion, this field refers to the caller's array,
     * so later puts and removes here change that shared array.
     */
    private SparseArray<CallModel> mChildrenWithIllusion = new SparseArray<>();
    private List<String> mConnectedChildrenNumbers = new CopyOnWriteArrayList<>();
    private CallModelDelegate mCallModelDelegate;

    private CallModel mFirstChildCallModel;
    private CallModel mParentCallModel;

    /**
     * Bound to the main looper, so onParentChanged always runs on the main thread, whichever
     * thread set the parent.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ON_PARENT_CALL_CHANGED) {
                Logger.i(TAG, "handleMessage - ON_PARENT_CALL_CHANGED");
                mCallModelDelegate.onParentChanged();
            }
        }
    };

    ConferenceInfoHelperImpl(CallModelDelegate callModelDelegate) {
        mCallModelDelegate = callModelDelegate;
    }

    @Override
    public void injectChildrenWithIllusion(SparseArray<CallModel> childrenWithIllusion) {
        // Stores the reference itself rather than a copy.
        mChildrenWithIllusion = childrenWithIllusion;
    }

    @Override
    public void clear() {
        // Removing the queued message stops a pending onParentChanged from firing after clear. The
        // parent, the first child and the connected numbers are left as they are.
        mChildren.clear();
        mChildrenWithIllusion.clear();
        mMainThreadHandler.removeMessages(ON_PARENT_CALL_CHANGED);
    }

    @Override
    public void setChildrenCallModels(CallModel parent, List<CallModel> children) {
        Logger.i(TAG, "CallFlow: setChildrenCallModels: " + children.toString());
        // When the children go from some to none, the first child is read from the old list before
        // it is cleared. The later check only updates it for a non-empty list, so it keeps the
        // previous first child.
        if (!mChildren.isEmpty() && children.isEmpty()) {
            mFirstChildCallModel = findFirstChildCallModel();
        }
        // Old children are detached first, so a child dropped from the list ends with a null
        // parent. A child present in both lists is detached and then reattached.
        mChildren.forEach(child -> child.setParentCallModel(null));
        mChildren.clear();
        mChildren.addAll(children);
        mChildren.forEach(child -> child.setParentCallModel(parent));
        if (!mChildren.isEmpty()) {
            mFirstChildCallModel = findFirstChildCallModel();
        }

        // For each new child, removes two kinds of illusion entries. The first is any entry whose
        // disconnect was requested by the user, whatever its number. The second is any
        // disconnected entry whose network-portion number matches the child's, such as "+1 555
        // 0100" against "+15550100". The child is then stored under its id, replacing any entry
        // with that id.
        for (CallModel child : children) {
            final String childNumber = PhoneNumberUtils.extractNetworkPortion(
                    child.getOriginalNumber());
            // getChildrenCallModelsWithIllusion returns a fresh list, so removing entries from the
            // SparseArray does not disturb this loop.
            for (CallModel illusionChild : getChildrenCallModelsWithIllusion()) {
                final String illusionChildNumber = PhoneNumberUtils.extractNetworkPortion(
                        illusionChild.getOriginalNumber());
                if (illusionChild.isDisconnectRequestedByUser()
                        || (illusionChild.getCallModelState().isDisconnected()
                        && Objects.equals(childNumber, illusionChildNumber))) {
                    mChildrenWithIllusion.remove(illusionChild.getId());
                }
            }
            mChildrenWithIllusion.put(child.getId(), child);
        }
    }

    @Override
    public CallModel getFirstChildCallModel() {
        return mFirstChildCallModel;
    }

    private CallModel findFirstChildCallModel() {
        return mChildren.isEmpty() ? null : mChildren.get(0);
    }

    @Override
    public List<CallModel> getChildrenCallModels() {
        return new ArrayList<>(this.mChildren);
    }

    @Override
    public List<CallModel> getChildrenCallModelsWithIllusion() {
        // SparseArray keeps its keys sorted, so the list comes out in ascending call-id order.
        int size = mChildrenWithIllusion.size();
        List<CallModel> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(mChildrenWithIllusion.valueAt(i));
        }
        return list;
    }

    @Override
    public void removeIllusionCallModel(int callId) {
        mChildrenWithIllusion.remove(callId);
    }

    @Override
    public int getChildrenCount() {
        return mChildren.size();
    }

    @Override
    public List<Integer> getChildrenIdList() {
        // Builds a new list on each call, so later changes to the children are not reflected in a
        // list already returned.
        List<Integer> idList = new CopyOnWriteArrayList<>();
        mChildren.forEach(child -> idList.add(child.getId()));
        return idList;
    }

    @Override
    public void resetParentCallModel() {
        // Reapplies the current parent, which adds or removes this call's number on the parent
        // according to the current in-call state. Because the parent is unchanged, no message is
        // posted.
        setParentCallModel(mParentCallModel);
    }

    @Override
    public void setParentCallModel(CallModel newParent) {
        // With a non-null parent, this call's number is added to it if the call is in call and
        // removed otherwise. With a null parent, the number is removed from the previous parent,
        // if there was one.
        if (newParent != null) {
            if (mCallModelDelegate.getCallModelState().isInCall()) {
                newParent.addConnectedChildCallNumber(mCallModelDelegate.getNumber());
            } else {
                newParent.removeConnectedChildCallNumber(mCallModelDelegate.getNumber());
            }
        } else {
            if (mParentCallModel != null) {
                mParentCallModel.removeConnectedChildCallNumber(mCallModelDelegate.getNumber());
            }
        }

        if (!Objects.equals(mParentCallModel, newParent)) {
            Logger.dbg(TAG, "CallFlow: setParentCallModel, "
                    + LogStringUtils.callModelBasicToString(newParent));
            mParentCallModel = newParent;
            // The notification is posted only when the new parent is non-null and the delegate
            // does not report itself as a child of a conference.
            if (mParentCallModel != null && !mCallModelDelegate.isChildOfConference()) {
                mMainThreadHandler.sendEmptyMessage(ON_PARENT_CALL_CHANGED);
            }
        }
    }

    @Override
    public CallModel getParentCallModel() {
        return mParentCallModel;
    }

    @Override
    public void addConnectedChildCallNumber(String number) {
        // Null or empty numbers and duplicates are ignored. The delegate is notified only when the
        // list actually changes.
        if (!TextUtils.isEmpty(number) && !mConnectedChildrenNumbers.contains(number)) {
            mConnectedChildrenNumbers.add(number);
            mCallModelDelegate.onConnectedChildrenNumbersUpdated();
        }
    }
    @Override
    public void removeConnectedChildCallNumber(String number) {
        if (!TextUtils.isEmpty(number) && mConnectedChildrenNumbers.contains(number)) {
            mConnectedChildrenNumbers.remove(number);
            mCallModelDelegate.onConnectedChildrenNumbersUpdated();
        }
    }

    @Override
    public List<String> getConnectedChildrenNumbers() {
        return new ArrayList<>(mConnectedChildrenNumbers);
    }
}
