/*
 * Holds the string keys, action names, type values, job ids and permission lists that the
 * easy-signup code shares, so that whoever writes an intent or bundle and whoever reads it use
 * exactly the same text. Nothing here runs: every member is a public static final field. The
 * String and int fields are compile-time constants that javac copies into each class using them,
 * so a changed value takes effect only in classes rebuilt against it. Values compare as exact,
 * case-sensitive strings, so keys that differ only in case or prefix are different keys.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.Manifest;

/**
 * A holder of constants with no instance state; reading any member needs no instance.
 */
public class Constant {

    public static final String EXTRA_CB_HANDLER                  = "extra_cb_handler";
    /**
     * EXTRA_MSG is "msg" while EXTRA_MESSAGE is "message", so these are separate keys and a value
     * written under one is not found under the other.
     */
    public static final String EXTRA_MSG                         = "msg";

    /**
     * A field's name need not match its text: EXTRA_GUID is "extra_guid" while KEY_GUID below is
     * plain "guid", so the two address different entries.
     */
    public static final String EXTRA_GUID                        = "extra_guid";
    /**
     * Same text as AUTH_MT_COUNTRY_CODE, so writing both into one Intent or Bundle leaves only the
     * later value.
     */
    public static final String EXTRA_COUNTRY_CODE                = "country_code";
    public static final String EXTRA_NATIONAL_PHONE_NUMBER       = "national_phone_number";
    public static final String EXTRA_APP_ID                      = "app_id";
    public static final String EXTRA_APP_VERSION                 = "app_version";
    public static final String EXTRA_APP_PACKAGE                 = "app_package";
    public static final String EXTRA_SDK_VERSION                 = "sdk_version";
    public static final String EXTRA_DEVICE_ID                   = "device_id";
    public static final String EXTRA_SERVICE_ID                  = "service_id";
    public static final String EXTRA_SERVICE_ID_LIST             = "service_id_list";
    /**
     * EXTRA_DUID is "duid" and KEY_DUID is "Duid"; bundle lookups are case-sensitive, so a value
     * stored under one is not returned for the other.
     */
    public static final String EXTRA_DUID                        = "duid";
    public static final String EXTRA_ENC_IMEI                    = "enc_imei";
    public static final String EXTRA_LANGUAGE                    = "language";
    public static final String EXTRA_TOKEN                       = "token";
    /**
     * EasySignUp.checkAppUpdated puts the current IMSI under this key in the Intent it passes to
     * UpdateTransaction.
     */
    public static final String EXTRA_IMSI                        = "imsi";
    /**
     * Despite the EXTRA_ prefix its text is "key_msisdn", whereas KEY_MSISDN is plain "msisdn";
     * the two are not interchangeable.
     */
    public static final String EXTRA_MSISDN                      = "key_msisdn";
    public static final String EXTRA_AUTH_TYPE                   = "extra_auth_type";
    public static final String EXTRA_MO_NUMBER                   = "extra_mo_number";
    public static final String EXTRA_RESULT                      = "extra_result";
    public static final String EXTRA_DEST_STATE                  = "extra_dest_state";
    public static final String EXTRA_ERROR_CODE                  = "extra_error_code";

    /**
     * Four token keys differ in text: "extra_token" here, "token" for EXTRA_TOKEN, "accessToken"
     * for EXTRA_ACCESS_TOKEN and "Access-token" for KEY_ACCESS_TOKEN; reading with the wrong one
     * returns no value.
     */
    public static final String EXTRA_AUTH_TOKEN                  = "extra_token";
    public static final String EXTRA_IMSI_LIST                   = "imsi_list";
    public static final String EXTRA_IS_ANONYMOUS                 = "is_anonymous";


    public static final String EXTRA_AUTO_HANDLER                = "auto_mo_handler";

    /**
     * Method names are upper case, and an equals check matches only this exact case.
     */
    public static final String AUTH_METHOD_ACS                   = "ACS";
    public static final String AUTH_METHOD_SMS                   = "SMS";


    public static final String EXTRA_ACCESS_TOKEN                = "accessToken";

