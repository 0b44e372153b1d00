/*
 * Declares what a conference-call screen must offer on top of Ui. Most methods act on one
 * participant row picked by an integer row id, while refreshCall and update work from Call objects
 * instead.
 */
package com.android.incallui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

public interface ConferenceManagerUi extends Ui {
    void setVisible(boolean on);
    boolean isFragmentVisible();
    void refreshCall(Call call);
    void setRowVisible(int rowId, boolean visible);
    /**
     * Undoes per-row alpha for the whole list, whereas setConferenceListAlpha below changes one
     * row.
     */
    void resetConferenceListAlpha();
    void setConferenceListAlpha(int rowId, float alpha);
    void setupSeparateButtonForRow(int rowId, boolean swapEnabled);
    void setupEndButtonForRow(int rowId, boolean disconnectEnabled);
    void displayCallerInfoForConferenceRow(int rowId, String callerName, String callerNumber,
            String callerNumberLabel, String countryName, Uri photoUri, Drawable photo,
            boolean contactPhotoIsVisible, boolean isEnabledRow);
    /**
     * Takes the same arguments as the overload above plus a trailing presentationMode value.
     */
    void displayCallerInfoForConferenceRow(int rowId, String callerName, String callerNumber,
            String callerNumberLabel, String countryName, Uri photoUri, Drawable photo,
            boolean contactPhotoIsVisible, boolean isEnabledRow, int presentationMode);
    void setPrimaryCallElapsedTime(int rowId, String elapsedTime);
    void update(Context context, List<Call> mConferenceCallList, boolean enabled);
    void displayConferenceDisconnectingAnimation(int rowId);
}
