package com.android.incallui;

import android.os.Bundle;

import com.android.incallui.util.CallExtraParser;
import com.android.incallui.util.SecCallExtraParser;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.HashMap;

/**
 * Per-call state derived from call extras. Each setter overwrites its field and logs only when the
 * parsed value differs from the stored one.
 */
public final class CallDetails {

    public static class Domain {
        public static final int CS = 1;
        public static final int INVALID = 0;
        public static final int PS = 2;
    }

    public static class ModifyState {
        public static int NONE = 0;
        public static int RECEIVE = 0;
        public static int REQUEST = 0;
        public static int REQUEST_DUMMY = 0;

        static {
            ModifyState.NONE = 0;
            ModifyState.REQUEST_DUMMY = 1;
            ModifyState.REQUEST = 2;
            ModifyState.RECEIVE = 3;
        }

        public static String toString(int argStateNum) {
            if(argStateNum == ModifyState.REQUEST_DUMMY) {
                return "REQUEST_DUMMY";
            }
            else if(argStateNum == ModifyState.REQUEST) {
                return "REQUEST";
            }
            else if(argStateNum == ModifyState.RECEIVE) {
                return "RECEIVE";
            }
            // Any value other than 1, 2 or 3 is reported as "NONE".
            return "NONE";
        }
    }

    public static final String TAG = " CallDetails - ";
    private Call mCall;
    private VideoDetails mVideoDetails;
    private int mDomain = 0;
    private int mModifyState = ModifyState.NONE;
    private String mRadioTech = null;
    private String mLineMSISDN = null;
    private boolean mHDIcon = false;
    private boolean mIsTheOtherPartyOnHold = false;
    private boolean mIsEarlyMedia = false;
    private boolean mIsIMSConference = false;
    private boolean mIsMultiparty = false;
    private boolean mIsConferencedCall = false;

    /**
     * Constructor.
     * @param call
     */
    public CallDetails(Call call) {
        mCall = call;
        mVideoDetails = new VideoDetails(call);
    }

    /**
     * Compares two Strings null-safely.
     *
     * @param argString0
     * @param argString1
     * @return {@code true} when both are null or argString0 equals argString1, {@code false} otherwise.
     */
    public static boolean areSame(String argString0, String argString1) {
        if (argString0 == null && argString1 == null) {
            return true;
        }
        if (argString0 != null && argString1 != null) {
            return argString0.equals(argString1);
        }
        // Exactly one null argument gives false.
        return false;
    }

    private void setCVOStatus(Bundle argCallExtras) {
        mVideoDetails.setCVOStatus(CallExtraParser.isCVOEnabled(argCallExtras));
    }

    /**
     * Set Domain from Call Extra.
     *
     * @param argCallExtras
     */
    private void setDomain(Bundle argCallExtras) {
        int aNewDomain = CallExtraParser.getDomain(argCallExtras);
        if (mDomain != aNewDomain) {
            mDomain = aNewDomain;
            log("setDomain - call extras domain=" + mDomain);
        }
    }

    /**
     * Set EarlyMedia state from Call Extra.
     *
     * @param argCallExtras
     */
    private void setEarlyMediaState(Bundle argCallExtras) {
        boolean aNewEarlyMediaState = false;
        String aVideoCrbt = CallExtraParser.getVideoCrbt(argCallExtras);
        // Needs mDomain to be refreshed first, since isPSDomain reads it. The extra must equal
        // "true" exactly; any other value, or null, clears early media.
        if (isPSDomain() && mCall.getState() == Call.State.DIALING && "true".equals(aVideoCrbt)) {
            aNewEarlyMediaState = true;
        }
        if (mIsEarlyMedia != aNewEarlyMediaState) {
            mIsEarlyMedia = aNewEarlyMediaState;
            log("setEarlyMediaState - " + mIsEarlyMedia);
        }
    }

    /**
     * Set HD icon from Call Extras.
     *
     * @param argCallExtras
     */
    private void setHDIcon(Bundle argCallExtras) {
        boolean aNewHdIcon = CallExtraParser.hasHDIcon(argCallExtras);
        if (mHDIcon != aNewHdIcon) {
            mHDIcon = aNewHdIcon;
            log("setHdIcon - " + mHDIcon);
        }
    }