    public static final String EXTRA_AUTH_METHODS                = "extra_auth_methods";
    public static final String EXTRA_MNC_APPS                    = "mnc_samsung_apps_api";
    public static final String EXTRA_MCC_APPS                    = "mcc_samsung_apps_api";
    public static final String EXTRA_CSC_APPS                    = "csc_samsung_apps_api";
    public static final String EXTRA_PD_APPS                     = "pd_samsung_apps_api";
    public static final String EXTRA_MESSAGE                     = "message";
    public static final String EXTRA_CC                          = "cc";

    public static final String EXTRA_MO_PREFIX                   = "extra_mo_prefix";
    public static final String EXTRA_SA_DUID                     = "extra_sa_duid";
    public static final String EXTRA_REQUESTED_MSISDN            = "extra_requested_msisdn";
    public static final String EXTRA_REQUESTED_AUTH_TYPE             = "extra_requested_auth_type";
    public static final String EXTRA_ACS_CODE                    = "acs_code";

    // prefix of Result
    public static final String EXTRA_JOIN_RESULT                 = "extra_join_result";
    public static final String EXTRA_LOGIN_RESULT                = "extra_login_result";
    public static final String EXTRA_DEAUTH_RESULT               = "extra_deauth_result";
    public static final String EXTRA_SPP_REG_ID                  = "extra_logout_result";

    public static final String EXTRA_AUTH_RESULT                 = "extra_auth_result";
    public static final String EXTRA_CHECK_AUTH_TYPE_ONLY        = "extra_check_auth_type_only";

    public static final String EXTRA_JOIN_TYPE                   = "extra_join_type";

    public static final String EXTRA_DISCLAIMER_AGREED           = "disclaimer_agreed";
    public static final String EXTRA_REG_DISCLAIMER_AGREED       = "extra_reg_disclaimer_agreed";
    public static final String EXTRA_FROM_SETTING_DEFAULT_SMS    = "from_setting_default_sms";
    public static final String EXTRA_SETTING_ACCESS_AGENT        = "extra_setting_access_agent";
    public static final String KEY_GEN_DUID                      = "gen_duid_yn";


    // Device Informations ======================
    public static final String KEY_MODEL_NUMBER = "mn";

    public static final String EXTRA_AGREE_MARKETING             = "agreeMarketing";
    public static final String EXTRA_MCC                         = "mcc";
    public static final String EXTRA_ENTRY_PATH                  = "AuthRequestFrom";


    public static final String EXTRA_SERVICE_ON_RESULT           = "extra_service_on_result";
    public static final String EXTRA_SERVICE_OFF_RESULT          = "extra_service_off_result";

    /**
     * Entry-point values are mostly camel case, but "EULA" is upper case, and "message" and
     * "recovery" also appear as EXTRA_MESSAGE and IS_AUTH_TYPE_RECOVERY, so a bare value does not
     * by itself show which constant produced it.
     */
    public static final String ENTER_FROM_UNKNOWN                = "unknown";
    public static final String ENTER_FROM_SETTING                = "setting";
    public static final String ENTER_FROM_SHAREVIA               = "shareVia";
    public static final String ENTER_FROM_NOTIFICATION           = "notification";
    public static final String ENTER_FROM_BACKGROUND             = "background";
    public static final String ENTER_FROM_EULA                   = "EULA";
    public static final String ENTER_FROM_MESSAGES               = "message";
    public static final String ENTER_FROM_MULTISIM               = "multiSim";
    public static final String ENTER_FROM_SA                     = "samsungAccount";
    public static final String ENTER_FROM_RECOVERY               = "recovery";
    public static final String ENTER_FROM_CONTACTS               = "contact";
    public static final String KEY_AUTH_DEVICE                   = "auth_device";



    //Action ====================================

    public static final String ACTION_GET_POLICY                 = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_GET_POLICY";
    /**
     * The first three actions carry the SDK package's own prefix, while those from
     * ACTION_VERIFY_MSISDN on carry a different prefix, so any filter or comparison must use each
     * full string exactly as written.
     */
    public static final String ACTION_AUTO_MO_AUTH               = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_AUTO_MO_AUTH";
    public static final String ACTION_HEART_BEAT                 = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT";

    public static final String ACTION_VERIFY_MSISDN              = "com.samsung.android.coreapps.easysignup.ACTION_VERIFY_MSISDN";
    
