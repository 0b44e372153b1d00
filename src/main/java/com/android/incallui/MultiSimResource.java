/*
 * Maps symbolic names to Android drawable resource ids for SIM-related icons, so in-call code can
 * pick an icon by context, SIM slot and theme without naming the drawable itself. The class holds
 * only public static final int fields, with no methods and no mutable state, so nothing needs
 * setting up and the fields can be read in any order. Most fields alias an R.drawable id from this
 * package's generated R class, while the NAMEISNUMBER block and QUICKPANEL_PHONE hold integer
 * literals. Most groups repeat one set of nine themes: PHONE, GSM_01, GSM_02, HOME, HEART, OFFICE,
 * SMS, MMS and INTERNET, or a close variant of it.
 */
package com.android.incallui;

/**
 * Works only as a constant holder. It is public, not final, and declares no constructor, so Java
 * supplies a public no-argument one, but an instance adds nothing because every field is static.
 */
public class MultiSimResource{

    /**
     * Small (S_) variants of the nine themes. Each constant aliases the matching multisim_ic_s_*
     * drawable, so renaming a drawable breaks compilation here instead of at every call site that
     * uses the constant.
     */
    public static final int MULTISIM_SIM_ICON_S_PHONE = R.drawable.multisim_ic_s_phone;
    public static final int MULTISIM_SIM_ICON_S_GSM_01 = R.drawable.multisim_ic_s_gsm_01;
    public static final int MULTISIM_SIM_ICON_S_GSM_02 = R.drawable.multisim_ic_s_gsm_02;
    public static final int MULTISIM_SIM_ICON_S_HOME = R.drawable.multisim_ic_s_home;
    public static final int MULTISIM_SIM_ICON_S_HEART = R.drawable.multisim_ic_s_heart;
    public static final int MULTISIM_SIM_ICON_S_OFFICE = R.drawable.multisim_ic_s_office;
    public static final int MULTISIM_SIM_ICON_S_SMS = R.drawable.multisim_ic_s_sms;
    public static final int MULTISIM_SIM_ICON_S_MMS = R.drawable.multisim_ic_s_mms;
    public static final int MULTISIM_SIM_ICON_S_INTERNET = R.drawable.multisim_ic_s_internet;
    /**
     * Multitasking variants reference the multisim_ic_multiwindow_sim_* drawables. The constant
     * names say MULTITASKING while the resource names say multiwindow, so search for both when
     * tracing where an icon comes from.
     */
    public static final int MULTISIM_SIM_ICON_MULTITASKING_GSM_01 = R.drawable.multisim_ic_multiwindow_sim_gsm_01;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_GSM_02 = R.drawable.multisim_ic_multiwindow_sim_gsm_02;
    /**
     * This block lists GSM_01 and GSM_02 before PHONE, unlike the small block above. Each field is
     * initialised on its own, so declaration order changes how the code reads but not any value.
     */
    public static final int MULTISIM_SIM_ICON_MULTITASKING_PHONE = R.drawable.multisim_ic_multiwindow_sim_phone;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_HOME = R.drawable.multisim_ic_multiwindow_sim_home;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_HEART = R.drawable.multisim_ic_multiwindow_sim_heart;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_OFFICE = R.drawable.multisim_ic_multiwindow_sim_office;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_SMS = R.drawable.multisim_ic_multiwindow_sim_sms;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_MMS = R.drawable.multisim_ic_multiwindow_sim_mms;
    public static final int MULTISIM_SIM_ICON_MULTITASKING_INTERNET = R.drawable.multisim_ic_multiwindow_sim_internet;

