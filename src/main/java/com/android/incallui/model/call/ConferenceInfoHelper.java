/*
 * Holds a call's conference links: a parent model that can be set or reset, and child models that
 * are set together with their parent and read back as a list, count, first child or id list. It
 * also keeps the numbers of connected children, added and removed one at a time. A SparseArray of
 * illusion call models can be injected, read back with the children and removed by call id. clear
 * resets the helper.
 */
package com.android.incallui.model.call;

import android.util.SparseArray;

import java.util.List;

public interface ConferenceInfoHelper {
    CallModel getParentCallModel();

    void setParentCallModel(CallModel parentCallModel);

    void resetParentCallModel();

    void clear();

    CallModel getFirstChildCallModel();

    void setChildrenCallModels(CallModel parentCallModel, List<CallModel> childrenCallModels);

    int getChildrenCount();

    List<CallModel> getChildrenCallModels();

    List<String> getConnectedChildrenNumbers();

    List<Integer> getChildrenIdList();

    void addConnectedChildCallNumber(String childCallNumber);

    void removeConnectedChildCallNumber(String childCallNumber);

    void injectChildrenWithIllusion(SparseArray<CallModel> illusionCallModels);

    List<CallModel> getChildrenCallModelsWithIllusion();

    void removeIllusionCallModel(int callId);
}