    public static final String ACTION_JOIN                       = "com.samsung.android.coreapps.easysignup.ACTION_JOIN";
    public static final String ACTION_LOGIN                      = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN";
    public static final String ACTION_INVITE                     = "com.samsung.android.coreapps.easysignup.ACTION_INVITE";
    public static final String ACTION_SERVICE_ON                 = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON";
    public static final String ACTION_SERVICE_OFF                = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF";
    public static final String ACTION_IS_AUTH                    = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH";
    public static final String ACTION_IS_2FA_REQ                 = "com.samsung.android.coreapps.easysignup.ACTION_IS_2FA_REQ";
    public static final String ACTION_STOP_REQ                   = "com.samsung.android.coreapps.easysignup.ACTION_STOP_REQ";
    public static final String ACTION_2FA_AUTH_REQ               = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ";
    public static final String ACTION_2FA_AUTH_REQ_PUSH          = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH";
    public static final String ACTION_2FA_AUTH_RESULT            = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_RESULT";
    public static final String ACTION_JOIN_RESULT                = "com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT";
    public static final String ACTION_LOGIN_RESULT               = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
    public static final String ACTION_DEAUTH_RESULT              = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public static final String ACTION_AUTH_RESULT                = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";
    public static final String ACTION_ACCOUNT_RESTORE_RESULT     = "com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT";
    public static final String ACTION_IS_AUTH_RESULT             = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH_RESULT";
    public static final String ACTION_REQ_SERVICE_ON             = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON";
    public static final String ACTION_REQ_SERVICE_OFF            = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF";
    public static final String ACTION_REQ_AUTH                   = "com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH";
    public static final String ACTION_REQ_HEARTBEAT              = "com.samsung.android.coreapps.easysignup.ACTION_REQ_HEARTBEAT";
    public static final String ACTION_SERVICE_ON_RESULT          = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
    public static final String ACTION_SERVICE_OFF_RESULT         = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";
    public static final String ACTION_ACCESS_SETTING             = "com.samsung.android.coreapps.easysignup.ACTION_ACCESS_SETTING";
    public static final String ACTION_SPP_REG_DONE               = "com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE";
    public static final String ACTION_POLICY_CHANGED             = "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED";
    public static final String ACTION_SDK_SERVICE_ON             = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON";
    public static final String ACTION_SDK_SERVICE_OFF            = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF";

    public static final String ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY = "com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY";
    public static final String ACTION_SDK_DEVICE_NOT_AUTHENTICATED = "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEVICE_NOT_AUTHENTICATED";
    public static final String ACTION_SDK_DEREGISTER_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT";


    public static final String ACTION_EXPIRE_TOKEN               = "com.samsung.android.coreapps.easysignup.ACTION_EXPIRE_TOKEN";

    public static final String KEY_ACCESS_TOKEN                  = "Access-token";
    /**
     * KEY_AUTH_TYPE "auth_type", EXTRA_AUTH_TYPE "extra_auth_type", EXTRA_REQUESTED_AUTH_TYPE
     * "extra_requested_auth_type" and AUTH_MT_AUTH_TYPE "mt_auth_type" are four distinct keys.
     */
    public static final String KEY_AUTH_TYPE                     = "auth_type";
    // 2FA Auth Req type
    public static final String KEY_AUTH_REQ_TYPE                 = "auth_req_type";

    /**
     * The job ids 78102501, 78102502 and SPP_ACK_JOB_ID's 78102503 are consecutive and distinct,
     * so each job can be told apart by its id; a new id must not reuse any of them.
     */
    public static final int HEARTBEAT_JOB_ID = 78102501;
    public static final int GET_POLICY_JOB_ID = 78102502;

    public static final String KEY_SIM_SLOT = "sim_slot";

    //PUSH TYPE
    public static final String PUSH_TYPE_2FA_SUCCESSION          = "succession"; //sid succession req
    public static final String PUSH_TYPE_MESSAGE_NOTI            = "noti"; //push received(noti)
    public static final String PUSH_TYPE_MESSAGE_POPUP           = "popup"; //push received(popup)
    /**
     * Capitalized "Auth", unlike the other lower-case push types, so an equals check against
     * "auth" does not match it.
     */
    public static final String PUSH_TYPE_2FA_AUTH_RESULT         = "Auth"; //Auth Result Success