    /**
     * Base, L_ and QUICKPANEL variants are interleaved, with three constants per theme from PHONE
     * to INTERNET. Adding a theme to this block therefore takes three new fields to keep the
     * triples complete.
     */
    public static final int MULTISIM_SIM_ICON_PHONE = R.drawable.multisim_ic_phone;
    public static final int MULTISIM_SIM_ICON_L_PHONE = R.drawable.multisim_ic_l_phone;
    /**
     * This entry is an integer literal, unlike its PHONE, L_PHONE and GSM_01 neighbours.
     * res/values/public.xml pins R.drawable.multisim_ic_quickpanel_phone to this value.
     */
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_PHONE = 2130838396;
    /**
     * Literal-valued fields such as QUICKPANEL_PHONE above are compile-time constants, so Java
     * copies their value into every class that reads them. A changed literal only reaches those
     * classes once they are recompiled.
     */
    public static final int MULTISIM_SIM_ICON_GSM_01 = R.drawable.multisim_ic_gsm_01;
    public static final int MULTISIM_SIM_ICON_L_GSM_01 = R.drawable.multisim_ic_l_gsm_01;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_GSM_01 = R.drawable.multisim_ic_quickpanel_gsm_01;
    public static final int MULTISIM_SIM_ICON_GSM_02 = R.drawable.multisim_ic_gsm_02;
    public static final int MULTISIM_SIM_ICON_L_GSM_02 = R.drawable.multisim_ic_l_gsm_02;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_GSM_02 = R.drawable.multisim_ic_quickpanel_gsm_02;
    public static final int MULTISIM_SIM_ICON_HOME = R.drawable.multisim_ic_home;
    public static final int MULTISIM_SIM_ICON_L_HOME = R.drawable.multisim_ic_l_home;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_HOME = R.drawable.multisim_ic_quickpanel_home;
    public static final int MULTISIM_SIM_ICON_HEART = R.drawable.multisim_ic_heart;
    public static final int MULTISIM_SIM_ICON_L_HEART = R.drawable.multisim_ic_l_heart;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_HEART = R.drawable.multisim_ic_quickpanel_heart;
    public static final int MULTISIM_SIM_ICON_OFFICE = R.drawable.multisim_ic_office;
    public static final int MULTISIM_SIM_ICON_L_OFFICE = R.drawable.multisim_ic_l_office;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_OFFICE = R.drawable.multisim_ic_quickpanel_office;
    public static final int MULTISIM_SIM_ICON_SMS = R.drawable.multisim_ic_sms;
    public static final int MULTISIM_SIM_ICON_L_SMS = R.drawable.multisim_ic_l_sms;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_SMS = R.drawable.multisim_ic_quickpanel_sms;
    public static final int MULTISIM_SIM_ICON_MMS = R.drawable.multisim_ic_mms;
    public static final int MULTISIM_SIM_ICON_L_MMS = R.drawable.multisim_ic_l_mms;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_MMS = R.drawable.multisim_ic_quickpanel_mms;
    /**
     * The INTERNET triple closes this block. The single-icon entries that follow have no base, L_
     * or QUICKPANEL counterparts.
     */
    public static final int MULTISIM_SIM_ICON_INTERNET = R.drawable.multisim_ic_internet;
    public static final int MULTISIM_SIM_ICON_L_INTERNET = R.drawable.multisim_ic_l_internet;
    public static final int MULTISIM_SIM_ICON_QUICKPANEL_INTERNET = R.drawable.multisim_ic_quickpanel_internet;

    /**
     * These sixteen entries do not follow the nine-theme pattern. Each name maps to one drawable
     * under multisim_ic_br_*, and five of the names also have a _FIXO sibling that points to its
     * own separate drawable.
     */
    public static final int MULTISIM_SIM_ICON_BR_OI = R.drawable.multisim_ic_br_oi;
    public static final int MULTISIM_SIM_ICON_BR_OI_FIXO = R.drawable.multisim_ic_br_oi_fixo;
    public static final int MULTISIM_SIM_ICON_BR_SERCOMTEL = R.drawable.multisim_ic_br_sercomtel;
    public static final int MULTISIM_SIM_ICON_BR_SERCOMTEL_FIXO = R.drawable.multisim_ic_br_sercomtel_fixo;
    public static final int MULTISIM_SIM_ICON_BR_ALGAR = R.drawable.multisim_ic_br_algar;
    public static final int MULTISIM_SIM_ICON_BR_ALGAR_FIXO = R.drawable.multisim_ic_br_algar_fixo;
    public static final int MULTISIM_SIM_ICON_BR_PORTO_SEGURO = R.drawable.multisim_ic_br_porto_seguro;
    public static final int MULTISIM_SIM_ICON_BR_EMBRATEL = R.drawable.multisim_ic_br_embratel;
    public static final int MULTISIM_SIM_ICON_BR_AMERICA_NET = R.drawable.multisim_ic_br_america_net;
    public static final int MULTISIM_SIM_ICON_BR_GVT = R.drawable.multisim_ic_br_gvt;
    public static final int MULTISIM_SIM_ICON_BR_CLARO = R.drawable.multisim_ic_br_claro;
    public static final int MULTISIM_SIM_ICON_BR_NEXTEL = R.drawable.multisim_ic_br_nextel;
    public static final int MULTISIM_SIM_ICON_BR_TIM = R.drawable.multisim_ic_br_tim;
    public static final int MULTISIM_SIM_ICON_BR_TIM_FIXO = R.drawable.multisim_ic_br_tim_fixo;
    public static final int MULTISIM_SIM_ICON_BR_VIVO = R.drawable.multisim_ic_br_vivo;
    public static final int MULTISIM_SIM_ICON_BR_VIVO_FIXO = R.drawable.multisim_ic_br_vivo_fixo;

