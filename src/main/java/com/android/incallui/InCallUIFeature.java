/*
 * Builds and serves one process-wide table of boolean feature switches for the in-call screen.
 * makeFeature picks a sales code, reads two op-style strings, then runs makeFeatureForCommon and
 * one builder per region or device group. Each builder writes keys into the shared static map, and
 * a builder that runs later overwrites keys written earlier. Callers then query hasFeature, where
 * a null or absent key reads as false. The nested classes hold the key strings, Floating wraps
 * SemFloatingFeature lookups, and separate helpers resolve package names and probe packages,
 * sensors and system features through the application's PackageManager.
 */
package com.android.incallui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SemSystemProperties;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.agif.AgifFeature;
import com.android.incallui.external.CscParser;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.wrapper.InternalRWrapper;
import com.android.incallui.wrapper.SemCscFeatureWrapper;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.mobileservice.MobileServiceUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static and the class is never instantiated by its own code. Builders that call
 * contains on opStyleForVolte or opStyleForHDicon need makeFeature to have assigned those fields
 * first. Builders that compare salesCode need it set too, or every sales-code group stays off.
 */
public class InCallUIFeature {
    private static final String CSC_NODE_GENERAL_INFO = "GeneralInfo";
    private static final String CSC_NODE_SALES_CODE = "SalesCode";
    private static final String TAG = InCallUIFeature.class.getSimpleName();
    /**
     * Feature table keyed by the string constants of the nested classes. ConcurrentHashMap rejects
     * null keys and null values, so every put wraps a boolean and hasFeature screens out a null
     * key before touching the map. Nothing removes entries. A key written once keeps its value
     * until some later put overwrites it, and that holds across repeated makeFeature calls as
     * well.
     */
    private static ConcurrentHashMap<String, Boolean> mFeatureList = new ConcurrentHashMap<>();
    /**
     * Null until makeFeature assigns it. Builders compare it with the literal on the left
     * ("X".equals(salesCode)), so a null code matches no group and no region flag is written.
     */
    private static String salesCode = null;
    /**
     * Read once when the class loads, so later property changes are not seen. When this value is
     * non-empty, makeFeature uses it and does not consult the CSC parser.
     */
    private static String omcSalesCode = SemSystemProperties.get("persist.omc.sales_code");
    /**
     * The two-argument get supplies "" as the default when the property is unset. getOmcNWCode
     * returns this value unchanged.
     */
    private static String omcNWCode = SemSystemProperties.get("ro.csc.omcnw_code", "");
    /**
     * Product name used for device-specific switches: exact match for smart glow and the xcover
     * check, prefix match for cover size, the mass-project list and the China IVR location flag.
     */
    private static String buildcarrier = SemSystemProperties.get("ro.product.name");
    private static String scafe_version = SemSystemProperties.get("ro.build.scafe.version");
    /**
     * Caches for getContactsPackageName and getMessagePackageName. Once a cache is non-null, its
     * getter returns it without re-reading features or re-checking installation, so a package
     * installed or removed later is not noticed.
     */
    private static String sContactPackageName = null;
    private static String sMessagePackageName = null;
    /**
     * Raw CSC op-style strings, set at the start of makeFeature before any builder runs. Builders
     * test them with contains for tokens such as "KOR_", "USA_" or "NOHD".
     */
    private static String opStyleForVolte = null;
    private static String opStyleForHDicon = null;

    /**
     * Keys and thin accessors for SemFloatingFeature. These names are never stored in
     * mFeatureList: every call asks SemFloatingFeature.getInstance() directly, with no caching in
     * this class.
     */
    public static class Floating {
        public static final String COMMON_CONFIG_EDGE = "SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE";
        public static final String COMMON_CONFIG_MOBILE_KEYBOARD_LAYOUT_TYPE = "SEC_FLOATING_FEATURE_VOICECALL_CONFIG_MOBILE_KEYBOARD_LAYOUT_TYPE";
        public static final String COMMON_SUPPORT_BATTERY_CONVERSING = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_BATTERY_CONVERSING";
        public static final String COMMON_SUPPORT_KNOX_DESKTOP = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_KNOX_DESKTOP";
        public static final String COMMON_SUPPORT_NFC_HW_KEYBOARD = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_NFC_HW_KEYBOARD";
        public static final String COMMON_SUPPORT_ONE_HANDED_INPUT_GUI = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_ONE_HANDED_INPUT_GUI";
        public static final String COMMON_SUPPORT_SAFETYCARE = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_SAFETYCARE";
        public static final String COMMON_SUPPORT_TSP_STATE_MANAGER = "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_TSP_STATE_MANAGER";
        public static final String COMMON_SUPPORT_ULTRA_POWER_SAVING = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_ULTRA_POWER_SAVING";
        public static final String CONTEXTSERVICE_ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
        public static final String LCD_SUPPORT_AMOLED_DISPLAY = "SEC_FLOATING_FEATURE_LCD_SUPPORT_AMOLED_DISPLAY";
        public static final String LCD_SUPPORT_MDNIE_HW = "SEC_FLOATING_FEATURE_LCD_SUPPORT_MDNIE_HW";
        public static final String MESSAGE_SUPPORT_ORC = "SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_ORC";
        public static final String VOICECALL_SUPPORT_ACTION_MEMO = "SEC_FLOATING_FEATURE_VOICECALL_SUPPORT_ACTION_MEMO";

        public static boolean getEnableStatus(String name) {
            return SemFloatingFeature.getInstance().getBoolean(name);
        }

        public static int getInteger(String name) {
            return SemFloatingFeature.getInstance().getInt(name);
        }

        public static String getString(String name) {
            return SemFloatingFeature.getInstance().getString(name);
        }
    }

    /**
     * Keys into mFeatureList. Code must read and write these keys through the constants, because
     * several stored strings differ from their constant names. WAITING_CALLOPTION_END is one
     * example.
     */
    public static class Function {
        public static final String ABBREVIATED_DIALING_CODES_ENABLE = "abbreviated_dialing_codes_enable";
        public static final String ABBREVIATED_DIALING_CODES_TABLE_BOOST = "abbreviated_dialing_codes_table_boost";
        public static final String ABBREVIATED_DIALING_CODES_TABLE_SPRINT = "abbreviated_dialing_codes_table_sprint";
        public static final String ABBREVIATED_DIALING_CODES_TABLE_VIRGIN = "abbreviated_dialing_codes_table_virgin";
        public static final String AGIF_CALLING_SERVICE = "agif_calling_service";
        public static final String AGIF_CALL_SERVICE = "agif_call_service";
        public static final String AGIF_ENHANCED_SERVICE = "agif_enhanced_service";
        public static final String AGIF_REJECT_SERVICE = "agif_reject_service";
        public static final String ASSISTED_DIALING_ENABLE = "assisted_dialing_enable";
        public static final String AUTOCONFIG_SIMBASED_SSKU = "autoconfig_simbased_ssku";
        public static final String AUTOMATIC_ANSWERING_MACHINE = "automatic_answering_machine";
        public static final String CONTEXTSERVICE_ENABLE_SURVEY_MODE = "contextservice_enable_survey_mode";
        public static final String CSC_CHAMELEON_ENABLE = "csc_chameleon_enable";
        public static final String CTC_VIP_MODE = "ctc_vip_mode";
        public static final String DCM_SDA_SUPPORT_FEATURE = "dcm_sda_support_feature";
        public static final String EDGE_LIGHTING = "edge_lighting";
        public static final String ENABLE_LTN_CALLERID_MATCHING = "enable_ltn_callerid_matching";
        public static final String ENABLE_OPERATOR_NAME = "enable_operator_name";
        public static final String GAME_NO_INTERRUPTION = "game_no_interruption";
        public static final String IMS_ONLY_CONF_INITIATOR_CAN_MERGE = "ims_only_conf_initiator_can_merge";
        public static final String INFLATE_FRAGMENTS_IMMEDIATELY = "inflate_fragments_immediately";
        public static final String IVR_O_OSUP_CSC_LOCATION = "ivr_o_osup_csc_location";
        public static final String LOST_PHONE_LOCK = "lost_phone_lock";
        public static final String MULTIEND_POINT = "multiend_point";
        public static final String MULTI_NUMBER_CMCC = "multi_number_cmcc";
        public static final String OTA_MODE_DISABLE_EXPAND = "ota_mode_disable_expand";
        public static final String SEMS_AGENT_INSTALLED = "sems_agent_installed";
        public static final String SMART_AUTO_ANSWERING = "smart_auto_answering";
        public static final String SUPPORT_BIXBY = "support_bixby";
        public static final String SUPPORT_BIZRING = "support_bizring";
        public static final String SUPPORT_KNOX_DESKTOP = "support_knox_desktop";
        public static final String SUPPORT_KTLTEPREFERRED = "support_ktltepreferred";
        public static final String SUPPORT_SAFETYCARE = "support_safetycare";
        public static final String SUPPORT_SASSISTANT = "support_sassistant";
        public static final String SUPPORT_SMART_CALL = "support_smart_call";
        public static final String SUPPORT_SMART_CALL_WHITEPAGE = "support_smart_call_whitepage";
        public static final String SUPPORT_SMART_CALL_WHOWHO = "support_smart_call_whowho";
        public static final String SUPPORT_SPAM_CALL = "support_spam_call";
        public static final String SUPPORT_SPAM_CALL_REPORT = "support_spam_call_report";
        public static final String SUPPORT_STICKER_CENTER = "support_sticker_center";
        public static final String SUPPORT_STICKER_DOWNLOAD = "support_sticker_download";
        public static final String SUPPORT_SYNC_CALL = "support_sync_call";
        public static final String SUPPORT_TGROUPON = "support_tgroupon";
        public static final String SUPPORT_TOUCH_DEAD_ZONE = "support_touch_dead_zone";
        public static final String SUPPORT_TPHONE = "support_tphone";
        public static final String SUPPORT_TWOPHONE = "support_twophone";
        public static final String SUPPORT_UWA = "support_uwa";
        public static final String TMO_ECHOLOCATE_LOGGER = "tmo_echolocate_logger";
        public static final String TMO_ECHOLOCATE_LOGGER_SETTING = "tmo_echolocate_logger_setting";
        public static final String WAITING_CALLOPTION_END = "wating_calloption_end";
        public static final String WAITING_CALLOPTION_HOLD = "wating_calloption_hold";
        public static final String WAITING_CALLOPTION_INVISIBLE = "wating_calloption_invisible";
    }

    /**
     * SUPPORT_MERGE_CALL and SUPPORT_CONFERENCE_CALL start true in makeFeatureForCommon.
     * makeFeatureForJapan turns both off for DCM. makeFeatureForKor turns merge off for its whole
     * group and conference off for the SKT and KTT codes.
     */
    public static class Network {
        public static final String CHINA_CDMA_CALL = "china_cdma_call";
        public static final String CHN_CDMA_NETWORK_ON_ALL_RAT = "chn_cdma_network_on_all_rat";
        public static final String GLOBAL_NETWORK_CDMA_GSM_ENABLE = "global_network_cdma_gsm_enable";
        public static final String SUPPORT_ALL_RAT = "support_all_rat";
        public static final String SUPPORT_CALL_TRANSFER = "support_call_transfer";
        public static final String SUPPORT_CALL_TRANSFER_BLIND_ECT = "support_call_transfer_blind_ect";
        public static final String SUPPORT_CALL_TRANSFER_PS_DOMAIN = "support_call_transfer_ps_domain";
        public static final String SUPPORT_CONFERENCE_CALL = "support_conference_call";
        public static final String SUPPORT_MERGE_CALL = "support_merge_call";
        public static final String USA_CDMA_SMC_FAC_REQ = "usa_cdma_smc_fac_req";
    }

    /**
     * The two CTC duration keys are written only by makeFeatureForChina and makeFeatureForHKTW,
     * both from SUPPORT_ALL_RAT, so on other sales codes they are absent and read false.
     */
    public static class Time {
        public static final String CTC_CALL_TIME_DURATION = "ctc_call_time_duration";
        public static final String CTC_CALL_TIME_DURATION_FOR_SIX_MODE = "ctc_call_time_duration_for_six_mode";
        public static final String DCM_END_CALL_TIME_BLINK_EXTENSION = "dcm_end_call_time_blink_extension";
        public static final String SAMSUNG_SCREEN_TIMEOUT_INCALL = "samsung_screen_timeout_incall";
    }

    public static class Vowifi {
        public static final String SPR_VOWIFI_UI = "spr_vowifi_ui";
        public static final String SUPPORT_VOWIFI = "support_vowifi";
    }

    /**
     * Most of these keys are written only inside builder branches guarded by
     * hasFeature("enabled"). On a device where IMS is off they stay absent and read false.
     * DEFAULT_VOLTE itself is set true only when IMS is enabled.
     */
    public static class VOLTE {
        public static final String ATT_VOLTE_UI = "att_volte_ui";
        public static final String CALL_DETAILS_FOR_HD_ICON = "call_details_for_hd_icon";
        public static final String CANADA_BMC_VOLTE_UI = "canada_bmc_volte_ui";
        public static final String CANADA_RWC_FMC_VOLTE_UI = "canada_rwc_fmc_volte_ui";
        public static final String CANADA_VOLTE_UI = "canada_volte_ui";
        public static final String COMMON_VOLTE_HK = "common_volte_hk";
        public static final String COMMON_VOLTE_IN = "common_volte_in";
        public static final String COMMON_VOLTE_KOR = "common_volte_kor";
        public static final String DCM_VOLTE_POPUP_MESSAGE = "dcm_volte_popup_message";
        public static final String DEFAULT_VOLTE = "default_volte";
        public static final String DISABLE_ADD_CALL = "disable_add_call";
        public static final String ECT_VOLTE_UI = "ect_volte_ui";
        public static final String EVR_VOLTE_UI = "evr_volte_ui";
        public static final String INCOMING_CALL_WIDGET_FOR_VOLTE = "incoming_call_widget_for_volte";
        public static final String MPCS_VOLTE_UI = "mpcs_volte_ui";
        public static final String NOT_SUPPORT_WAITINGCALL_DIALOG = "not_support_waitingcall_dialog";
        public static final String SINGAPORE_VOLTE_UI = "singapore_volte_ui";
        public static final String SINGLE_LTE = "single_lte";
        public static final String SUPPORT_MERGE_OPTION_WAITINGCALL_DIALOG = "support_merge_option_waitingcall_dialog";
        public static final String SUPPORT_VOLTE_ROAMING = "support_volte_roaming";
        public static final String THL_VOLTE_UI = "thl_volte_ui";
        public static final String TMO_VOLTE_UI = "tmo_volte_ui";
        public static final String USA_GSM_VOLTE_UI = "usa_gsm_volte_ui";
        public static final String USC_VOLTE_UI = "usc_volte_ui";
        public static final String US_SHOW_ON_HOLD = "us_show_on_hold";
        public static final String US_VOLTE_UI = "us_volte_ui";
        public static final String VIDEO_CONNECTED_AS_VOICE = "video_connected_as_voice";
        public static final String VZW_VOLTE_UI = "vzw_volte_ui";
        public static final String VZW_VOLTE_UI_CONF = "vzw_volte_ui_conf";
    }