    //PUSH TYPE 2FA
    public static final String PUSH_TYPE_2FA_AUTH_REQ            = "reqAuth";
    public static final String PUSH_TYPE_2FA_AUTH_REQ_V3         = "reqAuthV3";
    /**
     * Same text "cancel" as AUTH_TYPE_2FA_CANCEL, so comparing the value alone cannot tell the
     * push type from the auth type; only the field it was read from does.
     */
    public static final String PUSH_TYPE_2FA_AUTH_REQ_CANCEL     = "cancel";

    // 2FA Request
    public static final String AUTH_TYPE_JOIN                    = "JOIN";
    public static final String AUTH_TYPE_2FA_JOIN                = "2FA_JOIN";
    public static final String AUTH_TYPE_2FA_REQ                 = "2FA_REQ";
    public static final String AUTH_TYPE_2FA                     = "2FA";

    /**
     * The MT variants extend "MT" with a suffix, for example "MT_ACS", so an exact equals on "MT"
     * matches only the plain type, while startsWith("MT") matches all four.
     */
    public static final String AUTH_TYPE_MT = "MT";
    public static final String AUTH_TYPE_MT_ACS = "MT_ACS";
    public static final String AUTH_TYPE_MT_SMS = "MT_SMS";
    public static final String AUTH_TYPE_MT_UI = "MT_UI";
    public static final String AUTH_TYPE_MO = "MO";
    public static final String AUTH_TYPE_SA = "SA";
    public static final String AUTH_TYPE_2FA_CANCEL              = "cancel";
    public static final String AUTH_TYPE_SMS_2FA               = "SMS_2FA";


    //Extra in AUTH_REQ
    public static final String KEY_DEACTIVATE                    = "deactivate";
    public static final String KEY_PUSH_MUID                     = "push_muid";
    public static final String KEY_AUTH_CODE                     = "auth_code";
    public static final String KEY_DUID                          = "Duid";
    public static final String KEY_SERVICE_ID                    = "sid";
    public static final String KEY_MSISDN                        = "msisdn";

    public static final String KEY_GUID                          = "guid";
    public static final String KEY_IS_AUTH                       = "is_auth";
    // IS_AUTH type
    public static final String IS_AUTH_TYPE_RECOVERY             = "recovery";

    //Extra in 2FA AUTH_REQ
    public static final String KEY_2FA_TYPE                      = "type";
    public static final String TYPE_2FA_REFUSE                   = "refuse";

    public static final String KEY_PRELOAD_TYPE                  = "preload_type";

    public static final String KEY_MO_NUMBER                     = "mo_number";

    /**
     * KEY_AUTH_RESULT is the bare "result", while EXTRA_AUTH_RESULT is "extra_auth_result".
     */
    public static final String KEY_AUTH_RESULT                   = "result";

    //Push type
    public static final String PUSH_TYPE_2FA_DELETE              = "delete";

    public static final String LOGKEY_ENTER = "ENTR";
    public static final String LOGKEY_SETTING_RSHARE_ON = "RSON";

    //for acs
    public static final String AUTH_MT_AREA_CODE = "area_code";
    public static final String AUTH_MT_COUNTRY_CODE = "country_code";
    public static final String AUTH_MT_PHONE_NUMBER = "phone_number";
    public static final String AUTH_MT_AUTH_TYPE = "mt_auth_type";

    public static final int SPP_ACK_JOB_ID = 78102503;

    /**
     * Kept as a full string because it is not one of the Manifest.permission constants.
     */
    public static final String PERMISSION_ENHANCED_FEATURES = "com.samsung.android.coreapps.permission.ENHANCED_FEATURES";

    /**
     * SEND_SMS and RECEIVE_SMS are Android dangerous permissions that must be granted at run time,
     * which is why they are grouped in one array.
     */
    public static final String[] SMS_PERMISSIONS_SAMSUNG_DEVICES = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};

    /**
     * Differs from the array above only by the added READ_PHONE_STATE entry; both arrays list the
     * two SMS permissions in the same order.
     */
    public static final String[] SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE};

}
