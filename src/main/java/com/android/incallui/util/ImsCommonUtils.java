/*
 * Answers IMS questions for the in-call UI: whether VoLTE, Wi-Fi calling or packet video is
 * registered for a call's SIM slot, what the voice and video settings allow, and the details of an
 * IMS conference's participants. Call-based checks take the phone id from the displayed call,
 * falling back to the default voice slot when it is -1, and end in isServiceRegistered, which
 * reads the IMS registration for that slot. Conference getters fetch the displayed call from
 * CallList and read string extras through SecCallExtraUtils, parsing the numeric ones. A
 * capability manager is built lazily on a background thread and shared through a static field, and
 * a video-menu flag stays cached in another static field until its update method recomputes it.
 */
package com.android.incallui.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.sec.ims.ImsRegistration;
import com.sec.ims.options.Capabilities;
import com.sec.ims.options.CapabilityManager;
import com.sec.ims.options.CapabilityRefreshType;

public class ImsCommonUtils {
   private static final String LOG_TAG = "ImsCommonUtils";
    /**
     * Read without the lock in getIMSCapabilities, so volatile makes the value written by the
     * connect thread visible there.
     */
    private static volatile CapabilityManager mCapabilityManager= null;
    /**
     * Guarded by the class lock, since every write to it happens inside a synchronized block.
     */
    private static boolean mCapabilityManagerConnecting = false;
    private static final String IR94_VIDEOCALL_SETTINGDB= "videocall_type";

    private static final String VOICECALL_TYPE_KEY = "voicecall_type";
    private static final int VOICECALL_TYPE_VOLTE = 0;
    private static final int VOICECALL_TYPE_CS = 1;
    /**
     * Result codes of isVoLTESettingsEnabled, where the first failing check decides which one is
     * returned.
     */
    public static final int VOLTE_SETTING_ENABLED = 0;
    public static final int VOLTE_SETTING_VIDEO_OFF = 1;
    public static final int VOLTE_SETTING_VOLTE_OFF = 2;
    public static final int VOLTE_SETTING_MOBILEDATA_OFF = 3;
    /**
     * Cached result of the update method below. It is false until that method runs, and the getter
     * returns it without recomputing.
     */
    private static boolean mIsVZWLTEVideoCallMenuShow = false;

    /**
     * Whether the IMS service offers the named service (e.g. "mmtel-video") now.
     */
    public static boolean isServiceAvailable(String serviceName) {
        return ImsManagerWrapper.getImsManager().isServiceAvailable(serviceName);
    }