    /**
     * Marks this call as having been part of a conference.
     *
     * @param argSecCallExtras
     */
    private void setHistoryForConferenceCall(HashMap<String, String> argSecCallExtras) {
        // This flag is sticky. Once set, nothing here resets it, so it records that the call was
        // ever in a conference.
        if (!mIsConferencedCall) {
            if (mCall.getState() == Call.State.CONFERENCED) { // conferenced : child call
                VideoCallLog.flow(mCall.getId() + " setHistoryForConferenceCall - conferenced : child call");
                mIsConferencedCall = true;
            } else if (mCall.isConferenceCall()) { // conferenced : parent call
                VideoCallLog.flow(mCall.getId() + " setHistoryForConferenceCall - conferenced : parent call");
                mIsConferencedCall = true;
            } else if (mCall.getState() == Call.State.ACTIVE ) {
                if (SecCallExtraParser.isVolteConferenceCall(argSecCallExtras)) { // conferenced : participant call
                    VideoCallLog.flow(mCall.getId() + " setHistoryForConferenceCall - conferenced : participant call");
                    mIsConferencedCall = true;
                }
                if (mIsIMSConference) {
                    VideoCallLog.flow(mCall.getId() + " setHistoryForConferenceCall - conferenced : ims conference call");
                    mIsConferencedCall = true;
                }
            }
        }
    }

    /**
     * IMS Conference Start/End event
     *
     * @param argSecCallExtras
     */
    private void setIMSConference(HashMap<String, String> argSecCallExtras) {
        boolean aIsIMSConference = SecCallExtraParser.isIMSConferenceCall(argSecCallExtras);
        if (mIsIMSConference != aIsIMSConference) {
            mIsIMSConference = aIsIMSConference;
            log("setIMSConference - " + aIsIMSConference);
        }
    }

    private void setIsMultiparty(HashMap<String, String> argSecCallExtras) {
        boolean aIsMultiparty = SecCallExtraParser.isMultiparty(argSecCallExtras);
        if (mIsMultiparty != aIsMultiparty) {
            mIsMultiparty = aIsMultiparty;
            log("setIsMultiparty - " + aIsMultiparty);
        }
    }

    private void setLineMSISDN(Bundle argCallExtras) {
        String aLineMSISDN = CallExtraParser.getLineMSISDN(argCallExtras);
        if (areSame(mLineMSISDN, aLineMSISDN) == false) {
            mLineMSISDN = aLineMSISDN;
            log("setLineMSISDN - " + mLineMSISDN);
        }
    }

    private void setRadioTech(Bundle argCallExtras) {
        String aNewRadioTech = CallExtraParser.getRadioTech(argCallExtras);
        if (areSame(mRadioTech, aNewRadioTech) == false) {
            String aOldRadioTech = mRadioTech;
            mRadioTech = aNewRadioTech;
            log("setRadioTech - " + mRadioTech);
        }
    }

    private void setTheOtherPartyOnHold(HashMap<String, String> argSecCallExtras) {
        boolean aIsTheOtherPartyOnHold = false;
        // A conference call always reports the other party as not holding, whatever the extra
        // says.
        if (mCall.isConferenceCall() == false) {
            aIsTheOtherPartyOnHold = SecCallExtraParser.isHoldOnByTheOtherParty(argSecCallExtras);
        }
        if (mIsTheOtherPartyOnHold != aIsTheOtherPartyOnHold) {
            mIsTheOtherPartyOnHold = aIsTheOtherPartyOnHold;
            log("setTheOtherPartyOnHold - " + mIsTheOtherPartyOnHold);
        }
    }

    private void updateModifyState() {
        int aNewModifyState = makeModifyState();
        if (aNewModifyState != mModifyState) {
            VideoCallLog.modify(mCall.getId() + " updateModifyState, " + ModifyState.toString(mModifyState) + " -> " + ModifyState.toString(aNewModifyState));
            mModifyState = aNewModifyState;
            // The progressing video state is cleared only on a transition into NONE detected here.
            // A field already set to NONE by a caller does not trigger it.
            if (mModifyState == ModifyState.NONE) {
                mCall.clearModifyProgressingVideoState();
            }
        }
    }

    /**
     * Returns whether the HD icon can be shown.
     *
     * @return
     */
    public boolean canShowHDIcon() {
        return mHDIcon;
    }

