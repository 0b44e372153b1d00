/*
 * Read-only conference view of a call: its conference, participant and downgraded flags, and its
 * child call models with their count and last child.
 */
package com.android.incallui.model.call;

import java.util.List;

public interface ConferenceDetails {
    boolean isConferenceCall();

    boolean isParticipantCall();

    boolean isDowngradedConferenceCall();

    int getChildrenCount();

    List<CallModel> getChildrenModels();

    boolean hasConferenceProperty();

    CallModel getLastChildCallModel();
}