    /**
     * Every NAMEISNUMBER entry is an integer literal rather than an R.drawable reference, unlike
     * the parallel NAMEISNOTNUMBER block below. There are three entries per theme, SUB1 to SUB3,
     * covering all nine themes for 27 fields, listed in the same order as that block.
     */
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_PHONE = 2130837657;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_PHONE = 2130837658;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_PHONE = 2130837659;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_GSM_01 = 2130837649;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_GSM_01 = 2130837650;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_GSM_01 = 2130837651;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_GSM_02 = 2130837653;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_GSM_02 = 2130837654;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_GSM_02 = 2130837655;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_HOME = 2130837665;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_HOME = 2130837666;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_HOME = 2130837667;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_HEART = 2130837661;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_HEART = 2130837662;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_HEART = 2130837663;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_OFFICE = 2130837677;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_OFFICE = 2130837678;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_OFFICE = 2130837679;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_SMS = 2130837681;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_SMS = 2130837682;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_SMS = 2130837683;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_MMS = 2130837673;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_MMS = 2130837674;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_MMS = 2130837675;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB1_INTERNET = 2130837669;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB2_INTERNET = 2130837670;
    public static final int MULTISIM_SIM_NAMEISNUMBER_ICON_SUB3_INTERNET = 2130837671;

    /**
     * Each name-not-number entry points to the drawable whose name carries the same SUB index and
     * theme. For example, SUB2_HEART maps to multisim_namenotnumber_sub2_ic_heart, so the SUB
     * digit and the theme in the constant always match the resource.
     */
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_PHONE = R.drawable.multisim_namenotnumber_sub1_ic_phone;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_PHONE = R.drawable.multisim_namenotnumber_sub2_ic_phone;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_PHONE = R.drawable.multisim_namenotnumber_sub3_ic_phone;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_GSM_01 = R.drawable.multisim_namenotnumber_sub1_ic_gsm_01;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_GSM_01 = R.drawable.multisim_namenotnumber_sub2_ic_gsm_01;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_GSM_01 = R.drawable.multisim_namenotnumber_sub3_ic_gsm_01;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_GSM_02 = R.drawable.multisim_namenotnumber_sub1_ic_gsm_02;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_GSM_02 = R.drawable.multisim_namenotnumber_sub2_ic_gsm_02;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_GSM_02 = R.drawable.multisim_namenotnumber_sub3_ic_gsm_02;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_HOME = R.drawable.multisim_namenotnumber_sub1_ic_home;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_HOME = R.drawable.multisim_namenotnumber_sub2_ic_home;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_HOME = R.drawable.multisim_namenotnumber_sub3_ic_home;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_HEART = R.drawable.multisim_namenotnumber_sub1_ic_heart;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_HEART = R.drawable.multisim_namenotnumber_sub2_ic_heart;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_HEART = R.drawable.multisim_namenotnumber_sub3_ic_heart;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_OFFICE = R.drawable.multisim_namenotnumber_sub1_ic_office;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_OFFICE = R.drawable.multisim_namenotnumber_sub2_ic_office;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_OFFICE = R.drawable.multisim_namenotnumber_sub3_ic_office;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_SMS = R.drawable.multisim_namenotnumber_sub1_ic_sms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_SMS = R.drawable.multisim_namenotnumber_sub2_ic_sms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_SMS = R.drawable.multisim_namenotnumber_sub3_ic_sms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_MMS = R.drawable.multisim_namenotnumber_sub1_ic_mms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_MMS = R.drawable.multisim_namenotnumber_sub2_ic_mms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_MMS = R.drawable.multisim_namenotnumber_sub3_ic_mms;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB1_INTERNET = R.drawable.multisim_namenotnumber_sub1_ic_internet;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB2_INTERNET = R.drawable.multisim_namenotnumber_sub2_ic_internet;
    public static final int MULTISIM_SIM_NAMEISNOTNUMBER_ICON_SUB3_INTERNET = R.drawable.multisim_namenotnumber_sub3_ic_internet;

    /**
     * The popup pair lists SIM02 before SIM01, and the status-bar pair below does the same. Each
     * field is independent, so this order has no effect on the values.
     */
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_SIM02 = R.drawable.multisim_incall_popup_ic_sim02;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_SIM01 = R.drawable.multisim_incall_popup_ic_sim01;