    /**
     * Resets the modify state from REQUEST_DUMMY to NONE.
     *
     * @return {@code true} when the state is changed to NONE, {@code false} otherwise.
     */
    public boolean cancelModifyRequestDummy() {
        boolean aCanceled = false;

        // The field is set before updateModifyState runs, so that call compares against NONE. It
        // will not clear the progressing video state for this cancel. It can still move to REQUEST
        // or RECEIVE if an upgrade is in progress.
        if (mModifyState == ModifyState.REQUEST_DUMMY) {
            mModifyState = ModifyState.NONE;
            updateModifyState();
            mVideoDetails.update();

            aCanceled = true;
        }

        return aCanceled;
    }

    /**
     * Returns camera dimension type.
     *
     * @return camera dimension type.
     */
    public int getCameraDimensionType() {
        return mVideoDetails.getCameraDimensionType();
    }

    /**
     * Returns Domain.
     *
     * @return Domain.
     */
    public int getDomain() {
        return mDomain;
    }

    public String getLineMSISDN() {
        return mLineMSISDN;
    }

    /**
     * Returns modify state.
     *
     * @return modify state.
     */
    public int getModifyState() {
        return mModifyState;
    }

    /**
     * Returns Radio Tech.
     *
     * @return Radio Tech.
     */
    public String getRadioTech() {
        return mRadioTech;
    }

    /**
     * Returns VideoDetails.
     *
     * @return VideoDetails.
     */
    public VideoDetails getVideoDetails() {
        return mVideoDetails;
    }

    public boolean isConferencedCall() {
        return mIsConferencedCall;
    }

    /**
     * Returns EarlyMedia state.
     *
     * @return EarlyMedia state.
     */
    public boolean isEarlyMedia() {
        return mIsEarlyMedia;
    }

    public boolean isIMSConferenceCall() {
        return mIsIMSConference;
    }

    /**
     * Returns whether the computed modify state differs from the current one.
     *
     * @return true if the modify state would change, false otherwise.
     */
    public boolean isModifyStateChanged() {
        // Only computes the state and does not store it.
        return (makeModifyState() != mModifyState);
    }

    public boolean isMultiparty() {
        return mIsMultiparty;
    }

    public boolean isPSDomain() {
        return mDomain == Domain.PS;
    }

    /**
     * Returns {@code true} when the other party has put this call on hold.
     *
     * @return {@code false} when conference call, the hold state otherwise.
     */
    public boolean isTheOtherPartyOnHold() {
        return mIsTheOtherPartyOnHold;
    }

    /** Prefix the String with a CallDetails tag and the call ID. */
    public void log(String msg) {
        Log.i(mCall.getId() + TAG, msg, true);
    }

    /**
     * Get ModifyState depending upon the session modification state.
     *
     * @return REQUEST, RECEIVE, REQUEST_DUMMY or NONE.
     */
    public int makeModifyState() {
        // Session modification state 1 is an outgoing request and 3 is a received one. Only an
        // upgrade counts, meaning a requested video state above the unpaused state. Otherwise the
        // current state is kept.
        final int aUnPausedVideoState = mCall.getUnPausedVideoState();
        int aNewModifyState = mModifyState;
        int aMod = mCall.getSessionModificationState();

        if (aMod == 1) {
            if (mCall.getRequestingVideoState() > aUnPausedVideoState) {
                // requesting upgrade request, except from "pause".
                aNewModifyState = ModifyState.REQUEST;
            }
        } else if (aMod == 3) {
            if (mCall.getRequestedVideoState() > aUnPausedVideoState) {
                // requested upgrade, except from "pause".
                aNewModifyState = ModifyState.RECEIVE;
            }
        } else {
            if (mModifyState == ModifyState.REQUEST || mModifyState == ModifyState.RECEIVE) {
                aNewModifyState = ModifyState.NONE;
            }
            else if (mModifyState == ModifyState.REQUEST_DUMMY && isTheOtherPartyOnHold()) {
                aNewModifyState = ModifyState.NONE;
            }
        }
        return aNewModifyState;
    }

