/*
 * Collects the int tokens that tag requests and automaton steps in the sign-up transactions;
 * implementers such as ServiceOnOffTransaction use them unqualified. Every value declared here is
 * distinct, but declaration order does not follow numeric order.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

public interface TokenValue {
    /**
     * A token doesn't correspond to any request type.
     */
    public static final int TOKEN_INVALID        = 0, TOKEN_ERROR = 10000;

    /**
     * Authentication request token.
     */
    public static final int TOKEN_REQ_AUTH       = 10;
    public static final int TOKEN_REQ_DEAUTH     = 11;
    public static final int TOKEN_REQ_LOGIN      = 12;
    public static final int TOKEN_REQ_HEARTBEAT  = 13;
    /**
     * Separate from TOKEN_SERVICE_ON (150) and TOKEN_SERVICE_OFF (160); ServiceOnOffTransaction
     * works only with the 150 and 160 pair.
     */
    public static final int TOKEN_REQ_SERVICE_ON = 14;
    public static final int TOKEN_REQ_SERVICE_OFF= 15;
    public static final int TOKEN_REQ_UPDATE     = 16;

    /**
     * Login request token.
     */
    public static final int TOKEN_IS_AUTH = 20;
    public static final int TOKEN_IS_AUTH_NO_PHONE = 21;

    /**
     * Authentication steps automaton tokens.
     */
    public static final int TOKEN_ACCEPT_DISCLAIMER_ACTIVITY = 50;
    public static final int TOKEN_ACCEPT_DISCLAIMER_SILENTLY = 51;
    public static final int TOKEN_AUTH = 60;
    public static final int TOKEN_MO_AUTH = 70;
    /**
     * Declared after TOKEN_MO_AUTH (70) yet numbered below it, as is TOKEN_CHECK_NEXT_STATE at 68.
     */
    public static final int TOKEN_SA_AUTH = 69;
    public static final int TOKEN_CHECK_NEXT_STATE = 68;
    public static final int TOKEN_MT_AUTH = 80;
    public static final int TOKEN_FORCE_AUTH = 90;

    /**
     * For 2 Factor Authentication.
     */

    public static final int TOKEN_2FA_REQ = 81;
    public static final int TOKEN_2FA_AUTH = 82;
    public static final int TOKEN_IS_REQ_2FA = 83;
    public static final int TOKEN_2FA_AUTH_REFUSE = 84;
    public static final int TOKEN_2FA_REQ_CANCEL = 85;
    public static final int TOKEN_2FA_REQ_V3 = 86;
    
    /**
     * New Sign-Up automaton tokens.
     */
    public static final int TOKEN_JOIN           = 120;
    public static final int TOKEN_HEART_BEAT	 = 130;
    public static final int TOKEN_DELETE_ACCOUNT = 140;
    /**
     * Must stay positive, because ServiceOnOffTransaction.service rejects any token of 0 or less;
     * TOKEN_INVALID (0) would be rejected there.
     */
    public static final int TOKEN_SERVICE_ON	 = 150;
    public static final int TOKEN_SERVICE_OFF	 = 160;
    public static final int TOKEN_LOGIN			 = 170;
    public static final int TOKEN_GET_REFRESH_TOKEN =180;
    public static final int TOKEN_UPDATE		 = 190;
    public static final int TOKEN_IS_VALID		 = 210;
    public static final int TOKEN_INVITE		 = 220;
    public static final int TOKEN_GET_USER		 = 230;
    public static final int TOKEN_GET_USER_V2    = 235;
    public static final int TOKEN_USER_ACTIVATE	 = 240;
    
    /**
     * Its value of 145 lies between TOKEN_DELETE_ACCOUNT (140) and TOKEN_SERVICE_ON (150), though
     * it is declared after the whole group.
     */
    public static final int TOKEN_DELETE_SERVICE = 145;
    /**
     * Push messaging request tokens
     */
    public static final int TOKEN_GCM_REG = 100;
    public static final int TOKEN_GCM_UPDATE = 105;
    public static final int TOKEN_SPP_REG = 110;

    public static final int TOKEN_VOLLEYERROR = 10001;
    
    public static final int TOKEN_SEND_PUSH_MESSAGE = 250;
    
    public static final int TOKEN_NOTICE = 260;
    
    public static final int TOKEN_GET_APP_INFO    = 270;

    /**
     * At 900, this is the largest token apart from the two error values.
     */
    public static final int TOKEN_AUTO_MO_AUTH    = 900;
}