    /**
     * Despite their STATUS_BAR_NOTI names, these two constants resolve to the
     * multisim_incall_onhold_* drawables. Changing the status-bar artwork means changing these
     * references or those drawables.
     */
    public static final int MULTISIM_INCALL_STATUS_BAR_NOTI_ICON_SIM02 = R.drawable.multisim_incall_onhold_ic_sim02;
    public static final int MULTISIM_INCALL_STATUS_BAR_NOTI_ICON_SIM01 = R.drawable.multisim_incall_onhold_ic_sim01;

    /**
     * In-call button icons use CALL, SIM01 and SIM02 where other groups use PHONE, GSM_01 and
     * GSM_02. CALL resolves to the ..._sim00 drawable, and SIM01 and SIM02 resolve to ..._sim01
     * and ..._sim02.
     */
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_CALL = R.drawable.multisim_incall_button_ic_call_sim00;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_SIM01 = R.drawable.multisim_incall_button_ic_call_sim01;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_SIM02 = R.drawable.multisim_incall_button_ic_call_sim02;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_HOME = R.drawable.multisim_incall_button_ic_call_sim_home;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_HEART = R.drawable.multisim_incall_button_ic_call_sim_heart;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_OFFICE = R.drawable.multisim_incall_button_ic_call_sim_office;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_SMS = R.drawable.multisim_incall_button_ic_call_sim_sms;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_MMS = R.drawable.multisim_incall_button_ic_call_sim_mms;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ICON_INTERNET = R.drawable.multisim_incall_button_ic_call_sim_internet;

    /**
     * The popup set is split in two: the CALL entry and six theme entries are declared here, and
     * its SIM01 and SIM02 entries are declared further up. A full nine-icon popup set therefore
     * spans both places.
     */
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_CALL = R.drawable.multisim_incall_popup_ic_call;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_HOME = R.drawable.multisim_incall_popup_ic_home;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_HEART = R.drawable.multisim_incall_popup_ic_heart;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_OFFICE = R.drawable.multisim_incall_popup_ic_office;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_SMS = R.drawable.multisim_incall_popup_ic_sms;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_MMS = R.drawable.multisim_incall_popup_ic_mms;
    public static final int MULTISIM_INCALL_SIM_SELECT_POPUP_ICON_INTERNET = R.drawable.multisim_incall_popup_ic_internet;

    /**
     * End-call icons cover all nine themes under a single SUB name with no slot index, unlike the
     * dialog group below, which repeats the themes for each SIM index.
     */
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_PHONE = R.drawable.multisim_incall_endcall_ic_sim_phone;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_GSM_01 = R.drawable.multisim_incall_endcall_ic_sim_gsm_01;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_GSM_02 = R.drawable.multisim_incall_endcall_ic_sim_gsm_02;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_HOME = R.drawable.multisim_incall_endcall_ic_sim_home;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_HEART = R.drawable.multisim_incall_endcall_ic_sim_heart;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_OFFICE = R.drawable.multisim_incall_endcall_ic_sim_office;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_SMS = R.drawable.multisim_incall_endcall_ic_sim_sms;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_MMS = R.drawable.multisim_incall_endcall_ic_sim_mms;
    public static final int MULTISIM_SIM_ENDCALL_ICON_SUB_INTERNET = R.drawable.multisim_incall_endcall_ic_sim_internet;

    /**
     * One-hand button icons repeat the in-call button set with the same CALL, SIM01 and SIM02
     * naming but list SIM01 and SIM02 last. Each resolves to the multisim_onehand_ counterpart of
     * the matching regular button drawable.
     */
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_CALL = R.drawable.multisim_onehand_incall_button_ic_call_sim00;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_HOME = R.drawable.multisim_onehand_incall_button_ic_call_sim_home;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_HEART = R.drawable.multisim_onehand_incall_button_ic_call_sim_heart;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_OFFICE = R.drawable.multisim_onehand_incall_button_ic_call_sim_office;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_SMS = R.drawable.multisim_onehand_incall_button_ic_call_sim_sms;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_MMS = R.drawable.multisim_onehand_incall_button_ic_call_sim_mms;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_INTERNET = R.drawable.multisim_onehand_incall_button_ic_call_sim_internet;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_SIM01 = R.drawable.multisim_onehand_incall_button_ic_call_sim01;
    public static final int MULTISIM_INCALL_BUTTON_MULTISIM_ONEHAND_ICON_SIM02 = R.drawable.multisim_onehand_incall_button_ic_call_sim02;

