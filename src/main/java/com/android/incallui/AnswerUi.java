package com.android.incallui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * The contract the incoming-call answer screen must implement. Animation state queries let callers
 * avoid starting a second answer or reject action while one is running.
 */
public interface AnswerUi extends Ui {

    /**
     * Closes the drawer.
     */
    void closeDrawer();

    /**
     * Configures message dialog.
     * @param messages Message list
     */
    void configureMessageDialog(List<String> messages);

    /**
     * Configures reject message list.
     *
     * @param messages Message list
     */
    void configureRejectMsgList(List<String> messages);

    /**
     * Gets context.
     */
    Context getContext();

    /**
     * Checks if already animation processing.
     */
    boolean isAlreadyAnimationProcessing();

    /**
     * Checks if answer animation running.
     */
    boolean isAnswerAnimationRunning();

    /**
     * Checks if reject call with message drawer is opened.
     */
    boolean isRejectCallWithMsgDrawerOpened();

    /**
     * Handles on grabbed state change.
     *
     * @param v View
     * @param handle Animation handle
     */
    void onGrabbedStateChange(View v, int handle);

    /**
     * Handler for message selection.
     * @param uri Agif resource uri
     */
    void onSelectAgifContents(Uri uri);

    /**
     * Call reject with user message.
     * @param message Message
     */
    void rejectCallWithMessage(String message);

    /**
     * Sets drawer top offset to be considered when moved by layout changes.
     */
    void setDrawerTopOffset();

    /**
     * Shows/hides incoming answer UI.
     * @param show Flag to show or hide incoming answer UI
     */
    void showAnswerUi(boolean show);

    /**
     * Shows message dialog.
     */
    void showMessageDialog();

    /**
     * Shows/hides quote mark.
     * @param show Flag to show or hide quote mark
     */
    void showQuoteMark(boolean show);

    /**
     * Shows/hides reject message drawer.
     * @param show Flag to show or hide reject message drawer
     */
    void showRejectCallWithMessage(boolean show);

    /**
     * Shows targets UI.
     * @param label Target label
     */
    void showTargets(int label);

    /**
     * Shows targets UI with a button.
     *
     * @param label Target label
     * @param buttonResId Target button resource id
     */
    void showTargets(int label, int buttonResId);

    /**
     * Shows waiting call dialog.
     * @param callerInfo Caller info
     * @param callerNumberOrLabel Caller info or label
     * @param nameOrNumber Caller name or number
     * @param label Caller label
     * @param presentation Caller number presentation
     */
    void showWaitingCallDialog(String callerInfo, String callerNumberOrLabel,
            String nameOrNumber, String label, int presentation);

    /**
     * Shows waiting GSM call dialog.
     * @param primaryName Caller primary name
     * @param callerNumberOrLabel Caller info or label
     * @param numberOrType Caller number or type
     * @param label Caller label
     * @param presentation Caller number presentation
     */
    void showWaitingCallDialogGSM(String primaryName, String callerNumberOrLabel,
            String numberOrType, String label, int presentation);

    /**
     * Same as the five-argument form but without a presentation value. Callers that pass one must
     * use the other overload, since the final int distinguishes them.
     */
    void showWaitingCallDialog(String callerInfo, String callerNumberOrLabel,
            String nameOrNumber, String label);

    /**
     * Re-applies the incoming call widget layout. The interface gives no ordering requirement
     * relative to showAnswerUi.
     */
    void updateIncomingCallWidgetLayout();

    /**
     * Both four-argument showWaitingCallDialog overloads share a name, so a call resolves by the
     * type of its last argument. An int selects this one and a String selects the label form. Here
     * a single extra string takes the place of the name and label pair.
     */
    void showWaitingCallDialog(String primaryName, String callerNumberOrLabel, String extra,
            int presentation);

    /**
     * Updates smart call user message.
     * @param call Call
     */
    void updateSmartCallRejectMsg(Call call);

    /**
     * Updates spam call user message.
     * @param call Call
     */
    void updateSpamCallRejectMsg(Call call);

}