    public static class Roaming {
        public static final String ROAMING_AUTO_DIAL = "roaming_auto_dial";
        public static final String ROAMING_ENHANCEMENT = "roaming_enhancement";
    }

    /**
     * TABLET_DEVICE and NO_RECEIVER_IN_CALL are written only by makeFeatureForTablet. HW_HOME_KEY
     * is the inverse of the framework's navigation-bar resource flag.
     */
    public static class HW {
        public static final String HW_HOME_KEY = "hw_home_key";
        public static final String NO_RECEIVER_IN_CALL = "no_receiver_in_call";
        public static final String SUPPORT_BLUETOOTH_MULTI_PROFILE = "support_bluetooth_multi_profile";
        public static final String SUPPORT_FOLDER_HARDKEY = "support_folder_hardkey";
        public static final String SUPPORT_FOLDER_SINGLE_LCD = "support_folder_single_lcd";
        public static final String SUPPORT_SMART_GLOW = "support_smart_glow";
        public static final String TABLET_DEVICE = "tablet_device";
    }

    /**
     * ENABLED holds the literal "enabled" that the builders pass to hasFeature.
     * makeFeatureForCommon writes it from isIMSEnabled, which is why every regional builder that
     * tests it has to run after common.
     */
    public static class IMS {
        public static final String ENABLED = "enabled";
        public static final String IMS_CALLPLUS = "ims_callplus";
        public static final String IMS_CALL_MESSAGE = "ims_call_message";
        public static final String IMS_CAPABILITY_CHECK_ON_CALL_END = "ims_capability_check_on_call_end";
        public static final String IMS_CRANE = "ims_crane";
        public static final String IMS_PS_BARRING = "ims_ps_barring";
        public static final String IMS_RCS = "ims_rcs";
        public static final String IMS_RCS_BB = "ims_rcs_bb";
        public static final String IMS_SUPPORT_MULTIMEDIA_CALLER_ID = "ims_support_multimedia_caller_id";
        public static final String IMS_SUPPORT_PHOTO_RING = "ims_support_photo_ring";
        public static final String IMS_SUPPORT_RTT = "ims_support_rtt";
        public static final String IMS_VOICE_CONFERENCE = "ims_voice_conference";
        public static final String IMS_VOICE_CONFERENCE_CMCC = "ims_voice_conference_cmcc";
        public static final String IMS_VOICE_CONFERENCE_KDDI = "ims_voice_conference_kddi";
        public static final String IMS_VOICE_CONFERENCE_VZW = "ims_voice_conference_vzw";
    }

    /**
     * makeFeatureForVT writes these keys from the VT bearer config. SUPPORT and RCVONLY can both
     * be true. For example, bearer "RCVONLY" is non-empty and not "-CSVT", so support holds and
     * the receive-only match holds too.
     */
    public static class CSVT {
        public static final String DISABLE_RECORD_BUTTON = "disable_record_button";
        public static final String PENDING_OUTGOING_INTENT_ONLY_TABLET = "pending_outgoing_intent_only_tablet";
        public static final String RCVONLY = "csvt_rcv_only";
        public static final String SUPPORT = "csvt_supprt";
    }

    public static class VTCOMMON {
        public static final String ENABLED = "vtcommon_enabled";
    }

    /**
     * PREFERRED_SIM, DISPLAY_SIM_ICON, ADAPTIVE_CALLBACK and QCOM_CROSS_MAPPING are written only
     * when FEATURE_MULTISIM is true. makeFeatureForChina then forces PREFERRED_SIM to false for
     * its group. CARRIER_MATCH additionally needs more than one phone, and only the Latin builder
     * writes it.
     */
    public static class MultiSIM {
        public static final String FEATURE_MULTISIM = "feature_multisim";
        public static final String FEATURE_MULTISIM_ADAPTIVE_CALLBACK = "feature_multisim_adaptive_callback";
        public static final String FEATURE_MULTISIM_CARRIER_MATCH = "feature_multisim_carrier_match";
        public static final String FEATURE_MULTISIM_CARRIER_MATCH_SEA = "feature_multisim_carrier_match_sea";
        public static final String FEATURE_MULTISIM_DISPLAY_SIM_ICON = "feature_multisim_display_sim_icon";
        public static final String FEATURE_MULTISIM_DSDS_DI = "feature_multisim_dsds_di";
        public static final String FEATURE_MULTISIM_PREFERRED_SIM = "feature_multisim_preferred_sim";
        public static final String QCOM_CROSS_MAPPING = "qcom_cross_mapping";
    }

    /**
     * makeFeatureForCommon writes FEATURE_PRT and FEATURE_ORG for every sales code. The other
     * operator flags are written only when their builder's group matches, so a flag from a
     * non-matching group is absent rather than stored false. FEATURE_FAKE_OPERATOR is set only by
     * the override path of makeFeature.
     */
    public static class Operator {
        public static final String FEATURE_ATT = "feature_att";
        public static final String FEATURE_AUS = "feature_aus";
        public static final String FEATURE_CAN = "feature_can";
        public static final String FEATURE_CHN = "feature_chn";
        public static final String FEATURE_CMCC = "feature_cmcc";
        public static final String FEATURE_CTC = "feature_ctc";
        public static final String FEATURE_DCM = "feature_dcm";
        public static final String FEATURE_FAKE_OPERATOR = "feature_fake_operator";
        public static final String FEATURE_HKTW = "feature_hktw";
        public static final String FEATURE_INDIA = "feature_india";
        public static final String FEATURE_KDI = "feature_kdi";
        public static final String FEATURE_KOR = "feature_kor";
        public static final String FEATURE_KOR_OPEN = "feature_kor_open";
        public static final String FEATURE_KTT = "feature_ktt";
        public static final String FEATURE_LGT = "feature_lgt";
        public static final String FEATURE_ORG = "feature_org";
        public static final String FEATURE_PRT = "feature_prt";
        public static final String FEATURE_SBM = "feature_sbm";
        public static final String FEATURE_SKT = "feature_skt";
        public static final String FEATURE_SPR = "feature_spr";
        public static final String FEATURE_TFG = "feature_tfg";
        public static final String FEATURE_TMO = "feature_tmo";
        public static final String FEATURE_USA = "feature_usa";
        public static final String FEATURE_USC = "feature_usc";
        public static final String FEATURE_VZW = "feature_vzw";
    }

    /**
     * GALVANOR_NAMEID_ENABLE stores a value in a different naming style from its neighbours. It is
     * written only by makeFeatureForUsa, from a contact CSC flag.
     */
    public static class CallerInfo {
        public static final String CALLPROTECT_ENABLE = "callprotect_enable";
        public static final String CALLPROTECT_ENABLE_PHASEII = "callprotect_enable_phaseii";
        public static final String CDNIP_SUPPLEMENTARY_SERVICE = "cdnip_supplementary_service";
        public static final String CNAP_SUPPLEMENTARY_SERVICE = "cnap_supplementary_service";
        public static final String CTC_COUNTRY_CODE_LOCATOR = "ctc_country_code_locator";
        public static final String DEFAULT_CALLER_INFORMATION = "default_caller_information";
        public static final String DISABLE_FORMAT_NUMBER = "disable_format_number";
        public static final String ECID_ENABLE = "ecid_enable";
        public static final String ERI_INFO_LABEL_ENABLE = "eri_info_label_enable";
        public static final String FDN_CONTACT_SEARCH = "fdn_contact_search";
        public static final String FEATURE_SMART_IVR = "smart_ivr_callerid_info";
        public static final String FEATURE_VISUAL_CALL_CENTER = "visual_call_center_callerid_info";
        public static final String FEATURE_YELLOWPAGE = "yellowpage_callerid_info";
        public static final String GEO_DESCRIPTION_DISABLE = "geo_description_disable";
        public static final String LTN_SDNNAME_DISPLAY = "ltn_sdnname_display";
        public static final String PHONE_NUMBER_LOCATOR = "phone_number_locator";
        public static final String PHONE_NUMBER_LOCATOR_TENCENT = "phone_number_locator_tencent";
        public static final String SHOW_CALLLOG_MEMO = "show_calllog_memo";
        public static final String SHOW_FORWARDING_NUMBER = "show_forwarding_number";
        public static final String SHOW_LOCAL_TIME = "show_local_time";
        public static final String SUPPORT_LUNAR_BIRTHDAY = "support_lunar_birthday";
        public static final String SUPPORT_LUNAR_BIRTHDAY_FOR_VI = "support_lunar_birthday_for_vi";
        public static final String GALVANOR_NAMEID_ENABLE = "mEnableGalvanor";
    }

    /**
     * PANIC_MODE_SWA is written only in makeFeatureForIndia, true for INU and INS. The two
     * dial-call keys come from substrings of the same CSC emergency style string.
     */
    public static class Emergency {
        public static final String ADVANCED_911_EMERGENCY_CALL = "advanced_911_emergency_call";
        public static final String ADVANCED_EMERGENCY_SERVICE = "advanced_emergency_service";
        public static final String DISABLE_ADD_CALL_MUTE_HOLD_DURING_EMERGENCY_CALL = "disable_add_call_mute_hold_during_emergency_call";
        public static final String EMERGENCY_CALL_STATE_UPDATE_AFTER_DIAL = "emergency_call_state_update_after_dial";
        public static final String END_CALL_WHEN_DIAL_E911 = "end_call_when_dial_e911";
        public static final String PANIC_MODE_SWA = "panic_mode_swa";
    }

    /**
     * VOICE_CALL_RECORDING is true for either recording config value. FEATURE_GUIDANCE_SOUND_URI
     * is derived from the auto-configuration type ("SIMBASED_OMC"), not from any audio setting.
     */
    public static class Audio {
        public static final String FEATURE_GUIDANCE_SOUND_URI = "feature_guidance_sound_uri";
        public static final String HAC_ENABLE = "hac_enable";
        public static final String VOICE_CALL_RECORDING = "voice_call_recording";
    }

    /**
     * LOCK_SCREEN_DURING_CALL comes from the proximity sensor in common and is replaced on
     * tablets. makeFeatureForMassProject forces SUPPORT_MOBILE_KEYBOARD to false for its devices,
     * whatever the floating feature said.
     */
    public static class UI {
        public static final String CLEAR_DIALPAD_DIGITS = "clear_dialpad_digits";
        public static final String DCM_PACKAGENAME_FOR_FULLSCREEN_INCOMING_CALL = "dcm_packagename_for_fullscreen_incoming_call";
        public static final String DELAY_DISPLAY_SCREEN_WITH_PREFIX_NUMBER = "delay_display_screen_with_prefix_number";
        public static final String DISABLE_CALL = "disable_call";
        public static final String DISABLE_INCOMING_CALL_POPUP_DURING_CAMERA = "disable_incoming_call_popup_during_camera";
        public static final String EMERGENCY_FIND_LOST_PHONE = "emergency_find_lost_phone";
        public static final String GOVERNMENT_REQUEST_PROJECT = "government_request_project";
        public static final String HOLD_KEY_CALL_RECORDING = "hold_key_call_recording";
        public static final String JANSKY_INFO_FOR_TMO = "jansky_info_for_tmo";
        public static final String JANSKY_PHASE2_INFO_FOR_TMO = "jansky_phase2_info_for_tmo";
        public static final String LOCK_SCREEN_DURING_CALL = "lock_screen_during_call";
        public static final String NOT_SUPPORT_EXTRA_VIEW_PAGE = "not_support_extra_view_page";
        public static final String PEOPLE_STRIPE = "people_stripe";
        public static final String PERSONAL_VIBRATION = "personal_vibration";
        public static final String SPR_DISPLAY_HD_ICON = "spr_display_hd_icon";
        public static final String SUPPORT_MOBILE_KEYBOARD = "support_mobile_keyboard";
        public static final String SUPPORT_NSRI_SECURE = "support_nsri_secure";
        public static final String SUPPORT_ONEHAND_OPERATION = "support_onehand_operation";
        public static final String SUPPORT_SOFTPHONE = "support_softphone";
        public static final String TABLET_FULLSCREEN_MODE = "tablet_fullscreen_mode";
        public static final String USA_CDMA_EMERGENCY_CONCEPT = "usa_cdma_emergency_concept";
    }