    /**
     * Dialog icons cover nine themes for each of SUB1, SUB2 and SUB3, 27 fields in all. They are
     * grouped by SUB first, whereas the NAMEISNUMBER and NAMEISNOTNUMBER blocks are grouped by
     * theme first, which matters when adding a SUB or a theme by copying a neighbouring block.
     */
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_PHONE = R.drawable.multisim_sim_dialog_ic_sub1_ic_phone;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_HOME = R.drawable.multisim_sim_dialog_ic_sub1_ic_home;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_HEART = R.drawable.multisim_sim_dialog_ic_sub1_ic_heart;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_OFFICE = R.drawable.multisim_sim_dialog_ic_sub1_ic_office;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_GSM_01 = R.drawable.multisim_sim_dialog_ic_sub1_ic_gsm_01;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_GSM_02 = R.drawable.multisim_sim_dialog_ic_sub1_ic_gsm_02;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_SMS = R.drawable.multisim_sim_dialog_ic_sub1_ic_sms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_MMS = R.drawable.multisim_sim_dialog_ic_sub1_ic_mms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB1_INTERNET = R.drawable.multisim_sim_dialog_ic_sub1_ic_internet;
    /**
     * The SUB2 block repeats the SUB1 theme order exactly, from PHONE through GSM_02 to INTERNET,
     * with every entry pointing to a multisim_sim_dialog_ic_sub2_* drawable.
     */
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_PHONE = R.drawable.multisim_sim_dialog_ic_sub2_ic_phone;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_HOME = R.drawable.multisim_sim_dialog_ic_sub2_ic_home;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_HEART = R.drawable.multisim_sim_dialog_ic_sub2_ic_heart;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_OFFICE = R.drawable.multisim_sim_dialog_ic_sub2_ic_office;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_GSM_01 = R.drawable.multisim_sim_dialog_ic_sub2_ic_gsm_01;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_GSM_02 = R.drawable.multisim_sim_dialog_ic_sub2_ic_gsm_02;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_SMS = R.drawable.multisim_sim_dialog_ic_sub2_ic_sms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_MMS = R.drawable.multisim_sim_dialog_ic_sub2_ic_mms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB2_INTERNET = R.drawable.multisim_sim_dialog_ic_sub2_ic_internet;
    /**
     * The SUB3 block keeps the same theme order as SUB1 and SUB2 and completes the dialog group.
     */
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_PHONE = R.drawable.multisim_sim_dialog_ic_sub3_ic_phone;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_HOME = R.drawable.multisim_sim_dialog_ic_sub3_ic_home;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_HEART = R.drawable.multisim_sim_dialog_ic_sub3_ic_heart;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_OFFICE = R.drawable.multisim_sim_dialog_ic_sub3_ic_office;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_GSM_01 = R.drawable.multisim_sim_dialog_ic_sub3_ic_gsm_01;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_GSM_02 = R.drawable.multisim_sim_dialog_ic_sub3_ic_gsm_02;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_SMS = R.drawable.multisim_sim_dialog_ic_sub3_ic_sms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_MMS = R.drawable.multisim_sim_dialog_ic_sub3_ic_mms;
    public static final int MULTISIM_SIM_DIALOG_ICON_SUB3_INTERNET = R.drawable.multisim_sim_dialog_ic_sub3_ic_internet;

    /**
     * VoWiFi dialog icons use the plain theme names with no SIM index and reference the
     * multisim_ic_dialog_vowifi_* drawables. Like every field here, they are assigned once when
     * the class is initialised and never reassigned.
     */
    public static final int MULTISIM_SIM_VOWIFI_ICON_PHONE = R.drawable.multisim_ic_dialog_vowifi_phone;
    public static final int MULTISIM_SIM_VOWIFI_ICON_GSM_01 = R.drawable.multisim_ic_dialog_vowifi_gsm_01;
    public static final int MULTISIM_SIM_VOWIFI_ICON_GSM_02 = R.drawable.multisim_ic_dialog_vowifi_gsm_02;
    public static final int MULTISIM_SIM_VOWIFI_ICON_HOME = R.drawable.multisim_ic_dialog_vowifi_home;
    public static final int MULTISIM_SIM_VOWIFI_ICON_HEART = R.drawable.multisim_ic_dialog_vowifi_heart;
    public static final int MULTISIM_SIM_VOWIFI_ICON_OFFICE = R.drawable.multisim_ic_dialog_vowifi_office;
    public static final int MULTISIM_SIM_VOWIFI_ICON_SMS = R.drawable.multisim_ic_dialog_vowifi_sms;
    public static final int MULTISIM_SIM_VOWIFI_ICON_MMS = R.drawable.multisim_ic_dialog_vowifi_mms;
    public static final int MULTISIM_SIM_VOWIFI_ICON_INTERNET = R.drawable.multisim_ic_dialog_vowifi_internet;
}