    /**
     * Set Camera Dimension from Resolution value.
     *
     * @param argCallExtras
     */
    public void setCameraDimensionType(Bundle argCallExtras) {
        // 5 is the result for a PS call whose resolution is null or unrecognized. It is also the
        // result for "hd" outside the special case below.
        int aResType = 5;
        final String aVideoRes = CallExtraParser.getVideoResolution(argCallExtras);
        // A CS call always gets 1, whatever resolution the extras carry.
        if (mDomain == Domain.CS) {
            aResType = 1;
        } else {
            // Exactly "qcif" gives 1. Any other value containing "qcif", such as "qcif_land",
            // gives 2.
            if (aVideoRes != null && aVideoRes.contains("qcif")) {
                // qcif / qcif_land
                aResType = ("qcif".equals(aVideoRes)) ? 1
                        : 2;
            } else if ("qvga".equals(aVideoRes)) {
                if (VideoCallFeature.CONCEPT_KOR_KTT()
                        && mCall.getState() == Call.State.ACTIVE) {
                    aResType = 4;
                }
                // normal qvga
                else {
                    aResType = 3;
                }
            } else if ("qvga_land".equals(aVideoRes)) {
                aResType = 4;
            } else if ("hd".equals(aVideoRes)) {
                // Reads mIsIMSConference and mDomain as last stored. A direct call before
                // updateFromSecCallExtras uses stale values.
                if (VideoCallFeature.CONCEPT_KOR_LGU() && mIsIMSConference) {
                    int state = mCall.getState();
                    if (state == Call.State.CONNECTING || state == Call.State.DIALING || state == Call.State.ACTIVE) {
                        aResType = 6;
                    }
                }
            } else if ("hd_land".equals(aVideoRes)) {
                aResType = 6;
            } else if ("cif".equals(aVideoRes)) {
                aResType = 7;
            } else if ("hd720".equals(aVideoRes)) {
                aResType = 8;
            }
        }

        mVideoDetails.setCameraDimensionType(aResType);
    }

    /**
     * Changes the modify state to REQUEST_DUMMY if it was NONE.
     *
     * @return {@code true} if the state has been changed, {@code false} otherwise
     */
    public boolean setModifyRequestDummy() {
        boolean aRequestDummy = false;
        // Only NONE can become REQUEST_DUMMY. If the other party holds and no session modification
        // is active, updateModifyState moves straight back to NONE. True is still returned in that
        // case.
        if (mModifyState == ModifyState.NONE) {
            mModifyState = ModifyState.REQUEST_DUMMY;
            updateModifyState();
            mVideoDetails.update();
            aRequestDummy = true;
        }
        return aRequestDummy;
    }

    @Override
    public String toString() {
        return String.format(" %s CallDetails{HD:%s, ModifyState:%s, %s, Multiparty%s, EarlyMedia:%s}",
                mCall,
                mHDIcon,
                ModifyState.toString(mModifyState),
                mVideoDetails.toString(),
                mIsMultiparty,
                mIsEarlyMedia);
    }

    /**
     * Updates the status from call extras.
     *
     * @param argCallExtras
     */
    public void updateFromCallExtras(Bundle argCallExtras) {
        // With null extras nothing is refreshed, including the modify state and video details.
        if (argCallExtras == null) {
            log("updateFromCallExtras - return, CallExtras is null");
        } else {
            // from call extra.
            setDomain(argCallExtras);
            setHDIcon(argCallExtras);
            setRadioTech(argCallExtras);
            setCVOStatus(argCallExtras);
            // isPSDomain depends on setDomain having run above.
            setEarlyMediaState(argCallExtras); // after domain
            setLineMSISDN(argCallExtras);
            // makeModifyState reads the hold flag, and setCameraDimensionType reads
            // mIsIMSConference. Both are set here.
            updateFromSecCallExtras(argCallExtras);// before updateModifyState
            setCameraDimensionType(argCallExtras); // after mIsIMSConference

            // update after above processing
            updateModifyState();
            mVideoDetails.update();
        }
    }

    /**
     * Updates the status from Sec call extras.
     *
     * @param argCallExtras
     */
    public void updateFromSecCallExtras(Bundle argCallExtras) {
        HashMap<String, String> aSecCallExtras = SecCallExtraParser.getSecCallExtra(argCallExtras);

        // Without sec extras, the hold, IMS conference, multiparty and conference-history flags
        // keep their previous values.
        if (aSecCallExtras != null) {
            // from sec call extra
            setTheOtherPartyOnHold(aSecCallExtras);
            setIMSConference(aSecCallExtras);
            setIsMultiparty(aSecCallExtras);
            setHistoryForConferenceCall(aSecCallExtras);// after setIMSConference
        }
    }
}