    /**
     * SHOW_SWITCH_ICON_IN_BUTTON is rewritten by several builders, and the last one whose branch
     * runs decides the value. Common sets it from IMS enabled, Japan sets it to the DCM flag,
     * Korea sets it to false, and the USA and Canada builders copy USA_GSM_VOLTE_UI.
     */
    public static class GUI {
        public static final String BIKE_MODE = "bike_mode";
        public static final String BLOCK_VT_DURING_PS_CALL = "BLOCK_VT_DURING_PS_CALL";
        public static final String BLOCK_VT_OUTGOING = "block_vt_outgoing";
        public static final String CRBT_VIDEO_CMCC = "crbt_video_cmcc";
        public static final String DISPLAY_CSHD_ICON = "display_cshd_icon";
        public static final String DISPLAY_HDPLUS_ICON = "display_hdplus_icon";
        public static final String DISPLAY_HD_ICON = "display_hd_icon";
        public static final String DISPLAY_PREFER_HD_ICON = "display_prefer_hd_icon";
        public static final String DISPLAY_UFN_HD_VOICE_ICON = "display_ufn_hd_voice_icon";
        public static final String DISPLAY_UHD_VOICE_ICON = "display_uhd_voice_icon";
        public static final String DOWNLOADABLE_SPOWERPLANNING_SUPPORT = "downloadable_spowerplanning_support";
        public static final String ENABLE_CONFERENCE_INFO_BANNER = "enable_conference_info_banner";
        public static final String HIDE_VT_BUTTON_DURING_UNSUPPORTED = "hide_vt_button_during_unsupported";
        public static final String POPUP_CALL_SERVICE_HAS_ICON = "popup_call_service_has_icon";
        public static final String POWER_PLANNING_SUPPORT = "power_planning_support";
        public static final String SHOW_BLUE_MESSAGE_ICON = "show_blue_message_icon";
        public static final String SHOW_CONFERENCE_MAXIMUM_PARTICIPANTS_TOAST = "show_conference_maximum_participants_toast";
        public static final String SHOW_REMINDER_BUTTON = "show_reminder_button";
        public static final String SHOW_SWITCH_ICON_IN_BUTTON = "show_switch_icon_in_button";
        public static final String SHOW_SWITCH_ICON_ON_CALLCARD = "show_switch_icon_on_callcard";
        public static final String SHOW_VOWIFI_ENDCALL_BUTTON = "show_vowifi_endcall_button";
        public static final String SHOW_VOWIFI_INCOMINGCALL_BUTTON = "show_vowifi_incomingcall_button";
        public static final String SHOW_VOWIFI_STATUSBAR_ICON = "show_vowifi_statusbar_icon";
        public static final String SHOW_VOWIFI_VOICECALL_BUTTON = "show_vowifi_voicecall_button";
        public static final String SUPPORT_CHN_CU_HD_VOICE_CALL = "support_chn_cu_hd_voice_call";
        public static final String SUPPORT_CLEAR_INNER_CIRCLE_WIDGET = "support_clear_inner_circle_widget";
        public static final String SUPPORT_COVER_EXTRA_SIZE = "support_cover_extra_size";
        public static final String SUPPORT_GRAY_SCREEN = "support_gray_screen";
        public static final String SUPPORT_IMS_CONFERENCE_SPLIT = "support_ims_conference_split";
        public static final String SUPPORT_INCOMING_CALL_WIDGET_CLEAR_FLICK_EFFECT = "support_incoming_call_widget_clear_flick_effect";
        public static final String SUPPORT_OUTGOING_DIALER_ANIMATION = "support_outgoing_dialer_animation";
        public static final String SUPPORT_POWER_PLANNING = "support_power_planning";
        public static final String SUPPORT_SPR_SVD = "support_spr_svd";
        public static final String UNIDIRECTIONAL_VIDEO_CTC = "unidirectional_video_ctc";
        public static final String USE_ACTION_MEMO_DURINGCALL = "use_action_memo_duringcall";
        public static final String VOICE_CALL_RECORDING_BUTTON = "voice_call_recording_button";
        public static final String VOICE_CALL_RECORDING_MENU = "voice_call_recording_menu";
    }

    /**
     * Both keys are written only in makeFeatureForKor. Outside that group they read false.
     */
    public static class Setting {
        public static final String BLOCK_DATA_DURING_CALL = "block_data_during_call";
        public static final String HD_VOICE_NETWORK_PREFER = "hd_voice_network_prefer";
    }

    /**
     * Resolves the contacts package once and caches the result. If the floating feature yields the
     * default name, a non-empty CSC replacement name wins, and that name is not checked for
     * installation. Any other floating value is kept only when PackageManager finds it installed.
     * Example: a floating value that is not installed throws NameNotFoundException and falls back
     * to com.android.contacts.
     */
    public static String getContactsPackageName() {
        if (sContactPackageName != null) {
            return sContactPackageName;
        }
        String packageName = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME", "com.android.contacts");
        if ("com.android.contacts".equals(packageName)) {
            // The cache field serves only as scratch here. The final assignment after the branch
            // overwrites it with the chosen name, so an empty CSC value never stays cached.
            sContactPackageName = SemCscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs");
            if (!TextUtils.isEmpty(sContactPackageName)) {
                packageName = sContactPackageName;
            } else {
                packageName = "com.android.contacts";
            }
        } else {
            try {
                // Only whether this lookup throws matters. The returned PackageInfo is discarded.
                InCallApp.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            } catch (NameNotFoundException nameNotFoundException) {
                packageName = "com.android.contacts";
            }
        }
        sContactPackageName = packageName;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getContactsPackageName: ");
        stringBuilder.append(sContactPackageName);
        Log.i(TAG, stringBuilder.toString());
        return sContactPackageName;
    }

    /**
     * Uses the same caching pattern as getContactsPackageName but has no CSC step. The floating
     * value is kept if it is the default or is installed; otherwise com.android.mms is used. The
     * name is logged before the installation check, so the log can show a name that is then
     * replaced by the default.
     */
    public static String getMessagePackageName() {
        if (sMessagePackageName != null) {
            return sMessagePackageName;
        }
        sMessagePackageName = "com.android.mms";
        sMessagePackageName = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getMessagePackageName: ");
        stringBuilder.append(sMessagePackageName);
        Log.i(TAG, stringBuilder.toString());
        if (!"com.android.mms".equals(sMessagePackageName)) {
            try {
                InCallApp.getInstance().getApplicationContext().getPackageManager().getPackageInfo(sMessagePackageName, 0);
            } catch (NameNotFoundException nameNotFoundException) {
                sMessagePackageName = "com.android.mms";
            }
        }
        return sMessagePackageName;
    }

    /**
     * Returns the property captured at class load, or "" if it was unset then.
     */
    public static String getOmcNWCode() {
        return omcNWCode;
    }

    /**
     * Null until makeFeature runs. After that it is the raw CSC op-style string for the HD icon,
     * which several builders search with contains.
     */
    public static String getOpStyleForHDIcon() {
        return opStyleForHDicon;
    }

    /**
     * Null before makeFeature. After it, the value is the test override, the OMC property or the
     * parsed CSC code, in that order of precedence.
     */
    public static String getSalesCode() {
        return salesCode;
    }

    /**
     * A null key returns false before reaching the map, because ConcurrentHashMap.containsKey
     * throws on null. A key that was never written and a key written as false look the same to
     * callers. Example: for a sales code outside every US code, hasFeature(Operator.FEATURE_USA)
     * is false because makeFeatureForUsa never wrote the key.
     */
    public static boolean hasFeature(String key) {
        if (key == null || !mFeatureList.containsKey(key)) {
            return false;
        }
        return mFeatureList.get(key).booleanValue();
    }

    /**
     * Only NameNotFoundException is caught. This reports
     * installed, not enabled; isApplicationEnabled checks the enabled state.
     */
    public static boolean hasPackage(String packageName) {
        // Starts true, so a null PackageManager skips the lookup and the package is reported as
        // present.
        boolean installed = true;
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA requests metadata that is never read. Only whether the call throws
                // NameNotFoundException decides the result.
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The loop stops at the first proximity sensor. A missing SensorManager
     * or sensor list gives false.
     */
    public static boolean hasProximitySensor() {
        boolean found = false;
        SensorManager sensorManager = (SensorManager) InCallApp.getInstance().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        // The loop compares each sensor's type with TYPE_PROXIMITY. An empty list exits on the
        // first test and returns false.
        List sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (sensorList == null) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= sensorList.size()) {
                break;
            } else if (Sensor.TYPE_PROXIMITY == ((Sensor) sensorList.get(i)).getType()) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        return found;
    }

    /**
     * The context argument is not read. The answer is whether the app-wide PackageManager reports
     * the sensor hub feature string.
     */
    public static boolean hasPutUpDownMotionFeature(Context context) {
        return hasSystemFeature("com.sec.feature.sensorhub");
    }