    /**
     * Only starts a thread to build the manager. The field is set when that thread runs, so it can
     * still be null when this returns. Calls made before then do not start another thread.
     */
    public static synchronized void connectCapabilityManager(final Context context) {
        // The capability manager is created on a background thread.
        if (mCapabilityManager == null && !mCapabilityManagerConnecting) {
            Log.i(LOG_TAG, "connectCapabilityManager()");
            mCapabilityManagerConnecting = true;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Built outside the lock, so the class monitor is not held during
                    // construction. Only the assignment and the flag reset are synchronized.
                    CapabilityManager manager = new CapabilityManager(context);
                    synchronized (ImsCommonUtils.class) {
                        mCapabilityManager = manager;
                        mCapabilityManagerConnecting = false;
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Clears the field only when the manager reports it is connected. A manager that is not
     * connected stays in the field, so a later connect call will not build a new one.
     */
    public static synchronized void disconnectCapabilityManager() {
        Log.i(LOG_TAG, "disconnectCapabilityManager()");
        if (mCapabilityManager != null
                && mCapabilityManager.isConnected()) {
            mCapabilityManager.disconnect();
            mCapabilityManager = null;
        }
    }

    /**
     * Can return null while the manager is still being built, because connectCapabilityManager
     * only starts a thread. A first call can therefore find the field still null at the second
     * check. The lookup is by number, with the refresh type DISABLED passed as its ordinal. A
     * RemoteException is printed and also yields null.
     */
    public static Capabilities getIMSCapabilities(Context context, String msisdn) {
        Log.i(LOG_TAG, "getIMSCapabilities()");
        Capabilities capa;
        Capabilities ret = null;

        try {
            if (mCapabilityManager == null) {
                connectCapabilityManager(context);
            }

            if (mCapabilityManager != null) {
                capa = mCapabilityManager.getCapabilitiesByNumber(msisdn, CapabilityRefreshType.DISABLED.ordinal());
                ret = capa;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns false when no call is displayed. A phone id of -1 on the call is replaced by the
     * default voice slot before the slot-specific check.
     */
    public static boolean isServiceRegistered(String serviceType, boolean checkEpdg) {
        Call call = InCallUtils.getCallToDisplay();

        int phoneId;
        if (call == null) {
            return false;
        } else {
            phoneId = call.getPhoneId();
            phoneId = phoneId == -1
                    ? InCallUtilsMultiSIM.getDefaultVoiceSlotId() : phoneId;

            return isServiceRegistered(serviceType, checkEpdg, phoneId);
        }
    }

    public static boolean isAvailablePSVT() {
        return isAvailablePSVT(InCallUtils.getCallToDisplay());
    }

    public static boolean isAvailableVoLTE() {
        return isAvailableVoLTE(InCallUtils.getCallToDisplay());
    }

    public static boolean isAvailableVoWiFi() {
        return isAvailableVoWiFi(InCallUtils.getCallToDisplay());
    }

    /**
     * The call-based overloads share one pattern: a null call gives false, and a call with no slot
     * (-1) borrows the default voice slot. If that slot is also -1, the int overload returns
     * false.
     */
    public static boolean isAvailablePSVT(Call call) {
        if (call == null) {
            return false;
        }
        int phoneId = call.getPhoneId();
        if (phoneId == -1) {
            phoneId = InCallUtilsMultiSIM.getDefaultVoiceSlotId();
        }
        return isAvailablePSVT(phoneId);
    }

    public static boolean isAvailableVoLTE(Call call) {
        if (call == null) {
            return false;
        }
        int phoneId = call.getPhoneId();
        if (phoneId == -1) {
            phoneId = InCallUtilsMultiSIM.getDefaultVoiceSlotId();
        }
        return isAvailableVoLTE(phoneId);
    }


    public static boolean isAvailableVoWiFi(Call call) {
        if (call == null) {
            return false;
        }

        int phoneId = call.getPhoneId();
        if (phoneId == -1) {
            phoneId = InCallUtilsMultiSIM.getDefaultVoiceSlotId();
        }

        return isAvailableVoWiFi(phoneId);
    }

    /**
     * Packet video needs the "enabled" feature and "mmtel-video" in the slot's registration. It
     * does not require ePDG.
     */
    public static boolean isAvailablePSVT(int phoneId) {
        if (phoneId == -1) {
            return false;
        }

        return InCallUIFeature.hasFeature("enabled")
                && isServiceRegistered("mmtel-video", false, phoneId);
    }

    public static boolean isAvailableVoLTE(int phoneId) {
        if (phoneId == -1) {
            return false;
        }

        return InCallUIFeature.hasFeature("enabled")
                && isServiceRegistered("mmtel", false, phoneId);
    }

    /**
     * Uses the same "mmtel" service as VoLTE but passes checkEpdg true, so it counts only when the
     * registration reports ePDG status.
     */
    public static boolean isAvailableVoWiFi(int phoneId) {
        if (phoneId == -1) {
            return false;
        }

        return InCallUIFeature.hasFeature("support_vowifi")
                && isServiceRegistered("mmtel", true, phoneId);
    }

    /**
     * Reads the slot's registration for the "volte" service type and checks whether it lists
     * serviceType. step records the branch taken, for the log: 0 means no registration was found,
     * 1 means ePDG was required and present, 2 means ePDG was required but absent (result false),
     * and 3 means no ePDG check. The early returns for -1 or a missing feature skip the log.
     */
    public static boolean isServiceRegistered(String serviceType, boolean checkEpdg, int phoneId) {
        int step = 0;
        boolean isRegisteredVolte = false;

        if (phoneId == -1) {
            return false;
        }

        if (!InCallUIFeature.hasFeature("enabled")) {
            return isRegisteredVolte;
        }

        ImsRegistration reginfo = ImsManagerWrapper.getImsManager().getRegistrationInfoByServiceType("volte", phoneId);
        if (reginfo != null) {
            if (checkEpdg) {
                if (reginfo.getEpdgStatus()) {
                    isRegisteredVolte = reginfo.hasService(serviceType);
                    step = 1;
                } else {
                    step = 2;
                }
            } else {
                isRegisteredVolte = reginfo.hasService(serviceType);
                step = 3;
            }
        }

        Log.d(LOG_TAG, "isServiceRegistered[" + serviceType + "]: " + isRegisteredVolte + "(" + step + ")", true);

        return isRegisteredVolte;
    }

    /**
     * Parses the participant's create time at index as a long. Returns 0 when the extra is
     * missing.
     */
    public static long getCreateTimeForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        String create_time = SecCallExtraUtils.getIMSConferenceParticipantCreateTime(call, index);
        return create_time != null ? Long.valueOf(create_time).longValue() : 0;
    }

    /**
     * Counts only when the feature is set, the overall count and state are both non-null, the
     * video state is 0 and the count is above 0. For example, count "3" with per-index states "7",
     * "2" and "8" gives 2. A video conference always gives 0.
     */
    public static int getIMSConfCallLiveParticipantCount() {
        int liveCount = 0;
        if (InCallUIFeature.hasFeature("ims_voice_conference_vzw")) {
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                    null,
                    true);

            // A null call is treated here as video state 0.
            int videoState = call != null ? call.getVideoState() : 0;
            String participantCount = SecCallExtraUtils.getIMSConferenceParticipantCount(call);
            String participantState = SecCallExtraUtils.getIMSConferenceParticipantState(call);
            if (participantCount != null && participantState != null) {
                int count = Integer.valueOf(participantCount);
                if (videoState == 0 && count > 0) {
                    for (int index = 0; index < count; index++) {
                        String state = SecCallExtraUtils.getIMSConferenceParticipantState(call, index);
                        // participant states 7 and 8 are counted as live
                        if (state != null && (Integer.valueOf(state).intValue() == 7
                                || Integer.valueOf(state).intValue() == 8)) {
                            liveCount++;
                        }
                    }
                }
            }
        }
        Log.d(LOG_TAG, "live participantCount: " + liveCount);
        return liveCount;
    }

    public static String getNameForIMSConference() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        return SecCallExtraUtils.getNameForIMSConference(call);
    }

    public static String getNameForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        return SecCallExtraUtils.getIMSConferenceParticipantName(call, index);
    }

    public static String getNameForIMSConference(int index, Call call) {
        return SecCallExtraUtils.getIMSConferenceParticipantName(call, index);
    }

    /**
     * Returns null when the stored string is null or empty; otherwise the string is parsed as a
     * Uri.
     */
    public static Uri getPhotoUriForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        Uri photoUri = null;
        String photoUriStr = SecCallExtraUtils.getIMSConferenceParticipantPhotoUri(call, index);
        if (photoUriStr != null && !TextUtils.isEmpty(photoUriStr)) {
            photoUri = Uri.parse(photoUriStr);
        }
        return photoUri;
    }

    public static int getStateForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        String caller_state = SecCallExtraUtils.getIMSConferenceParticipantState(call);
        // Returns 0 when the overall state or the state at index is null. Otherwise the state at
        // index is parsed.
        String index_state = caller_state != null ? SecCallExtraUtils.getIMSConferenceParticipantState(call, index) : null;
        return index_state != null ? Integer.valueOf(index_state).intValue() : 0;
    }