    /**
     * A null PackageManager leaves the result false but still logs it. Any exception from the
     * lookup returns false at once, without the debug log line.
     */
    public static boolean hasSystemFeature(String featureName) {
        boolean supported = false;
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null) {
                supported = packageManager.hasSystemFeature(featureName);
            }
        } catch (Exception e) {
            return supported;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hasSystemFeature : ");
        stringBuilder.append(featureName);
        stringBuilder.append(" = ");
        stringBuilder.append(supported);
        Log.d(TAG, stringBuilder.toString());
        return supported;
    }

    /**
     * A missing service gives false.
     */
    public static boolean hasVibratorFeature() {
        Vibrator vibrator = (Vibrator) InCallApp.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        boolean hasVibrator = vibrator != null && vibrator.hasVibrator();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("hasVibratorFeature: ");
        stringBuilder.append(hasVibrator);
        Log.d(TAG, stringBuilder.toString());
        return hasVibrator;
    }

    /**
     * Reads ApplicationInfo.enabled and maps every exception, an unknown package included, to
     * false. An installed but disabled app therefore gives false here, while hasPackage reports it
     * as present.
     */
    public static boolean isApplicationEnabled(String packageName) {
        try {
            return InCallApp.getInstance().getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the EnablePuzzySearch CSC string is exactly CHNCDMA or CHNGSM, or when either the
     * stroke or the BPMF sort-list CSC flag is set. The string key is fetched once for each
     * comparison.
     */
    private static boolean isChineseLunarCalendar() {
        return "CHNCDMA".equals(SemCscFeature.getInstance().getString("CscFeature_Contact_EnablePuzzySearch")) || "CHNGSM".equals(SemCscFeature.getInstance().getString("CscFeature_Contact_EnablePuzzySearch")) || SemCscFeature.getInstance().getBoolean("CscFeature_Contact_EnableStrokeSortList") || SemCscFeature.getInstance().getBoolean("CscFeature_Contact_EnableBPMFSortList");
    }

    /**
     * ORs the default CSC EPDG flag with the same tag read through SemCscFeatureWrapper with index
     * argument 1. The wrapper read happens only on a multi-SIM configuration, so a single-SIM
     * device uses the default flag alone.
     */
    private static boolean isEPDGSupported() {
        boolean supported = SemCscFeature.getInstance().getBoolean("CscFeature_RIL_SupportEpdg");
        SemSystemProperties.get("persist.radio.multisim.config");
        boolean supportedOnMultiSim = false;
        if (isMultiSimConfig()) {
            supportedOnMultiSim = SemCscFeatureWrapper.getBoolean(1, "TAG_CSCFEATURE_RIL_SUPPORTEPDG", "com.sec.android.app.CscFeatureTagRIL");
        }
        return supported || supportedOnMultiSim;
    }

    /**
     * holidayDisplay is compared with exact, case-sensitive equals, so a null or unlisted value
     * leaves only isChineseLunarCalendar. Example: "korea" in lower case does not match "KOREA".
     */
    private static boolean isEnableLunarCalendar(String holidayDisplay) {
        return isChineseLunarCalendar() || "KOREA".equals(holidayDisplay) || "CHINA".equals(holidayDisplay) || "HKTW".equals(holidayDisplay) || "HONGKONG".equals(holidayDisplay) || "TAIWAN".equals(holidayDisplay) || "VI".equals(holidayDisplay);
    }

    /**
     * Follows the same pattern as isEPDGSupported for the IMS enable flag. Its result becomes the
     * "enabled" key that most regional VoLTE branches test.
     */
    private static boolean isIMSEnabled() {
        boolean enabled = SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableIMS");
        SemSystemProperties.get("persist.radio.multisim.config");
        boolean enabledOnMultiSim = false;
        if (isMultiSimConfig()) {
            enabledOnMultiSim = SemCscFeatureWrapper.getBoolean(1, "TAG_CSCFEATURE_IMS_ENABLEIMS", "com.sec.android.app.CscFeatureTagIMS");
        }
        return enabled || enabledOnMultiSim;
    }

    /**
     * Only the exact values dsds, tsts and dsda count as multi-SIM. An empty or unset property, or
     * any other value, is treated as single SIM. makeFeatureForCommon applies the same three
     * values to set FEATURE_MULTISIM.
     */
    private static boolean isMultiSimConfig() {
        String config = SemSystemProperties.get("persist.radio.multisim.config");
        return !TextUtils.isEmpty(config) && (config.equals("dsds") || config.equals("tsts") || config.equals("dsda"));
    }

    /**
     * Exact, case-sensitive match. A bearer of "rcvonly" does not count as receive-only.
     */
    public static boolean isRCVOnlyCSVT() {
        String bearer = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigBearer");
        return !TextUtils.isEmpty(bearer) && bearer.equals("RCVONLY");
    }

    /**
     * Support is the default: only the exact value "-CSVT" turns it off, and an empty or unset
     * bearer gives true.
     */
    public static boolean isSupportCSVT() {
        String bearer = SemCscFeature.getInstance().getString("CscFeature_VT_ConfigBearer");
        return TextUtils.isEmpty(bearer) || !bearer.equals("-CSVT");
    }

    /**
     * String.split drops trailing empty fields, so "a,b," yields two fields and returns false.
     * With three fields, "off,off,x" returns false and "off,x,y" returns whether the
     * smartcallprovider package is installed. The installation check runs for any non-empty
     * provider, before the field test.
     */
    private static boolean isSupportSmartCall(String provider) {
        if (!TextUtils.isEmpty(provider)) {
            String[] split = provider.split(",");
            boolean hasPackage = hasPackage("com.samsung.android.smartcallprovider");
            // Three comma-separated fields, at least one of the first two not "off"
            if (3 == split.length && (!"off".equalsIgnoreCase(split[0]) || !"off".equalsIgnoreCase(split[1]))) {
                return hasPackage;
            }
        }
        return false;
    }

    /**
     * Substring test, so any characteristics list that contains "tablet" counts, for example
     * "tablet,nosdcard".
     */
    public static boolean isTablet() {
        String characteristics = SemSystemProperties.get("ro.build.characteristics");
        return characteristics != null && characteristics.contains("tablet");
    }

    /**
     * Production entry point: no sales-code override and no forced smart call.
     */
    public static void makeFeature(Context context) {
        makeFeature(context, null, false);
    }

    /**
     * The builder order matters. Common runs first because it writes "enabled", SUPPORT_ALL_RAT,
     * DISPLAY_HD_ICON and other keys that later builders read. Tablet then replaces common's
     * lock-screen value, and the regional builders overwrite shared keys. The context parameter is
     * not used, because builders take the application context from InCallApp.
     */
    public static void makeFeature(Context context, String fakeSalesCode, boolean fakeSmartCall) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("makeFeature start");
        stringBuilder.append("");
        Log.d(TAG, stringBuilder.toString());
        // A non-empty override wins and also marks FEATURE_FAKE_OPERATOR. Otherwise a non-empty
        // OMC property is used. Failing both, the code searches the GeneralInfo node, then its
        // SalesCode child, and reads that child's value.
        if (TextUtils.isEmpty(fakeSalesCode)) {
            if (TextUtils.isEmpty(omcSalesCode)) {
                CscParser instance = CscParser.getInstance();
                salesCode = instance.getValue(instance.search(instance.search(CSC_NODE_GENERAL_INFO), CSC_NODE_SALES_CODE));
            } else {
                salesCode = omcSalesCode;
            }
        } else {
            salesCode = fakeSalesCode;
            mFeatureList.put(Operator.FEATURE_FAKE_OPERATOR, Boolean.valueOf(true));
        }
        // Both op-style strings must be assigned before the first builder, since builders call
        // contains on them directly.
        opStyleForVolte = SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForVolte");
        opStyleForHDicon = SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForHdIcon");
        makeFeatureForCommon();
        makeFeatureForTablet();
        makeFeatureForChina();
        makeFeatureForIndia();
        makeFeatureForHKTW();
        makeFeatureForJapan();
        makeFeatureForKor();
        makeFeatureForUsa();
        makeFeatureForCanada();
        makeFeatureForLatin();
        makeFeatureForVT();
        makeFeatureForAfrica();
        makeFeatureForMassProject();
        stringBuilder = new StringBuilder();
        stringBuilder.append("makeFeature end");
        stringBuilder.append("");
        Log.d(TAG, stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("mFeatureList : ");
        stringBuilder.append(mFeatureList);
        Log.i(TAG, stringBuilder.toString());
        AgifFeature.createAgifFeature();
        // The forced smart-call flag is applied after every builder, so none of them can overwrite
        // it. It does not write the WHITEPAGE or WHOWHO keys, which keep whatever common stored.
        if (fakeSmartCall) {
            mFeatureList.put(Function.SUPPORT_SMART_CALL, Boolean.valueOf(true));
        }
    }

    /**
     * Only sales code ECT with IMS enabled writes ECT_VOLTE_UI, true when the VoLTE style contains
     * "ECT_". Every other code leaves the key untouched.
     */
    public static void makeFeatureForAfrica() {
        Boolean isEct = Boolean.valueOf("ECT".equals(salesCode));
        if (isEct.booleanValue() && hasFeature("enabled")) {
            mFeatureList.put(VOLTE.ECT_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("ECT_")));
        }
    }

    /**
     * Fourteen sales codes enter the branch and set FEATURE_CAN. When IMS is on, the CANADA, BMC
     * and RWC/FMC UI keys come from op-style tokens. USA_GSM_VOLTE_UI copies CANADA_VOLTE_UI, and
     * SHOW_SWITCH_ICON_IN_BUTTON then copies USA_GSM_VOLTE_UI. With IMS off that key is not
     * written here, so the switch-icon flag reads an absent key, which is false.
     */
    public static void makeFeatureForCanada() {
        boolean matches;
        Boolean isRwc = Boolean.valueOf("RWC".equals(salesCode));
        Boolean isFmc = Boolean.valueOf("FMC".equals(salesCode));
        Boolean isRwa = Boolean.valueOf("RWA".equals(salesCode));
        Boolean isBmc = Boolean.valueOf("BMC".equals(salesCode));
        Boolean isVtr = Boolean.valueOf("VTR".equals(salesCode));
        Boolean isBma = Boolean.valueOf("BMA".equals(salesCode));
        Boolean isVmc = Boolean.valueOf("VMC".equals(salesCode));
        Boolean isBwa = Boolean.valueOf("BWA".equals(salesCode));
        Boolean isTls = Boolean.valueOf("TLS".equals(salesCode));
        Boolean isKdo = Boolean.valueOf("KDO".equals(salesCode));
        Boolean isEsk = Boolean.valueOf("ESK".equals(salesCode));
        Boolean isGlw = Boolean.valueOf("GLW".equals(salesCode));
        Boolean isMta = Boolean.valueOf("MTA".equals(salesCode));
        Boolean isXac = Boolean.valueOf("XAC".equals(salesCode));
        if (isVtr.booleanValue() || isBma.booleanValue() || isRwc.booleanValue() || isFmc.booleanValue() || isRwa.booleanValue() || isBmc.booleanValue() || isVmc.booleanValue() || isBwa.booleanValue() || isTls.booleanValue() || isKdo.booleanValue() || isEsk.booleanValue() || isGlw.booleanValue() || isMta.booleanValue() || isXac.booleanValue()) {
            matches = true;
        } else {
            matches = false;
        }
        if (matches) {
            mFeatureList.put(Operator.FEATURE_CAN, Boolean.valueOf(true));
            if (hasFeature("enabled")) {
                mFeatureList.put(VOLTE.CANADA_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("CANADA_")));
                // Seven of the fourteen codes (RWC, FMC, RWA, BMA, BMC, VMC, VTR) pass this test.
                // It is computed twice, once per key, so video-as-voice and the incoming widget
                // always get the same value.
                matches = isRwc.booleanValue() || isFmc.booleanValue() || isRwa.booleanValue() || isBma.booleanValue() || isBmc.booleanValue() || isVmc.booleanValue() || isVtr.booleanValue();
                mFeatureList.put(VOLTE.VIDEO_CONNECTED_AS_VOICE, Boolean.valueOf(matches));
                matches = isRwc.booleanValue() || isFmc.booleanValue() || isRwa.booleanValue() || isBma.booleanValue() || isBmc.booleanValue() || isVmc.booleanValue() || isVtr.booleanValue();
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, Boolean.valueOf(matches));
                mFeatureList.put(VOLTE.CANADA_BMC_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("BMC_") || opStyleForVolte.contains("VMC")));
                mFeatureList.put(VOLTE.CANADA_RWC_FMC_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("RWC_") || opStyleForVolte.contains("FMC_")));
                // Replaces common's capability-check value. Here it needs both the RCSe CSC flag
                // and IMS_RCS_BB, which common stored from the PARTIAL_BRANDED RCS token.
                mFeatureList.put(IMS.IMS_CAPABILITY_CHECK_ON_CALL_END, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableRCSe") && hasFeature(IMS.IMS_RCS_BB)));
                mFeatureList.put(VOLTE.USA_GSM_VOLTE_UI, Boolean.valueOf(hasFeature(VOLTE.CANADA_VOLTE_UI)));
            }
            mFeatureList.put(GUI.SHOW_SWITCH_ICON_IN_BUTTON, Boolean.valueOf(hasFeature(VOLTE.USA_GSM_VOLTE_UI)));
        }
    }

    /**
     * For the China group it writes the operator flags, caller-info locators and CDMA timing keys.
     * It also overrides several common values: preferred SIM off, RCS and RCS_BB off, capability
     * check off, and the reminder button on even when the reminder package is missing.
     */
    public static void makeFeatureForChina() {
        Boolean cuHdVoiceCall;
        boolean isChina;
        boolean showMaxParticipantsToast = true;
        // isChn already includes CTC, so the group test below reduces to isChn. FEATURE_CMCC
        // is true for CHM only.
        Boolean isChn = Boolean.valueOf("CHN".equals(salesCode) || "CHU".equals(salesCode) || "CTC".equals(salesCode) || "CHM".equals(salesCode) || "CHC".equals(salesCode) || "CBK".equals(salesCode));
        Boolean isCtc = Boolean.valueOf("CTC".equals(salesCode));
        if (isChn.booleanValue() || isCtc.booleanValue()) {
            isChina = true;
        } else {
            isChina = false;
        }
        if (isChina) {
            mFeatureList.put(Operator.FEATURE_CHN, isChn);
            mFeatureList.put(Operator.FEATURE_CTC, isCtc);
            mFeatureList.put(Operator.FEATURE_CMCC, Boolean.valueOf("CHM".equals(salesCode)));
            mFeatureList.put(CallerInfo.PHONE_NUMBER_LOCATOR, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForRoaming").contains("PNL")));
            // PHONE_NUMBER_LOCATOR is stored on the previous line and read here, so those two puts
            // must stay in this order. The _TENCENT variant additionally needs the locator service
            // package to be installed.
            mFeatureList.put(CallerInfo.PHONE_NUMBER_LOCATOR_TENCENT, Boolean.valueOf(hasFeature(CallerInfo.PHONE_NUMBER_LOCATOR) && hasPackage("com.meltabex.phonenumberlocatorservice")));
            mFeatureList.put(CallerInfo.CTC_COUNTRY_CODE_LOCATOR, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForRoaming").contains("CCL")));
            mFeatureList.put(CallerInfo.FEATURE_YELLOWPAGE, Boolean.valueOf("SHOW".equals(SemCscFeature.getInstance().getString("CscFeature_Contact_ConfigForYellowPage"))));
            mFeatureList.put(CallerInfo.FEATURE_VISUAL_CALL_CENTER, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportVisualCallCenter")));
            // True unless the product name starts with one of the four prefixes. Because these are
            // prefix tests, every product variant that shares a prefix is excluded too.
            mFeatureList.put(Function.IVR_O_OSUP_CSC_LOCATION, Boolean.valueOf(!(buildcarrier.startsWith("star") || buildcarrier.startsWith("gts4") || buildcarrier.startsWith("dreamlite") || buildcarrier.startsWith("astar"))));
            // True for CTC, or for any group code with SUPPORT_ALL_RAT. The six-mode key written
            // later needs a non-CTC code plus SUPPORT_ALL_RAT. Example: CHM with all-RAT gives
            // both true, while CTC gives duration true and six-mode false.
            mFeatureList.put(Time.CTC_CALL_TIME_DURATION, Boolean.valueOf(isCtc.booleanValue() || hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(Function.CTC_VIP_MODE, Boolean.valueOf(isCtc.booleanValue()));
            mFeatureList.put("feature_multisim_preferred_sim", Boolean.valueOf(false));
            if (hasFeature("enabled")) {
                // The CMCC conference key comes from the group-call menu flag. The generic
                // IMS_VOICE_CONFERENCE key and the conference banner both copy it, so all three
                // move together.
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE_CMCC, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_EnableGroupCallMenu")));
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE, Boolean.valueOf(hasFeature(IMS.IMS_VOICE_CONFERENCE_CMCC)));
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, Boolean.valueOf(true));
                mFeatureList.put(CallerInfo.SHOW_FORWARDING_NUMBER, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("forwarding_number")));
                // Inside this block isChn is always true, so the toast flag is always stored
                // true.
                if (!isChn.booleanValue()) {
                    showMaxParticipantsToast = false;
                }
                mFeatureList.put(GUI.SHOW_CONFERENCE_MAXIMUM_PARTICIPANTS_TOAST, Boolean.valueOf(showMaxParticipantsToast));
                mFeatureList.put(GUI.ENABLE_CONFERENCE_INFO_BANNER, Boolean.valueOf(hasFeature(IMS.IMS_VOICE_CONFERENCE_CMCC)));
                mFeatureList.put(GUI.CRBT_VIDEO_CMCC, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForImsFunction").contains("crbt_video_cmcc")));
                mFeatureList.put(GUI.UNIDIRECTIONAL_VIDEO_CTC, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForImsFunction").contains("unidirectional_video_ctc")));
            }
            mFeatureList.put(Network.CHINA_CDMA_CALL, isChn);
            mFeatureList.put(Network.CHN_CDMA_NETWORK_ON_ALL_RAT, Boolean.valueOf(hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(Time.CTC_CALL_TIME_DURATION_FOR_SIX_MODE, Boolean.valueOf(!isCtc.booleanValue() && hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(UI.HOLD_KEY_CALL_RECORDING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportVoiceRecordingDuringHoldCall")));
            mFeatureList.put(Function.MULTI_NUMBER_CMCC, Boolean.valueOf("CMCC".equals(SemCscFeature.getInstance().getString("CscFeature_Contact_EnableMultiNumber"))));
            mFeatureList.put(Function.SUPPORT_SASSISTANT, Boolean.valueOf(true));
            mFeatureList.put(IMS.IMS_RCS, Boolean.valueOf(false));
            mFeatureList.put(IMS.IMS_RCS_BB, Boolean.valueOf(false));
            // True for either op-style token. The boxed value is then unboxed and boxed again when
            // stored.
            if (opStyleForHDicon.contains("CU_CSHD") || opStyleForHDicon.contains("CHC_OPEN_HD")) {
                cuHdVoiceCall = true;
            } else {
                cuHdVoiceCall = false;
            }
            mFeatureList.put(GUI.SUPPORT_CHN_CU_HD_VOICE_CALL, Boolean.valueOf(cuHdVoiceCall));
            mFeatureList.put(GUI.SHOW_REMINDER_BUTTON, Boolean.valueOf(true));
            mFeatureList.put(IMS.IMS_CAPABILITY_CHECK_ON_CALL_END, Boolean.valueOf(false));
        }
    }

    /**
     * Writes the baseline for every device, whatever the region. Many keys here are computed from
     * keys stored earlier in this same method: call transfer, recording, IMS, VoWiFi, spam, AGIF
     * and sticker center. Moving a put above the one it reads makes hasFeature see a missing key
     * and return false.
     */
    public static void makeFeatureForCommon() {
        boolean showVowifiEndCall;
        // Taken from InCallApp, not from the makeFeature argument.
        Context applicationContext = InCallApp.getInstance().getApplicationContext();
        mFeatureList.put(Operator.FEATURE_PRT, Boolean.valueOf("PRT".equals(salesCode)));
        mFeatureList.put(Operator.FEATURE_ORG, Boolean.valueOf("OFR".equals(salesCode) || "SFR".equals(salesCode) || "FTM".equals(salesCode) || "FTB".equals(salesCode)));
        mFeatureList.put(HW.SUPPORT_FOLDER_HARDKEY, Boolean.valueOf(hasSystemFeature("com.sec.feature.folder_type")));
        mFeatureList.put(HW.SUPPORT_FOLDER_SINGLE_LCD, Boolean.valueOf(hasSystemFeature("com.sec.feature.folder_type")));
        mFeatureList.put(HW.SUPPORT_BLUETOOTH_MULTI_PROFILE, Boolean.valueOf(true));
        mFeatureList.put(HW.HW_HOME_KEY, Boolean.valueOf(!applicationContext.getResources().getBoolean(InternalRWrapper.bool.config_showNavigationBar)));
        mFeatureList.put(HW.SUPPORT_SMART_GLOW, Boolean.valueOf("j7maxlteins".equals(buildcarrier)));
        mFeatureList.put(Network.SUPPORT_MERGE_CALL, Boolean.valueOf(true));
        mFeatureList.put(Network.SUPPORT_CONFERENCE_CALL, Boolean.valueOf(true));
        mFeatureList.put(Network.SUPPORT_CALL_TRANSFER, Boolean.valueOf(!SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableCallTransfer")));
        mFeatureList.put(Network.SUPPORT_CALL_TRANSFER_BLIND_ECT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportImsBlindTransfer")));
        // Reads SUPPORT_CALL_TRANSFER, stored just above, and adds the SLK/TDC sales-code test.
        mFeatureList.put(Network.SUPPORT_CALL_TRANSFER_PS_DOMAIN, Boolean.valueOf(hasFeature(Network.SUPPORT_CALL_TRANSFER) && ("SLK".equals(salesCode) || "TDC".equals(salesCode))));
        mFeatureList.put(Network.SUPPORT_ALL_RAT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_RIL_SupportAllRat")));
        String config = SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigRecording");
        // Example: "RecordingAllowed" gives recording true, menu false and button true.
        // "RecordingAllowedByMenu" gives recording true, menu true and button false. Any other
        // value, or an unset one, makes all three false. The comparisons ignore case.
        boolean z2 = "RecordingAllowed".equalsIgnoreCase(config) || "RecordingAllowedByMenu".equalsIgnoreCase(config);
        mFeatureList.put(Audio.VOICE_CALL_RECORDING, Boolean.valueOf(z2));
        mFeatureList.put(Audio.HAC_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Setting_SupportHAC")));
        mFeatureList.put(GUI.BIKE_MODE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_Common_ConfigBikeMode").contains("bikemode")));
        String yuvaConfig = SemCscFeature.getInstance().getString("CscFeature_Common_ConfigYuva");
        // z3 is reused below for three unrelated flags, and each use reassigns it before the
        // store. Both Yuva substrings must be present. The downloadable variant needs a third
        // substring as well.
        boolean z3 = yuvaConfig.contains("powerplanning") && yuvaConfig.contains("reserve");
        mFeatureList.put(GUI.SUPPORT_POWER_PLANNING, Boolean.valueOf(z3));
        mFeatureList.put(GUI.DOWNLOADABLE_SPOWERPLANNING_SUPPORT, Boolean.valueOf(yuvaConfig.contains("powerplanning") && yuvaConfig.contains("reserve") && yuvaConfig.contains("downloadable_spowerplanning")));
        mFeatureList.put(GUI.VOICE_CALL_RECORDING_MENU, Boolean.valueOf("RecordingAllowedByMenu".equalsIgnoreCase(config)));
        if (hasFeature(Audio.VOICE_CALL_RECORDING) && !hasFeature(GUI.VOICE_CALL_RECORDING_MENU)) {
            z3 = true;
        } else {
            z3 = false;
        }
        mFeatureList.put(GUI.VOICE_CALL_RECORDING_BUTTON, Boolean.valueOf(z3));
        // Action memo is on if either the floating feature or the S Pen system feature is present.
        if (Floating.getEnableStatus(Floating.VOICECALL_SUPPORT_ACTION_MEMO) || hasSystemFeature("com.sec.feature.spen_usp")) {
            z3 = true;
        } else {
            z3 = false;
        }
        mFeatureList.put(GUI.USE_ACTION_MEMO_DURINGCALL, Boolean.valueOf(z3));
        mFeatureList.put(GUI.SUPPORT_OUTGOING_DIALER_ANIMATION, Boolean.valueOf(false));
        mFeatureList.put(GUI.SUPPORT_INCOMING_CALL_WIDGET_CLEAR_FLICK_EFFECT, Boolean.valueOf(true));
        mFeatureList.put(GUI.SUPPORT_COVER_EXTRA_SIZE, Boolean.valueOf(buildcarrier.startsWith("hero2")));
        mFeatureList.put(GUI.SUPPORT_IMS_CONFERENCE_SPLIT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportImsConfSplit")));
        mFeatureList.put(GUI.SUPPORT_CLEAR_INNER_CIRCLE_WIDGET, Boolean.valueOf(true));
        // Stored before SHOW_SWITCH_ICON_IN_BUTTON and the VoLTE block that read it, and before
        // any regional builder runs.
        mFeatureList.put(IMS.ENABLED, Boolean.valueOf(isIMSEnabled()));
        mFeatureList.put(GUI.DISPLAY_HD_ICON, Boolean.valueOf(!opStyleForHDicon.contains("NOHD")));
        mFeatureList.put(GUI.DISPLAY_CSHD_ICON, Boolean.valueOf(opStyleForHDicon.contains("_CSHD")));
        mFeatureList.put(GUI.DISPLAY_PREFER_HD_ICON, Boolean.valueOf(opStyleForHDicon.contains("PREFER_HD")));
        mFeatureList.put(GUI.DISPLAY_HDPLUS_ICON, Boolean.valueOf(opStyleForHDicon.contains("HDPLUS")));
        mFeatureList.put(GUI.SHOW_SWITCH_ICON_IN_BUTTON, Boolean.valueOf(hasFeature(IMS.ENABLED)));
        mFeatureList.put(GUI.SHOW_REMINDER_BUTTON, Boolean.valueOf(hasPackage("com.samsung.android.app.reminder")));
        mFeatureList.put(Vowifi.SUPPORT_VOWIFI, Boolean.valueOf(isEPDGSupported()));
        // The CSC flag defaults to false when absent. The end-call and incoming-call buttons share
        // it, and both also need SUPPORT_VOWIFI. The voice-call button instead needs PRT, SER or
        // XEO. Example: XEO with EPDG support but the flag unset shows only the voice-call button.
        showVowifiEndCall = SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportShowVowifiEndCall", false);
        boolean showVowifiVoiceCall = hasFeature(Operator.FEATURE_PRT) || "SER".equals(salesCode) || "XEO".equals(salesCode);
        mFeatureList.put(GUI.SHOW_VOWIFI_ENDCALL_BUTTON, Boolean.valueOf(showVowifiEndCall && hasFeature(Vowifi.SUPPORT_VOWIFI)));
        mFeatureList.put(GUI.SHOW_VOWIFI_INCOMINGCALL_BUTTON, Boolean.valueOf(showVowifiEndCall && hasFeature(Vowifi.SUPPORT_VOWIFI)));
        mFeatureList.put(GUI.SHOW_VOWIFI_VOICECALL_BUTTON, Boolean.valueOf(showVowifiVoiceCall && hasFeature(Vowifi.SUPPORT_VOWIFI)));
        mFeatureList.put(GUI.SUPPORT_GRAY_SCREEN, Boolean.valueOf(Floating.getEnableStatus(Floating.LCD_SUPPORT_MDNIE_HW) && Floating.getEnableStatus(Floating.LCD_SUPPORT_AMOLED_DISPLAY)));
        // True unless the VoLTE style contains "KOR_". makeFeatureForJapan later sets it false for
        // DCM.
        mFeatureList.put(GUI.HIDE_VT_BUTTON_DURING_UNSUPPORTED, Boolean.valueOf(!opStyleForVolte.contains("KOR_")));
        mFeatureList.put(GUI.SHOW_BLUE_MESSAGE_ICON, Boolean.valueOf(Floating.getEnableStatus(Floating.MESSAGE_SUPPORT_ORC)));
        mFeatureList.put(UI.PERSONAL_VIBRATION, Boolean.valueOf(hasVibratorFeature()));
        // The camera flag defaults to true when absent. The popup is disabled only when the CSC
        // explicitly disallows camera during calls and the device is not a tablet.
        mFeatureList.put(UI.DISABLE_INCOMING_CALL_POPUP_DURING_CAMERA, Boolean.valueOf(!SemCscFeature.getInstance().getBoolean("CscFeature_Camera_EnableCameraDuringCall", true) && !isTablet()));
        mFeatureList.put(UI.SUPPORT_ONEHAND_OPERATION, Boolean.valueOf(Floating.getEnableStatus(Floating.COMMON_SUPPORT_ONE_HANDED_INPUT_GUI)));
        mFeatureList.put(UI.SUPPORT_MOBILE_KEYBOARD, Boolean.valueOf(Floating.getEnableStatus(Floating.COMMON_SUPPORT_NFC_HW_KEYBOARD)));
        // Any non-empty PS-only list disables calls. An absent or empty list leaves them enabled.
        mFeatureList.put(UI.DISABLE_CALL, Boolean.valueOf(!TextUtils.isEmpty(SemCscFeature.getInstance().getString("CscFeature_RIL_ConfigPsOnlyList"))));
        mFeatureList.put(UI.PEOPLE_STRIPE, Boolean.valueOf(hasSystemFeature("com.sec.feature.people_edge_notification")));
        // The null test guards the contains call. The floating string is fetched once for each
        // check.
        mFeatureList.put(Function.EDGE_LIGHTING, Boolean.valueOf(Floating.getString(Floating.COMMON_CONFIG_EDGE) != null && Floating.getString(Floating.COMMON_CONFIG_EDGE).contains("edgelighting_v2")));
        // A phone without a proximity sensor locks the screen during calls. makeFeatureForTablet
        // replaces this value on tablets.
        mFeatureList.put(UI.LOCK_SCREEN_DURING_CALL, Boolean.valueOf(!hasProximitySensor()));
        mFeatureList.put(MultiSIM.FEATURE_MULTISIM_CARRIER_MATCH_SEA, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_Common_ConfigCarrierMatchingForMultiSim").contains("CarrierMatching")));
        mFeatureList.put(Emergency.EMERGENCY_CALL_STATE_UPDATE_AFTER_DIAL, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForEmergencyDialCall").contains("STATE_UPDATE_AFTER_DIAL")));
        mFeatureList.put(IMS.IMS_CALLPLUS, Boolean.valueOf(false));
        mFeatureList.put(IMS.IMS_CRANE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures").contains("RCS_CPR")));
        // Needs RCSe, a sales code other than BMC, and no BASIC_PROFILE token. salesCode can equal
        // only one of VMC and VZW, so the middle test is true exactly when the code is not VMC.
        mFeatureList.put(IMS.IMS_RCS, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableRCSe") && !"BMC".equals(salesCode) && (!"VMC".equals(salesCode) || "VZW".equals(salesCode)) && !SemCscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures").contains("BASIC_PROFILE")));
        mFeatureList.put(IMS.IMS_RCS_BB, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures").contains("PARTIAL_BRANDED")));
        // Baseline capability check taken from the RCSe flag alone. China forces it off, Canada
        // recomputes it, and the USA builder may clear it for ATT VoLTE.
        mFeatureList.put(IMS.IMS_CAPABILITY_CHECK_ON_CALL_END, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableRCSe")));
        mFeatureList.put(GUI.BLOCK_VT_OUTGOING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableVTOutgoing") && hasFeature(IMS.IMS_RCS)));
        mFeatureList.put(GUI.BLOCK_VT_DURING_PS_CALL, Boolean.valueOf("EVR".equals(salesCode) || "BTB".equals(salesCode) || "BTE".equals(salesCode) || "O2U".equals(salesCode)));
        if (hasFeature(IMS.ENABLED)) {
            mFeatureList.put(VOLTE.DEFAULT_VOLTE, Boolean.valueOf(true));
            mFeatureList.put(VOLTE.THL_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("THL_")));
            mFeatureList.put(VOLTE.EVR_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("EVR_") || opStyleForVolte.contains("BTB_") || opStyleForVolte.contains("BTE_")));
            mFeatureList.put(VOLTE.SINGAPORE_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("SIN_") || opStyleForVolte.contains("STH_") || opStyleForVolte.contains("XSP_") || opStyleForVolte.contains("MM1_")));
            // True here only for BOG. The Canada and USA builders may overwrite it for their own
            // codes.
            mFeatureList.put(VOLTE.VIDEO_CONNECTED_AS_VOICE, Boolean.valueOf("BOG".equals(salesCode)));
        }
        mFeatureList.put(VOLTE.NOT_SUPPORT_WAITINGCALL_DIALOG, Boolean.valueOf(opStyleForVolte.contains("not_support_waitingcall_dialog")));
        mFeatureList.put(VOLTE.SUPPORT_MERGE_OPTION_WAITINGCALL_DIALOG, Boolean.valueOf(opStyleForVolte.contains("support_merge_option_waitingcall_dialog")));
        // One CSC read feeds both lunar keys. "VI" sets both keys true, while "KOREA" sets only
        // SUPPORT_LUNAR_BIRTHDAY.
        String holidayDisplay = SemCscFeature.getInstance().getString("CscFeature_Calendar_EnableLocalHolidayDisplay");
        mFeatureList.put(CallerInfo.SUPPORT_LUNAR_BIRTHDAY, Boolean.valueOf(isEnableLunarCalendar(holidayDisplay)));
        mFeatureList.put(CallerInfo.SUPPORT_LUNAR_BIRTHDAY_FOR_VI, Boolean.valueOf("VI".equals(holidayDisplay)));
        mFeatureList.put(CallerInfo.DEFAULT_CALLER_INFORMATION, Boolean.valueOf(!SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForIncomingCall").contains("CALLERINFOCARD_DEFAULT_OFF")));
        mFeatureList.put(CallerInfo.FEATURE_SMART_IVR, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportSmartIvr")));
        mFeatureList.put(CallerInfo.GEO_DESCRIPTION_DISABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableGeoDescription")));
        mFeatureList.put(CallerInfo.DISABLE_FORMAT_NUMBER, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_DisablePhoneNumberFormatting")));
        mFeatureList.put(CallerInfo.SHOW_FORWARDING_NUMBER, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("forwarding_number")));
        mFeatureList.put(CallerInfo.ERI_INFO_LABEL_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("ERI")));
        // True if any of the three floating features is set.
        mFeatureList.put(Function.SUPPORT_SAFETYCARE, Boolean.valueOf(((Floating.getEnableStatus(Floating.COMMON_SUPPORT_SAFETYCARE) || Floating.getEnableStatus(Floating.COMMON_SUPPORT_ULTRA_POWER_SAVING)) || Floating.getEnableStatus(Floating.COMMON_SUPPORT_BATTERY_CONVERSING)) ? true : false));
        mFeatureList.put(Function.GAME_NO_INTERRUPTION, Boolean.valueOf(!SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableGameOnlyMode")));
        mFeatureList.put(Function.CONTEXTSERVICE_ENABLE_SURVEY_MODE, Boolean.valueOf(Floating.getEnableStatus(Floating.CONTEXTSERVICE_ENABLE_SURVEY_MODE)));
        // Spam support needs the DELAYEDRING or REJECT token in the spam style. The report key
        // simply copies it, so the two are always equal.
        mFeatureList.put(Function.SUPPORT_SPAM_CALL, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForSpamCall").contains("DELAYEDRING") || SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForSpamCall").contains("REJECT")));
        mFeatureList.put(Function.SUPPORT_SPAM_CALL_REPORT, Boolean.valueOf(hasFeature(Function.SUPPORT_SPAM_CALL)));
        String provider = SemCscFeature.getInstance().getString("CscFeature_Common_ConfigSvcProviderForUnknownNumber");
        if (!TextUtils.isEmpty(provider)) {
            String[] split = provider.split("/");
            // split[0] is the text before the first slash. SUPPORT_SMART_CALL is true only when
            // that text has exactly three comma fields, which is what lets the code below index
            // fields[1]. Example: "a,galvanor,c/d" gives "a,galvanor,c". That is three fields
            // with the first not "off", so SUPPORT_SMART_CALL equals whether the smartcallprovider
            // package is installed, and WHITEPAGE becomes true.
            mFeatureList.put(Function.SUPPORT_SMART_CALL, Boolean.valueOf(isSupportSmartCall(split[0])));
            // WHITEPAGE and WHOWHO are written only when smart call is supported. Otherwise they
            // stay absent and read false, even if the provider string names one of them.
            if (hasFeature(Function.SUPPORT_SMART_CALL) && !TextUtils.isEmpty(split[0])) {
                String[] fields = split[0].split(",");
                mFeatureList.put(Function.SUPPORT_SMART_CALL_WHITEPAGE, Boolean.valueOf("galvanor".equalsIgnoreCase(fields[1])));
                mFeatureList.put(Function.SUPPORT_SMART_CALL_WHOWHO, Boolean.valueOf("whowho".equalsIgnoreCase(fields[1])));
            }
        }
        mFeatureList.put(Function.SUPPORT_KNOX_DESKTOP, Boolean.valueOf(Floating.getEnableStatus(Floating.COMMON_SUPPORT_KNOX_DESKTOP)));
        // config is reused for the multi-SIM property. FEATURE_MULTISIM accepts the same three
        // values that isMultiSimConfig accepts.
        config = SemSystemProperties.get("persist.radio.multisim.config");
        mFeatureList.put(MultiSIM.FEATURE_MULTISIM, Boolean.valueOf(config.equals("dsds") || config.equals("tsts") || config.equals("dsda")));
        // These four keys are written only for multi-SIM. On a single-SIM device they remain
        // absent, not false.
        if (hasFeature(MultiSIM.FEATURE_MULTISIM)) {
            mFeatureList.put(MultiSIM.FEATURE_MULTISIM_PREFERRED_SIM, Boolean.valueOf(true));
            mFeatureList.put(MultiSIM.FEATURE_MULTISIM_DISPLAY_SIM_ICON, Boolean.valueOf(true));
            mFeatureList.put(MultiSIM.FEATURE_MULTISIM_ADAPTIVE_CALLBACK, Boolean.valueOf(true));
            mFeatureList.put(MultiSIM.QCOM_CROSS_MAPPING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_RIL_SupportQcomCrossMapping")));
        }
        // True when the floating dual-IMS config contains "DSDS_DI".
        mFeatureList.put(MultiSIM.FEATURE_MULTISIM_DSDS_DI, Boolean.valueOf(SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_DUAL_IMS").contains("DSDS_DI")));
        mFeatureList.put(Time.SAMSUNG_SCREEN_TIMEOUT_INCALL, Boolean.valueOf(true));
        mFeatureList.put(Emergency.END_CALL_WHEN_DIAL_E911, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForEmergencyDialCall").contains("EndPreviousCall")));
        mFeatureList.put(CallerInfo.SHOW_LOCAL_TIME, Boolean.valueOf(false));
        mFeatureList.put(CallerInfo.SHOW_CALLLOG_MEMO, Boolean.valueOf(true));
        mFeatureList.put(Function.SUPPORT_BIXBY, Boolean.valueOf(SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BIXBY")));
        mFeatureList.put(Function.SUPPORT_BIZRING, Boolean.valueOf(false));
        // The "DISABLE" default makes both contains tests false when the key is unset. An SSKU
        // value later blocks SPR_VOWIFI_UI in the USA builder.
        config = SemCscFeature.getInstance().getString("CscFeature_Common_AutoConfigurationType", "DISABLE");
        mFeatureList.put(Function.AUTOCONFIG_SIMBASED_SSKU, Boolean.valueOf(config.contains("SIMBASED_SSKU")));
        mFeatureList.put(Audio.FEATURE_GUIDANCE_SOUND_URI, Boolean.valueOf(config.contains("SIMBASED_OMC")));
        mFeatureList.put(Function.AGIF_CALLING_SERVICE, Boolean.valueOf(AgifFeature.supportAgifCallService()));
        mFeatureList.put(Function.AGIF_REJECT_SERVICE, Boolean.valueOf(AgifFeature.isSupportAgifRejectService() && !SemCscFeature.getInstance().getBoolean("CscFeature_Message_DisableMMS")));
        // AGIF_CALL_SERVICE is the OR of the calling and reject services stored just above. The
        // reject service also requires that MMS is not disabled by CSC.
        if (hasFeature(Function.AGIF_CALLING_SERVICE) || hasFeature(Function.AGIF_REJECT_SERVICE)) {
            z2 = true;
        } else {
            z2 = false;
        }
        mFeatureList.put(Function.AGIF_CALL_SERVICE, Boolean.valueOf(z2));
        mFeatureList.put(Function.SUPPORT_STICKER_CENTER, Boolean.valueOf(hasPackage("com.samsung.android.stickercenter")));
        mFeatureList.put(Function.SUPPORT_STICKER_DOWNLOAD, Boolean.valueOf(true));
        // Reads SUPPORT_STICKER_CENTER, stored just above, so the enhanced service needs the
        // sticker center package installed.
        mFeatureList.put(Function.AGIF_ENHANCED_SERVICE, Boolean.valueOf(AgifFeature.isSupportAgifEnhancedService() && hasFeature(Function.SUPPORT_STICKER_CENTER)));
        mFeatureList.put(Function.SEMS_AGENT_INSTALLED, Boolean.valueOf(MobileServiceUtils.isAgentInstalled(InCallApp.getInstance().getApplicationContext())));
        // Touch dead zone needs the floating TSP value to contain "deadzone_v2". The null test
        // guards the contains call.
        mFeatureList.put(Function.SUPPORT_TOUCH_DEAD_ZONE, Boolean.valueOf(Floating.getString(Floating.COMMON_SUPPORT_TSP_STATE_MANAGER) != null && Floating.getString(Floating.COMMON_SUPPORT_TSP_STATE_MANAGER).contains("deadzone_v2")));
    }

    /**
     * For six sales codes it sets FEATURE_HKTW. With IMS on, it also turns on the incoming widget
     * and sets COMMON_VOLTE_HK from the TGY_ or ZZH_ style. The four CDMA and timing keys all
     * mirror SUPPORT_ALL_RAT from common, so they are either all true or all false.
     */
    public static void makeFeatureForHKTW() {
        Boolean commonVolteHk;
        Boolean isHktw = Boolean.valueOf("TGY".equals(salesCode) || "BRI".equals(salesCode) || "CWT".equals(salesCode) || "TWN".equals(salesCode) || "FET".equals(salesCode) || "ZZH".equals(salesCode));
        if (isHktw.booleanValue()) {
            mFeatureList.put(Operator.FEATURE_HKTW, isHktw);
            if (hasFeature("enabled")) {
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, Boolean.valueOf(true));
                if (opStyleForVolte.contains("TGY_") || opStyleForVolte.contains("ZZH_")) {
                    commonVolteHk = true;
                } else {
                    commonVolteHk = false;
                }
                mFeatureList.put(VOLTE.COMMON_VOLTE_HK, commonVolteHk);
            }
            mFeatureList.put(Network.CHN_CDMA_NETWORK_ON_ALL_RAT, Boolean.valueOf(hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(Network.CHINA_CDMA_CALL, Boolean.valueOf(hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(Time.CTC_CALL_TIME_DURATION, Boolean.valueOf(hasFeature(Network.SUPPORT_ALL_RAT)));
            mFeatureList.put(Time.CTC_CALL_TIME_DURATION_FOR_SIX_MODE, Boolean.valueOf(hasFeature(Network.SUPPORT_ALL_RAT)));
        }
    }

    /**
     * The branch runs for INU, INS, SWC and SLK, but FEATURE_INDIA and PANIC_MODE_SWA are true
     * only for INU and INS; SWC and SLK get them stored false. Inside the IMS block one of the
     * four codes has already matched, so INCOMING_CALL_WIDGET_FOR_VOLTE is always stored true
     * there.
     */
    public static void makeFeatureForIndia() {
        boolean z = true;
        Boolean isInu = Boolean.valueOf("INU".equals(salesCode));
        Boolean isIns = Boolean.valueOf("INS".equals(salesCode));
        Boolean isSwc = Boolean.valueOf("SWC".equals(salesCode));
        Boolean isSlk = Boolean.valueOf("SLK".equals(salesCode));
        if (isInu.booleanValue() || isIns.booleanValue() || isSwc.booleanValue() || isSlk.booleanValue()) {
            mFeatureList.put(Operator.FEATURE_INDIA, Boolean.valueOf(isInu.booleanValue() || isIns.booleanValue()));
            mFeatureList.put(Emergency.PANIC_MODE_SWA, Boolean.valueOf(isInu.booleanValue() || isIns.booleanValue()));
            if (hasFeature("enabled")) {
                mFeatureList.put(VOLTE.COMMON_VOLTE_IN, Boolean.valueOf(opStyleForVolte.contains("INU_") || opStyleForVolte.contains("INS_")));
                if (!isInu.booleanValue() && !isIns.booleanValue() && !isSwc.booleanValue() && !isSlk.booleanValue()) {
                    z = false;
                }
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, Boolean.valueOf(z));
                // Replaces common's voice-call VoWiFi button value. It becomes true only for INU
                // or INS with SUPPORT_VOWIFI, so SWC and SLK get false.
                if ((isInu.booleanValue() || isIns.booleanValue()) && hasFeature(Vowifi.SUPPORT_VOWIFI)) {
                    z = true;
                } else {
                    z = false;
                }
                mFeatureList.put(GUI.SHOW_VOWIFI_VOICECALL_BUTTON, Boolean.valueOf(z));
                // Same Yuva test as common's SUPPORT_POWER_PLANNING, stored under the separate
                // POWER_PLANNING_SUPPORT key. The status-bar icon then follows COMMON_VOLTE_IN,
                // stored earlier in this block.
                String yuvaConfig = SemCscFeature.getInstance().getString("CscFeature_Common_ConfigYuva");
                z = yuvaConfig.contains("powerplanning") && yuvaConfig.contains("reserve");
                mFeatureList.put(GUI.POWER_PLANNING_SUPPORT, Boolean.valueOf(z));
                mFeatureList.put(GUI.SHOW_VOWIFI_STATUSBAR_ICON, Boolean.valueOf(hasFeature(VOLTE.COMMON_VOLTE_IN)));
            }
        }
    }

    /**
     * For DCM, KDI and SBM it stores all three operator flags, so the two non-matching ones are
     * stored false rather than left absent. It also writes incoming-call, caller-ID,
     * answering-machine and sync-call keys from CSC strings.
     */
    public static void makeFeatureForJapan() {
        Boolean isDcm = Boolean.valueOf("DCM".equals(salesCode));
        Boolean isKdi = Boolean.valueOf("KDI".equals(salesCode));
        Boolean isSbm = Boolean.valueOf("SBM".equals(salesCode));
        if (isDcm.booleanValue() || isKdi.booleanValue() || isSbm.booleanValue()) {
            mFeatureList.put(Operator.FEATURE_DCM, isDcm);
            mFeatureList.put(Operator.FEATURE_KDI, isKdi);
            mFeatureList.put(Operator.FEATURE_SBM, isSbm);
            mFeatureList.put(UI.DCM_PACKAGENAME_FOR_FULLSCREEN_INCOMING_CALL, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForIncomingCall").contains("DCM")));
            mFeatureList.put(CallerInfo.SHOW_FORWARDING_NUMBER, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("forwarding_number")));
            mFeatureList.put(Time.DCM_END_CALL_TIME_BLINK_EXTENSION, isDcm);
            mFeatureList.put(Function.AUTOMATIC_ANSWERING_MACHINE, Boolean.valueOf("TRUE".equals(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_SupportAutoAnsweringMemo"))));
            mFeatureList.put(Function.SUPPORT_SYNC_CALL, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpPhoneService").contains("SYNC_CALL_KDI")));
            mFeatureList.put(Function.DCM_SDA_SUPPORT_FEATURE, isDcm);
            // DCM turns off conference, merge and hiding of the VT button, overriding the true
            // values from common.
            if (isDcm.booleanValue()) {
                mFeatureList.put(Network.SUPPORT_CONFERENCE_CALL, Boolean.valueOf(false));
                mFeatureList.put(Network.SUPPORT_MERGE_CALL, Boolean.valueOf(false));
                mFeatureList.put(GUI.HIDE_VT_BUTTON_DURING_UNSUPPORTED, Boolean.valueOf(false));
            }
            // With IMS on, the KDDI conference key comes from the group-call menu flag and is
            // copied into IMS_VOICE_CONFERENCE. The switch icon and incoming widget become true
            // only for DCM. The popup key reads the PopupMsg CSC key as a boolean.
            if (hasFeature("enabled")) {
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE_KDDI, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_EnableGroupCallMenu")));
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE, Boolean.valueOf(hasFeature(IMS.IMS_VOICE_CONFERENCE_KDDI)));
                mFeatureList.put(GUI.SHOW_SWITCH_ICON_IN_BUTTON, isDcm);
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, isDcm);
                mFeatureList.put(VOLTE.DCM_VOLTE_POPUP_MESSAGE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_ConfigOpStyleForPopupMsg")));
            }
        }
    }

    /**
     * For the SKT, KTT, LGT and open groups (three, three, three and two codes) it stores every
     * group flag, with the non-matching ones false. It then writes service, roaming, conference
     * and IMS keys, and always clears merge, RCS and RCS_BB.
     */
    public static void makeFeatureForKor() {
        boolean isKorea;
        boolean displayUhdVoiceIcon = true;
        Boolean isSkt = Boolean.valueOf("SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode));
        Boolean isKtt = Boolean.valueOf("KTT".equals(salesCode) || "KTC".equals(salesCode) || "KTO".equals(salesCode));
        Boolean isLgt = Boolean.valueOf("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode));
        Boolean isKorOpen = Boolean.valueOf("ANY".equals(salesCode) || "KOO".equals(salesCode));
        if (isSkt.booleanValue() || isKtt.booleanValue() || isLgt.booleanValue() || isKorOpen.booleanValue()) {
            isKorea = true;
        } else {
            isKorea = false;
        }
        if (isKorea) {
            mFeatureList.put(Operator.FEATURE_KOR, Boolean.valueOf(isKorea));
            mFeatureList.put(Operator.FEATURE_SKT, isSkt);
            mFeatureList.put(Operator.FEATURE_KTT, isKtt);
            mFeatureList.put(Operator.FEATURE_LGT, isLgt);
            mFeatureList.put(Operator.FEATURE_KOR_OPEN, isKorOpen);
            mFeatureList.put(Function.SUPPORT_TPHONE, Boolean.valueOf("tphone".equalsIgnoreCase(SemCscFeature.getInstance().getString("CscFeature_Setting_ConfigOperatorCallService")) && (hasPackage("com.skt.prod.phone") || hasPackage("com.skt.prod.dialer"))));
            mFeatureList.put(Function.SUPPORT_TGROUPON, Boolean.valueOf(hasPackage("com.skt.tgroupon")));
            mFeatureList.put(Function.SUPPORT_TWOPHONE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportTwoPhoneService")));
            mFeatureList.put(Function.SUPPORT_UWA, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportUwaApp")));
            mFeatureList.put(Function.LOST_PHONE_LOCK, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForFindMobile").contains("LOST_PHONE_LOCK_LGU")));
            mFeatureList.put(Function.SUPPORT_KTLTEPREFERRED, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_COMMON_SupportLTEPreferred")));
            mFeatureList.put(Roaming.ROAMING_AUTO_DIAL, Boolean.valueOf(isSkt.booleanValue() || isKtt.booleanValue() || isLgt.booleanValue()));
            if (hasFeature("enabled")) {
                mFeatureList.put(IMS.IMS_CALL_MESSAGE, Boolean.valueOf(true));
                mFeatureList.put(VOLTE.COMMON_VOLTE_KOR, Boolean.valueOf(opStyleForVolte.contains("KOR_")));
            }
            // COMMON_VOLTE_KOR is written only inside the IMS test above. When IMS is off the key
            // is absent, so this block is skipped.
            if (hasFeature(VOLTE.COMMON_VOLTE_KOR)) {
                mFeatureList.put(VOLTE.DISABLE_ADD_CALL, Boolean.valueOf(true));
                mFeatureList.put(VOLTE.SUPPORT_VOLTE_ROAMING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_IMS_SupportVolteDuringRoaming")));
                mFeatureList.put(GUI.SHOW_SWITCH_ICON_ON_CALLCARD, Boolean.valueOf(true));
                // SHOW_SWITCH_ICON_ON_CALLCARD was set true on the previous line, so XOR with true
                // stores false: in this branch the switch icon appears on the call card and not in
                // the button.
                mFeatureList.put(GUI.SHOW_SWITCH_ICON_IN_BUTTON, Boolean.valueOf(hasFeature(GUI.SHOW_SWITCH_ICON_ON_CALLCARD) ^ true));
            }
            mFeatureList.put(IMS.IMS_PS_BARRING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportImsPsBarring")));
            mFeatureList.put(IMS.IMS_VOICE_CONFERENCE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_EnableGroupCallMenu")));
            mFeatureList.put(IMS.IMS_SUPPORT_PHOTO_RING, Boolean.valueOf(isLgt.booleanValue()));
            mFeatureList.put(IMS.IMS_SUPPORT_MULTIMEDIA_CALLER_ID, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportMCID")));
            // Conference is turned off only for the SKT and KTT groups, while merge is turned off
            // for every code in this branch, LGT and the open group included.
            if (isSkt.booleanValue() || isKtt.booleanValue()) {
                mFeatureList.put(Network.SUPPORT_CONFERENCE_CALL, Boolean.valueOf(false));
            }
            mFeatureList.put(Network.SUPPORT_MERGE_CALL, Boolean.valueOf(false));
            mFeatureList.put(Setting.BLOCK_DATA_DURING_CALL, Boolean.valueOf(isSkt.booleanValue()));
            mFeatureList.put(Setting.HD_VOICE_NETWORK_PREFER, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_EnableHDVoiceDuring3GConnection")));
            // True only for the open group when neither email package is installed. SINGLE_LTE
            // reads this key further down, so this put must stay above it.
            mFeatureList.put(UI.GOVERNMENT_REQUEST_PROJECT, Boolean.valueOf(hasFeature(Operator.FEATURE_KOR_OPEN) && !hasPackage("com.android.email") && !hasPackage("com.google.android.gm")));
            mFeatureList.put(UI.CLEAR_DIALPAD_DIGITS, Boolean.valueOf(opStyleForVolte.contains("KOR_")));
            mFeatureList.put(UI.EMERGENCY_FIND_LOST_PHONE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForFindMobile").contains("TRUE")));
            mFeatureList.put(UI.SUPPORT_NSRI_SECURE, Boolean.valueOf(isSkt.booleanValue() || isKtt.booleanValue()));
            // displayUhdVoiceIcon starts true, so the UHD icon is on only when IMS is enabled and
            // the HD style contains LGU_UHD.
            if (!hasFeature("enabled") || !opStyleForHDicon.contains("LGU_UHD")) {
                displayUhdVoiceIcon = false;
            }
            mFeatureList.put(GUI.DISPLAY_UHD_VOICE_ICON, Boolean.valueOf(displayUhdVoiceIcon));
            mFeatureList.put(CallerInfo.CNAP_SUPPLEMENTARY_SERVICE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigCnap").contains("_CNAP")));
            // CDNIP is true only for the SKT group. The boxed isSkt is unboxed for valueOf.
            mFeatureList.put(CallerInfo.CDNIP_SUPPLEMENTARY_SERVICE, Boolean.valueOf(isSkt));
            mFeatureList.put(Function.OTA_MODE_DISABLE_EXPAND, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableNotiBarExpandDuringOta")));
            mFeatureList.put(Function.SMART_AUTO_ANSWERING, Boolean.valueOf(isKtt.booleanValue() || isLgt.booleanValue()));
            mFeatureList.put(VOLTE.SINGLE_LTE, Boolean.valueOf(hasFeature(UI.GOVERNMENT_REQUEST_PROJECT) || SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportSingleLTE")));
            mFeatureList.put(IMS.IMS_RCS, Boolean.valueOf(false));
            mFeatureList.put(IMS.IMS_RCS_BB, Boolean.valueOf(false));
        }
    }

    /**
     * Selected by the country ISO property, not by salesCode, so it can add to whatever a
     * sales-code builder wrote earlier. The operator-name and HD flags still test op-style
     * strings.
     */
    public static void makeFeatureForLatin() {
        boolean displayUfnHdVoiceIcon;
        boolean waitingCallOptionInvisible = true;
        String countryIso = SemSystemProperties.get("ro.csc.countryiso_code");
        if (Boolean.valueOf("BR".equals(countryIso) || "MX".equals(countryIso) || "AR".equals(countryIso) || "UY".equals(countryIso) || "CO".equals(countryIso) || "CL".equals(countryIso) || "PE".equals(countryIso) || "VE".equals(countryIso) || "PY".equals(countryIso) || "GT".equals(countryIso) || "SV".equals(countryIso) || "HN".equals(countryIso) || "NI".equals(countryIso) || "PA".equals(countryIso) || "EC".equals(countryIso) || "PR".equals(countryIso) || "DO".equals(countryIso) || "JM".equals(countryIso) || "CR".equals(countryIso) || "TT".equals(countryIso) || "BO".equals(countryIso) || "DM".equals(countryIso) || "CU".equals(countryIso) || "M4".equals(countryIso) || "BS".equals(countryIso)).booleanValue()) {
            mFeatureList.put(Function.ENABLE_LTN_CALLERID_MATCHING, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Contact_EnableDynCallerIdMatchingDigitWithAutoSim")));
            mFeatureList.put(CallerInfo.LTN_SDNNAME_DISPLAY, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_EnableDisplaySdnNameDuringCall")));
            mFeatureList.put(CallerInfo.FDN_CONTACT_SEARCH, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SearchIncludingFdn")));
            // Example: "end" gives END true, HOLD false and INVISIBLE true. An unset or other
            // value gives all three false. The comparison is exact and case-sensitive.
            mFeatureList.put(Function.WAITING_CALLOPTION_END, Boolean.valueOf("end".equals(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_OptionConfigForCallWaiting"))));
            mFeatureList.put(Function.WAITING_CALLOPTION_HOLD, Boolean.valueOf("hold".equals(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_OptionConfigForCallWaiting"))));
            if (!(hasFeature(Function.WAITING_CALLOPTION_END) || hasFeature(Function.WAITING_CALLOPTION_HOLD))) {
                waitingCallOptionInvisible = false;
            }
            mFeatureList.put(Function.WAITING_CALLOPTION_INVISIBLE, Boolean.valueOf(waitingCallOptionInvisible));
            if (opStyleForHDicon.contains("UFN_HD")) {
                displayUfnHdVoiceIcon = true;
            } else {
                displayUfnHdVoiceIcon = false;
            }
            mFeatureList.put(GUI.DISPLAY_UFN_HD_VOICE_ICON, Boolean.valueOf(displayUfnHdVoiceIcon));
            mFeatureList.put(Function.ENABLE_OPERATOR_NAME, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("OPERATOR_NAME")));
            // Carrier matching needs both FEATURE_MULTISIM from common and more than one phone
            // reported by InCallUtilsMultiSIM.
            if (hasFeature(MultiSIM.FEATURE_MULTISIM) && InCallUtilsMultiSIM.getPhoneCount() > 1) {
                mFeatureList.put(MultiSIM.FEATURE_MULTISIM_CARRIER_MATCH, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_EnableCarrierMatchingForMultiSimDev")));
            }
            mFeatureList.put(Operator.FEATURE_TFG, Boolean.valueOf("TFG".equals(salesCode)));
            // Reads DISPLAY_HD_ICON with get rather than hasFeature, so it needs
            // makeFeatureForCommon to have stored that key first. The value can only change here
            // from false to true, when the HD style contains "IUS_CSHD".
            mFeatureList.put(GUI.DISPLAY_HD_ICON, Boolean.valueOf(mFeatureList.get(GUI.DISPLAY_HD_ICON).booleanValue() || opStyleForHDicon.contains("IUS_CSHD")));
        }
    }

    /**
     * Keyed on the product name: exact xcover3veltexx or one of five prefixes. It runs last, so
     * its false values override every earlier builder for those devices. The prefix-number delay
     * is true only for the exact xcover name.
     */
    public static void makeFeatureForMassProject() {
        Boolean isMassProject = Boolean.valueOf("xcover3veltexx".equals(buildcarrier) || buildcarrier.startsWith("j1xlte") || buildcarrier.startsWith("j1xqlte") || buildcarrier.startsWith("j3xlte") || buildcarrier.startsWith("j3y17lte") || buildcarrier.startsWith("j3y17qlte"));
        if (isMassProject.booleanValue()) {
            mFeatureList.put(UI.DELAY_DISPLAY_SCREEN_WITH_PREFIX_NUMBER, Boolean.valueOf("xcover3veltexx".equals(buildcarrier)));
            mFeatureList.put(UI.SUPPORT_MOBILE_KEYBOARD, Boolean.valueOf(false));
            mFeatureList.put(IMS.IMS_CALLPLUS, Boolean.valueOf(false));
            mFeatureList.put(IMS.IMS_SUPPORT_MULTIMEDIA_CALLER_ID, Boolean.valueOf(false));
            mFeatureList.put(Function.INFLATE_FRAGMENTS_IMMEDIATELY, Boolean.valueOf(true));
        }
    }

    /**
     * Runs right after common, so its LOCK_SCREEN_DURING_CALL value replaces common's
     * proximity-only value. On non-tablets nothing is written and both tablet keys stay absent.
     */
    public static void makeFeatureForTablet() {
        boolean noReceiverOrProximitySensor = true;
        if (isTablet()) {
            mFeatureList.put(HW.TABLET_DEVICE, Boolean.valueOf(true));
            mFeatureList.put(UI.TABLET_FULLSCREEN_MODE, Boolean.valueOf(true));
            // The receiver check comes from AudioUtils. The key is stored before the lock-screen
            // test below, which reads it through hasFeature.
            mFeatureList.put(HW.NO_RECEIVER_IN_CALL, Boolean.valueOf(!AudioUtils.hasReceiver()));
            if (!(hasFeature(HW.NO_RECEIVER_IN_CALL) || hasProximitySensor())) {
                noReceiverOrProximitySensor = false;
            }
            // noReceiverOrProximitySensor ^ true is its negation. The lock screen is on only when
            // the tablet has a receiver and no proximity sensor. This overwrites the
            // proximity-only value from makeFeatureForCommon.
            mFeatureList.put(UI.LOCK_SCREEN_DURING_CALL, Boolean.valueOf(noReceiverOrProximitySensor ^ true));
        }
    }

    /**
     * Builds the US group from the sales code. valueOf17 ORs USC, MTR, ACG, CRI, the four TF
     * codes, CSP, LRA, CCT and CHA. valueOf20 adds the SPR family and VZW to that, valueOf21 holds
     * ATT/AIO, TMB/TMK and XAR, and isUsa is the OR of valueOf20 and valueOf21.
     */
    public static void makeFeatureForUsa() {
        Boolean isSprint = Boolean.valueOf("XAS".equals(salesCode) || "SPR".equals(salesCode));
        Boolean isVzw = Boolean.valueOf("VZW".equals(salesCode));
        Boolean isVmu = Boolean.valueOf("VMU".equals(salesCode));
        Boolean isBst = Boolean.valueOf("BST".equals(salesCode));
        Boolean isVmuOrBst = Boolean.valueOf(isVmu.booleanValue() || isBst.booleanValue());
        // isSprFamily covers XAS, SPR, VMU and BST. It drives FEATURE_SPR and the
        // abbreviated dialing switch. VMU and BST also each select their own table.
        Boolean isSprFamily = Boolean.valueOf(isSprint.booleanValue() || isVmuOrBst.booleanValue());
        Boolean isUsc = Boolean.valueOf("USC".equals(salesCode));
        Boolean isMtr = Boolean.valueOf("MTR".equals(salesCode));
        Boolean isAcg = Boolean.valueOf("ACG".equals(salesCode));
        Boolean isXar = Boolean.valueOf("XAR".equals(salesCode));
        Boolean isCri = Boolean.valueOf("CRI".equals(salesCode));
        Boolean isTf = Boolean.valueOf("TFN".equals(salesCode) || "TFA".equals(salesCode) || "TFO".equals(salesCode) || "TFV".equals(salesCode));
        Boolean isCsp = Boolean.valueOf("CSP".equals(salesCode));
        Boolean isLra = Boolean.valueOf("LRA".equals(salesCode));
        Boolean isCct = Boolean.valueOf("CCT".equals(salesCode));
        Boolean isCha = Boolean.valueOf("CHA".equals(salesCode));
        Boolean valueOf17 = Boolean.valueOf(isUsc.booleanValue() || isMtr.booleanValue() || isAcg.booleanValue() || isCri.booleanValue() || isTf.booleanValue() || isCsp.booleanValue() || isLra.booleanValue() || isCct.booleanValue() || isCha.booleanValue());
        Boolean isAtt = Boolean.valueOf("ATT".equals(salesCode) || "AIO".equals(salesCode));
        Boolean isTmo = Boolean.valueOf("TMB".equals(salesCode) || "TMK".equals(salesCode));
        Boolean valueOf20 = Boolean.valueOf(isSprFamily.booleanValue() || isVzw.booleanValue() || valueOf17.booleanValue());
        Boolean valueOf21 = Boolean.valueOf(isAtt.booleanValue() || isTmo.booleanValue() || isXar.booleanValue());
        Boolean isUsa = Boolean.valueOf(valueOf20.booleanValue() || valueOf21.booleanValue());
        if (isUsa.booleanValue()) {
            // isUsa is always true inside this block.
            mFeatureList.put(Operator.FEATURE_USA, isUsa);
            mFeatureList.put(Time.SAMSUNG_SCREEN_TIMEOUT_INCALL, Boolean.valueOf(true));
            mFeatureList.put(GUI.POPUP_CALL_SERVICE_HAS_ICON, Boolean.valueOf(false));
            mFeatureList.put(CallerInfo.ECID_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId").contains("ECID")));
            mFeatureList.put(CallerInfo.CALLPROTECT_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportCallProtect")));
            // Phase II needs the CSC integer to be exactly 1. Any other value, 2 included, stores
            // false.
            mFeatureList.put(CallerInfo.CALLPROTECT_ENABLE_PHASEII, Boolean.valueOf(SemCscFeature.getInstance().getInt("CscFeature_VoiceCall_ConfigPhase") == 1));
            mFeatureList.put(CallerInfo.GALVANOR_NAMEID_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor")));
            mFeatureList.put(UI.USA_CDMA_EMERGENCY_CONCEPT, Boolean.valueOf("ENABLE".equals(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForEmergencyCdma"))));
            mFeatureList.put(Network.USA_CDMA_SMC_FAC_REQ, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForFactoryTest").contains("UsaCdma")));
            String mdmnType = SemCscFeature.getInstance().getString("CscFeature_IMS_ConfigMdmnType");
            // Both tests lower-case the string first, so "JanskyPhase2" matches "jansky" and
            // "janskyphase2". With TMB that gives both TMO keys true, while with VZW both are
            // false because the first key needs isTmo and the second needs the first.
            boolean jansky = !TextUtils.isEmpty(mdmnType) && mdmnType.toLowerCase().contains("jansky");
            boolean janskyPhase2 = !TextUtils.isEmpty(mdmnType) && mdmnType.toLowerCase().contains("janskyphase2");
            mFeatureList.put(UI.JANSKY_INFO_FOR_TMO, Boolean.valueOf(jansky && isTmo.booleanValue()));
            mFeatureList.put(UI.JANSKY_PHASE2_INFO_FOR_TMO, Boolean.valueOf(hasFeature(UI.JANSKY_INFO_FOR_TMO) && janskyPhase2));
            mFeatureList.put(Function.TMO_ECHOLOCATE_LOGGER, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportEchoLocate")));
            mFeatureList.put(Function.TMO_ECHOLOCATE_LOGGER_SETTING, Boolean.valueOf(false));
            mFeatureList.put(Network.GLOBAL_NETWORK_CDMA_GSM_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigGlobalNetwork").contains("Global")));
            mFeatureList.put(Emergency.DISABLE_ADD_CALL_MUTE_HOLD_DURING_EMERGENCY_CALL, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForEmergencyDialCall").contains("DisableMuteHold")));
            mFeatureList.put(Operator.FEATURE_SPR, isSprFamily);
            mFeatureList.put(Roaming.ROAMING_ENHANCEMENT, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForRoaming").contains("roamingenhancement")));
            mFeatureList.put(UI.SPR_DISPLAY_HD_ICON, Boolean.valueOf(opStyleForHDicon.contains("SPR_HD")));
            mFeatureList.put(UI.NOT_SUPPORT_EXTRA_VIEW_PAGE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_DisableExtraViewPage")));
            mFeatureList.put(Function.CSC_CHAMELEON_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_Common_UseChameleon")));
            // Example: BST turns on abbreviated dialing and the BOOST table, and SPRINT and VIRGIN
            // are stored false. A non-SPR code gets dialing only if the chameleon flag is set,
            // with all three tables false.
            mFeatureList.put(Function.ABBREVIATED_DIALING_CODES_ENABLE, Boolean.valueOf(isSprFamily.booleanValue() || hasFeature(Function.CSC_CHAMELEON_ENABLE)));
            mFeatureList.put(Function.ABBREVIATED_DIALING_CODES_TABLE_SPRINT, isSprint);
            mFeatureList.put(Function.ABBREVIATED_DIALING_CODES_TABLE_VIRGIN, isVmu);
            mFeatureList.put(Function.ABBREVIATED_DIALING_CODES_TABLE_BOOST, isBst);
            mFeatureList.put(Operator.FEATURE_USC, isUsc);
            mFeatureList.put(Function.ASSISTED_DIALING_ENABLE, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportAssistDialing")));
            mFeatureList.put(Function.MULTIEND_POINT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportMultiendPoint")));
            mFeatureList.put(Operator.FEATURE_VZW, isVzw);
            mFeatureList.put(Operator.FEATURE_ATT, isAtt);
            mFeatureList.put(Operator.FEATURE_TMO, isTmo);
            mFeatureList.put(IMS.IMS_SUPPORT_RTT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportRTT")));
            if (hasFeature("enabled")) {
                String opStyleForMvno = SemCscFeature.getInstance().getString("CscFeature_VoiceCall_ConfigOpStyleForMvno");
                // VZW, ATT and TMO UI keys accept a token from either the VoLTE style or the MVNO
                // style. The USC, MPCS and US keys look only at the VoLTE style.
                mFeatureList.put(VOLTE.VZW_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("VZW_") || opStyleForMvno.contains("VZW_")));
                mFeatureList.put(VOLTE.VZW_VOLTE_UI_CONF, Boolean.valueOf(hasFeature(VOLTE.VZW_VOLTE_UI)));
                mFeatureList.put(VOLTE.USC_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("USC_")));
                mFeatureList.put(VOLTE.ATT_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("ATT_") || opStyleForMvno.contains("ATT_")));
                mFeatureList.put(VOLTE.TMO_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("TMB_") || opStyleForVolte.contains("TMK_") || opStyleForVolte.contains("XAR_") || opStyleForMvno.contains("TMO_")));
                mFeatureList.put(VOLTE.MPCS_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("MTR_")));
                mFeatureList.put(VOLTE.US_VOLTE_UI, Boolean.valueOf(opStyleForVolte.contains("USA_")));
                // Aggregates ATT, TMO and MPCS UI keys stored just above, so it has to follow
                // them. The Canada builder writes the same key from its own style.
                mFeatureList.put(VOLTE.USA_GSM_VOLTE_UI, Boolean.valueOf(hasFeature(VOLTE.ATT_VOLTE_UI) || hasFeature(VOLTE.TMO_VOLTE_UI) || hasFeature(VOLTE.MPCS_VOLTE_UI)));
                mFeatureList.put(VOLTE.INCOMING_CALL_WIDGET_FOR_VOLTE, Boolean.valueOf(hasFeature(VOLTE.US_VOLTE_UI)));
                mFeatureList.put(VOLTE.CALL_DETAILS_FOR_HD_ICON, Boolean.valueOf(opStyleForHDicon.contains("VZW_HD") || opStyleForMvno.contains("VZW_")));
                mFeatureList.put(VOLTE.US_SHOW_ON_HOLD, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportHoldUiForVolte")));
                mFeatureList.put(VOLTE.VIDEO_CONNECTED_AS_VOICE, Boolean.valueOf(hasFeature(VOLTE.ATT_VOLTE_UI) || hasFeature(VOLTE.TMO_VOLTE_UI)));
                mFeatureList.put(GUI.ENABLE_CONFERENCE_INFO_BANNER, Boolean.valueOf(hasFeature(VOLTE.VZW_VOLTE_UI)));
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE_VZW, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_EnableGroupCallMenu")));
                mFeatureList.put(IMS.IMS_VOICE_CONFERENCE, Boolean.valueOf(hasFeature(IMS.IMS_VOICE_CONFERENCE_VZW)));
                mFeatureList.put(Function.IMS_ONLY_CONF_INITIATOR_CAN_MERGE, Boolean.valueOf(hasFeature(IMS.IMS_VOICE_CONFERENCE_VZW)));
                mFeatureList.put(GUI.SUPPORT_SPR_SVD, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_Contact_ConfigImsOpStyle").contains("SVD")));
                // Example: SPR with IMS on, no SSKU autoconfig, no SVD token and SUPPORT_VOWIFI
                // gives true. XAS with the same settings also gives true, since isSprint covers
                // XAS, but VMU and BST never do.
                mFeatureList.put(Vowifi.SPR_VOWIFI_UI, Boolean.valueOf(isSprint.booleanValue() && !hasFeature(Function.AUTOCONFIG_SIMBASED_SSKU) && !hasFeature(GUI.SUPPORT_SPR_SVD) && (SemCscFeature.getInstance().getBoolean("CscFeature_Common_Sprint_Vowifi") || hasFeature(Vowifi.SUPPORT_VOWIFI))));
                // For Sprint codes without the VoWiFi UI, the end-call button is cleared. The
                // incoming-call button is cleared for every US code with IMS on.
                if (isSprint.booleanValue() && !hasFeature(Vowifi.SPR_VOWIFI_UI)) {
                    mFeatureList.put(GUI.SHOW_VOWIFI_ENDCALL_BUTTON, Boolean.valueOf(false));
                }
                mFeatureList.put(GUI.SHOW_VOWIFI_INCOMINGCALL_BUTTON, Boolean.valueOf(false));
                // Reads the value stored by common, or by an earlier builder, and clears it when
                // ATT VoLTE UI is on. It can only turn true into false here.
                mFeatureList.put(IMS.IMS_CAPABILITY_CHECK_ON_CALL_END, Boolean.valueOf(hasFeature(IMS.IMS_CAPABILITY_CHECK_ON_CALL_END) && !hasFeature(VOLTE.ATT_VOLTE_UI)));
            }
            // RCS is always off for US codes, while RCS_BB is recomputed from the same
            // PARTIAL_BRANDED token that common used. With IMS off, USA_GSM_VOLTE_UI is absent, so
            // the switch-icon flag stores false.
            mFeatureList.put(IMS.IMS_RCS, Boolean.valueOf(false));
            mFeatureList.put(IMS.IMS_RCS_BB, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures").contains("PARTIAL_BRANDED")));
            mFeatureList.put(GUI.SHOW_SWITCH_ICON_IN_BUTTON, Boolean.valueOf(hasFeature(VOLTE.USA_GSM_VOLTE_UI)));
            mFeatureList.put(GUI.SUPPORT_IMS_CONFERENCE_SPLIT, Boolean.valueOf(SemCscFeature.getInstance().getBoolean("CscFeature_VoiceCall_SupportImsConfSplit")));
            mFeatureList.put(UI.SUPPORT_SOFTPHONE, Boolean.valueOf(false));
        }
    }

    /**
     * SUPPORT and RCVONLY are written for every device. DISABLE_RECORD_BUTTON is written only when
     * CSVT is supported and the privacy policy contains "record". Otherwise it stays absent and
     * reads false.
     */
    public static void makeFeatureForVT() {
        boolean isSupportCSVT = isSupportCSVT();
        mFeatureList.put(CSVT.SUPPORT, Boolean.valueOf(isSupportCSVT));
        mFeatureList.put(CSVT.RCVONLY, Boolean.valueOf(isRCVOnlyCSVT()));
        if (isSupportCSVT) {
            mFeatureList.put(CSVT.DISABLE_RECORD_BUTTON, Boolean.valueOf(SemCscFeature.getInstance().getString("CscFeature_VT_ConfigPrivacyPolicy").contains("record")));
        }
    }

    /**
     * Adds or overwrites one key outside makeFeature. A later makeFeature call replaces it if any
     * builder writes the same key. ConcurrentHashMap rejects a null key or value with
     * NullPointerException.
     */
    public static void putFeature(String key, Boolean bool) {
        mFeatureList.put(key, bool);
    }
}