    /**
     * The default is 9. The first feature checked wins, so with both flags set the result is 6.
     */
    public static int getIMSConferenceMaxCallCounts() {
        int max = 9;
        if (InCallUIFeature.hasFeature("ims_voice_conference_cmcc")) {
            max = 6;
        } else if (InCallUIFeature.hasFeature("ims_voice_conference_vzw")) {
            // VZW IMS Conference, max 5 participants
            max = 5;
        }
        return max;
    }

    /**
     * Parses the participant count from the call's extras. Returns 0 when the extra is missing.
     */
    public static int getIMSConferenceCallCounts(Call call) {
        String ims_conference_call_participant_count = SecCallExtraUtils
                .getIMSConferenceParticipantCount(call);

        int participentCallCounts = ims_conference_call_participant_count != null ? Integer.valueOf(
                ims_conference_call_participant_count).intValue() : 0;
        return participentCallCounts;
    }

    public static String getLookupKeyForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);
        return SecCallExtraUtils.getIMSConferenceParticipantLookupKey(call, index);
    }

    public static String getNumberForIMSConference() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);
        return SecCallExtraUtils.getNumberForIMSConference(call);
    }

    public static String getNumberForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);
        return SecCallExtraUtils.getIMSConferenceCallParticipantNumber(call, index);
    }

    /**
     * Parses the start duration as a long. Returns 0 when the extra is missing.
     */
    public static long getStartDurationForIMSConference(int index) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        String duration = SecCallExtraUtils.getIMSConferenceParticipantStartDuration(call, index);

        return duration != null ? Long.valueOf(duration).longValue() : 0;
    }

    public static boolean isIMSConferenceCall() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);

        return isIMSConferenceCall(call);
    }

    public static boolean isIMSConferenceCall(Call call) {
        return SecCallExtraUtils.getIMSConferenceCall(call) ? true : false;
    }

    /**
     * True when the displayed call is an outgoing IMS conference that CallTypeUtils reports as a
     * VoLTE group call, or when number contains "$". For example, number "a$b" with a false
     * call-based check gives true by default but false when the feature is set.
     */
    public static boolean isIMSConferenceCallForContactInfoCache(String number) {
        boolean isImsConf = (isAvailableIMSConferenceInfo() && CallTypeUtils
                .isVolteGroupCall())
                || (!TextUtils.isEmpty(number) && number.contains("$"));
        // With the vzw feature, a "$" in the number does not count by itself; only the call-based
        // check decides.
        if (InCallUIFeature.hasFeature("ims_voice_conference_vzw")) {
             //VZW conference call, do not check the format as VZW number may contain '$'

            if (!TextUtils.isEmpty(number) && number.contains("$")) {
                isImsConf = isAvailableIMSConferenceInfo() && CallTypeUtils.isVolteGroupCall();
            }
        }
        return isImsConf;
    }

    /**
     * The displayed call must exist, be marked as an IMS conference and not be in the incoming
     * direction, so incoming conferences give false.
     */
    public static boolean isAvailableIMSConferenceInfo() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null,
                false);
        return call != null && isIMSConferenceCall(call)
                && !call.isIncomingDirection() ? true : false;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: VoLTE setting, then LTE
     * video, then mobile data. For example, with VoLTE off and data off the result is
     * VOLTE_SETTING_VOLTE_OFF (2), not 3.
     */
    public static int isVoLTESettingsEnabled() {
        int ret = VOLTE_SETTING_ENABLED;
        boolean isVoLTEfeatureEnabled = true;
        boolean isLTEVideoCallEnabled = true;
        boolean isNetworkOn = true;

        TelephonyManager telephonyManager = (TelephonyManager) InCallApp.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        isVoLTEfeatureEnabled = isVoLTEFeatureEnabled();
        isLTEVideoCallEnabled = isLTEVideoCallEnabled();
        isNetworkOn = telephonyManager.isDataEnabled();

        Log.d(LOG_TAG, "isVoLTESettingsEnabled isVoLTEFeatureEnabled: " + isVoLTEfeatureEnabled + " / isLTEVideoCallEnabled: "
                            + isLTEVideoCallEnabled + " / isMobileDataEnabled: " + isNetworkOn, true);

        if (!isVoLTEfeatureEnabled) {
            ret = VOLTE_SETTING_VOLTE_OFF;
        } else if (!isLTEVideoCallEnabled) {
            ret = VOLTE_SETTING_VIDEO_OFF;
        } else if (!isNetworkOn) {
            ret = VOLTE_SETTING_MOBILEDATA_OFF;
        }

        return ret;
    }

    /**
     * The default passed to the lookup is VoLTE when either feature is set, otherwise CS. The
     * result is true only when the stored or default value equals VOICECALL_TYPE_VOLTE.
     */
    public static boolean isVoLTEFeatureEnabled() {
        int callType = InCallUISystemDB.getSettingDB(VOICECALL_TYPE_KEY,
                InCallUIFeature.hasFeature("feature_lgt")
                   || InCallUIFeature.hasFeature("default_volte")
                   ? VOICECALL_TYPE_VOLTE : VOICECALL_TYPE_CS);
        return callType == VOICECALL_TYPE_VOLTE;
    }

    /**
     * True only when VoLTE is enabled, the video call setting equals VOICECALL_TYPE_VOLTE (also
     * its default here), and mobile data is on.
     */
    public static boolean isATTVideoCallEnabled() {
        boolean isVoLTEfeatureEnabled = true;
        boolean isATTVideoCallEnabled = false;
        boolean isNetworkOn = true;

        TelephonyManager telephonyManager = (TelephonyManager) InCallApp.getInstance()
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        isVoLTEfeatureEnabled = isVoLTEFeatureEnabled();
        int value = InCallUISystemDB.getSettingDB(IR94_VIDEOCALL_SETTINGDB, VOICECALL_TYPE_VOLTE);
        isATTVideoCallEnabled = value == VOICECALL_TYPE_VOLTE;
        isNetworkOn = telephonyManager.isDataEnabled();

        Log.d(LOG_TAG, "isATTVideoCallEnabled isEnhancedLTEServices: " + isVoLTEfeatureEnabled + " / isATTVideoCallEnabled: "
                + isATTVideoCallEnabled + " / isMobileDataEnabled: " + isNetworkOn, true);

        return isVoLTEfeatureEnabled && isATTVideoCallEnabled && isNetworkOn;
    }

    /**
     * Requires three things: the video setting at VOICECALL_TYPE_VOLTE, the "mmtel-video" service
     * available, and config key "94" equal to "1". A null config map leaves the config check
     * false.
     */
    private static boolean isLTEVideoCallEnabled() {
        boolean videoCallAvailable = ImsManagerWrapper.getImsManager().isServiceAvailable("mmtel-video");
        boolean lvcSetting = false;

        String[] keys = {
            "94"
        };
        ContentValues configs = ImsManagerWrapper.getImsManager().getConfigValues(keys);
        if (configs != null) {
            lvcSetting = "1".equals((String) configs.get("94"));
        }

        return InCallUISystemDB.getSettingDB(IR94_VIDEOCALL_SETTINGDB, VOICECALL_TYPE_VOLTE) == VOICECALL_TYPE_VOLTE
                && videoCallAvailable && lvcSetting;
    }

    /**
     * Requires all of the following: mmtel and mmtel-video registered on the displayed call's
     * slot, the voice call type at VoLTE, the device on LTE, and the "enabled" feature. The
     * setting's default follows the same two features as isVoLTEFeatureEnabled.
     */
    public static boolean isVolteIconPossible() {
        boolean retval = false;
        boolean available_volte_with_same_slot = ImsCommonUtils.isAvailableVoLTE();
        boolean available_psvt_with_same_slot = ImsCommonUtils.isAvailablePSVT();

        // Non-short-circuit &, which is harmless because both values are already computed.
        boolean isRegisteredMobileVolte = (available_volte_with_same_slot & available_psvt_with_same_slot);
        int defaultVolteType = !InCallUIFeature.hasFeature("feature_lgt")
                && !InCallUIFeature.hasFeature("default_volte")
                ? VOICECALL_TYPE_CS : VOICECALL_TYPE_VOLTE;
        int volteType = Settings.System.getInt(InCallApp.getInstance().getApplicationContext().getContentResolver(),
                VOICECALL_TYPE_KEY, defaultVolteType);
        boolean isLTEConnected = SystemServiceUtils.isDeviceOnLTE();
        if (InCallUIFeature.hasFeature("enabled")) {
            boolean volteSupportCheck = isAvailableVoLTE();
            Log.d(LOG_TAG, "isRegistered = " + isRegisteredMobileVolte + " isVolteSupported = " + volteSupportCheck + " voicecall_type = "
                + volteType + " isLTEConnected = " + isLTEConnected);
            if (isRegisteredMobileVolte && volteSupportCheck && volteType == VOICECALL_TYPE_VOLTE && isLTEConnected) {
                retval = true;
            }
        } else {
            Log.d(LOG_TAG, "isVolteIconPossible end false ");
        }

        return retval;
    }

    public static boolean isVZWLTEVideoCallMenuShow() {
        return mIsVZWLTEVideoCallMenuShow;
    }

    /**
    * update isLTEVideoCallMenuShow flag
    *
    **/
    public static void updateVZWLTEVideoCallMenuShow() {
        // With this feature, a missing packet video registration sets the flag false before the
        // config is read.
        if (InCallUIFeature.hasFeature("autoconfig_simbased_ssku")) {
            if (!ImsCommonUtils.isAvailablePSVT()) {
                mIsVZWLTEVideoCallMenuShow = false;
                return;
            }
        }

        boolean isVolteEnabled = false;
        boolean isLvcEnabled = false;
        boolean isLvcAvailable = false;
        boolean isEabSetting = false;
        boolean isForbidden = false;
        ContentValues configs;
        String[] keys = {
            "93", "94", "31"
        };
        // The flag becomes true only when all three config values are "1", the video service is
        // available and IMS is not forbidden. A null config map sets it false.
        configs = ImsManagerWrapper.getImsManager().getConfigValues(keys);
        if (configs != null) {
            isVolteEnabled = "1".equals((String) configs.get("93"));
            isLvcEnabled = "1".equals((String) configs.get("94"));
            isLvcAvailable = ImsManagerWrapper.getImsManager().isServiceAvailable("mmtel-video");
            isEabSetting = "1".equals((String) configs.get("31"));
            isForbidden = ImsManagerWrapper.getImsManager().isForbidden();

            Log.i(LOG_TAG, "isVolteEnabled : " + isVolteEnabled + " - isLvcEnabled : " + isLvcEnabled +
                        " - isLvcAvailable : " + isLvcAvailable + " - isEabSetting : " + isEabSetting +
                        " - isForbidden : " + isForbidden);
            mIsVZWLTEVideoCallMenuShow = (isVolteEnabled && isLvcEnabled) && isLvcAvailable && isEabSetting && !isForbidden;
        } else {
            mIsVZWLTEVideoCallMenuShow = false;
        }
    }
}
