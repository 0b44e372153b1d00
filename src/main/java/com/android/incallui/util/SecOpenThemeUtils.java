/*
 * Picks theme-dependent drawables, colors and photo masks for the in-call photo areas. Most
 * methods read a masking-type integer from resources and map 1, 2 and 3 to oval, rectangle and
 * round-rectangle variants. Any other value is handled like oval. Most of them read
 * photo_id_masking_type_theme, while getContactsDefaultImageShape and setPhotoIDShape read
 * photo_container_masking_type_theme. Default contact images and quick-panel colors are chosen by
 * photoId modulo 4. The active theme package is read from a system setting and checked against a
 * fixed list to tell a custom theme from a listed one. The class keeps no state of its own;
 * setPhotoIDShape instead marks each view with a keyed tag so it styles a view only once.
 */
package com.android.incallui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;

import com.android.incallui.Log;
import com.android.incallui.R;

public class SecOpenThemeUtils {
    public static final String TAG = "SecOpenThemeUtils";

    /**
     * Stored by setPhotoIDShape as a keyed view tag value, keyed by a drawable resource id.
     */
    public static final int TAG_PHOTO_CONTAINER = 1;

    /**
     * Values the masking-type integer resources are compared against. Every method here sends any
     * other value down the same path as OVAL, either through a default branch or by keeping its
     * oval starting resource.
     */
    public static final int photo_container_masking_type_OVAL = 1;
    public static final int photo_container_masking_type_RECTANGLE = 2;
    public static final int photo_container_masking_type_ROUND_RECTANGLE = 3;

    // Theme manager
    public static final String INTENT_FONT_THEME_CHANGED = "FONT_THEME_CHANGED";
    public static final String INTENT_EXTRA_THEME_FONT_NUMERIC_TYPE = "numeric";
    public static final String INTENT_EXTRA_THEME_FONT_SYSTEM_TYPE = "system";
    public static final String INTENT_EXTRA_THEME_FONT_CLOCK_TYPE = "clock";

    public static final String PREF_NUMERIC_FONT_LOCATION = "numeric_font_location";
    public static final String PREF_SYSTEM_FONT_LOCATION = "system_font_location";
    public static final String PREF_CLOCK_FONT_LOCATION = "clock_font_location";
    /**
     * Settings.System key whose string value names the active theme package; reading it gives null
     * when the setting is absent.
     */
    private static final String OPENTHEMPACKAGE = "current_sec_active_themepackage";
    /**
     * Theme packages that isCustomTheme does not count as custom; comparison ignores case.
     */
    private static final String[] openTheme = {
            "com.samsung.festival.chinadefault",
            "com.samsung.www.Sunrise",
            "com.samsung.www.Indie",
            "com.samsung.www.GoldPlatinum",
            "com.samsung.www.PinkRuby"
    };

    /**
     * Picks one of four default contact images by photoId modulo 4: photoId 6 gives 6 % 4 = 2 and
     * so the third image. Java's remainder keeps the sign of the dividend, so a negative id such
     * as -3 yields -3 and falls to the plain contacts_default_img.
     */
    public static Drawable getContactsDefaultImage(Context context, int photoId) {
        int idx = photoId % 4;
        final Resources r = context.getResources();
        Drawable returnDrawable;
        switch (idx) {
            case 0:
                returnDrawable = r.getDrawable(R.drawable.contacts_default_img1_theme, null);
                break;

            case 1:
                returnDrawable = r.getDrawable(R.drawable.contacts_default_img2_theme, null);
                break;

            case 2:
                returnDrawable = r.getDrawable(R.drawable.contacts_default_img3_theme, null);
                break;

            case 3:
                returnDrawable = r.getDrawable(R.drawable.contacts_default_img4_theme, null);
                break;

            default:
                returnDrawable = r.getDrawable(R.drawable.contacts_default_img, null);
                break;
        }

        return returnDrawable;
    }

    /**
     * Loads resId with the theme-less getDrawable overload and hands the result to the Drawable
     * overload below.
     */
    public static Drawable getContactsDefaultImageShape(Context context, int resId, int photoId) {
        return getContactsDefaultImageShape(context, context.getResources().getDrawable(resId),
                photoId);
    }

    /**
     * Shapes the drawable with the GraphicResourceUtils helper that matches
     * photo_container_masking_type_theme. This is a different key from the
     * photo_id_masking_type_theme that the cover and full-screen methods read. photoId is passed
     * through unchanged.
     */
    public static Drawable getContactsDefaultImageShape(Context context, Drawable drawable,
            int photoId) {
        final Resources r = context.getResources();

        Drawable returnDrawable;
        switch (r.getInteger(R.integer.photo_container_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                returnDrawable = GraphicResourceUtils.getCircledDrawable(drawable, photoId);
                break;

            case photo_container_masking_type_RECTANGLE:
                returnDrawable = GraphicResourceUtils.getRectDrawable(drawable, photoId);
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                returnDrawable = GraphicResourceUtils.getRoundRectDrawable(drawable, photoId);
                break;

            default:
                returnDrawable = GraphicResourceUtils.getCircledDrawable(drawable, photoId);
                break;
        }

        return returnDrawable;
    }

    /**
     * Reads the active theme package name from the system setting. Returns null for a null context
     * or when the setting is absent.
     */
    public static String getCurrentTheme(Context context) {
        String CurrentTheme = null;
        if (context != null) {
            CurrentTheme = Settings.System.getString(context.getContentResolver(),
                    OPENTHEMPACKAGE);
        }
        return CurrentTheme;
    }

    public static boolean isCustomTheme(Context context) {
        boolean ret = false;
        String packageName = getCurrentTheme(context);
        Log.d(TAG, "packageName: " + packageName);
        if (packageName != null) {
            for (int i = 0; i < openTheme.length; i++) {
                if (openTheme[i].equalsIgnoreCase(packageName)) {
                    // ret has not been set yet at this point, so a listed theme returns false.
                    return ret;
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * True whenever any theme package name is recorded, whether or not it is in the openTheme
     * list.
     */
    public static boolean isThemeApplied(Context context) {
        if (getCurrentTheme(context) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every masking-type value reaches the same return, so the cover background does not depend on
     * the resource value.
     */
    public static int setCoverBackgroundResource(Context context) {
        final Resources r = context.getResources();
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
            default:
                return R.drawable.sec_photo_container_background_cover;
        }
    }

    /**
     * As with the plain cover, every masking type returns the one emergency cover drawable.
     */
    public static int setCoverEmergencyBackgroundResource(Context context) {
        final Resources r = context.getResources();
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
            default:
                return R.drawable.sec_photo_container_background_emergency_cover;
        }
    }

    // simpleCallType: 1 = safe, 2 = spam, 3 = risk, anything else = normal
    public static int setCoverScreenSmartCallBackgroundResource(Context context, int simpleCallType) {
        // Chooses by masking type first and by call type second. Each inner switch returns on
        // every path, so no outer case falls through into the next. An unknown masking type reuses
        // the oval set: masking 7 with call type 2 returns the oval spam cover.
        final Resources r = context.getResources();
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_cover;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_cover;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_cover;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_cover;
                }
            case photo_container_masking_type_RECTANGLE:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_rectangle_cover;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_rectangle_cover;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_rectangle_cover;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_rectangle_cover;
                }
            case photo_container_masking_type_ROUND_RECTANGLE:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_round_rectangle_cover;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_round_rectangle_cover;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_round_rectangle_cover;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_round_rectangle_cover;
                }
            default:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_cover;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_cover;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_cover;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_cover;
                }
        }
    }

    /**
     * Starts from the oval yp cover and replaces it only for rectangle or round-rectangle masking;
     * any other value keeps the oval resource.
     */
    public static int setCoverYpBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background_cover_yp;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_cover_yp_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_cover_yp_round_rectangle;
                break;
        }
        return resId;
    }

    /**
     * Same oval-first pattern as the yp cover, applied to the full-screen photo container
     * background.
     */
    public static int setFullScreenBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_round_rectangle;
                break;
        }
        return resId;
    }

    /**
     * Emergency counterpart of the full-screen background, with the same oval-first choice.
     */
    public static int setFullScreenEmergencyBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background_emergency;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_emergency_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_emergency_round_rectangle;
                break;
        }
        return resId;
    }

    /**
     * Returns null for a null drawable before any resource is read. Otherwise it masks the
     * drawable with the Resources-taking GraphicResourceUtils overload that matches
     * photo_id_masking_type_theme. The index is passed through, and unknown types get the circle.
     */
    public static Drawable setFullScreenPhotoView(Context context, Drawable drawable, int index) {
        if (drawable == null) {
            return null;
        }

        final Resources r = context.getResources();

        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                return GraphicResourceUtils.getCircledDrawable(r, drawable, index);

            case photo_container_masking_type_RECTANGLE:
                return GraphicResourceUtils.getRectDrawable(r, drawable, index);

            case photo_container_masking_type_ROUND_RECTANGLE:
                return GraphicResourceUtils.getRoundRectDrawable(r, drawable,
                        index);

            default:
                return GraphicResourceUtils.getCircledDrawable(r, drawable, index);
        }
    }

    /**
     * Resume-button background, chosen with the same oval-first pattern as the other full-screen
     * backgrounds.
     */
    public static int setFullScreenResumeBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background_resume_button;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_resume_button_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_resume_button_round_rectangle;
                break;
        }
        return resId;
    }

    // simpleCallType: 1 = safe, 2 = spam, 3 = risk, anything else = normal
    public static int setFullScreenSmartCallBackgroundResource(Context context, int simpleCallType) {
        // Same two-level choice as setCoverScreenSmartCallBackgroundResource, but it returns the
        // full-screen smart-call backgrounds instead of the cover ones.
        final Resources r = context.getResources();
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background;
                }
            case photo_container_masking_type_RECTANGLE:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_rectangle;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_rectangle;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_rectangle;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_rectangle;
                }
            case photo_container_masking_type_ROUND_RECTANGLE:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background_round_rectangle;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background_round_rectangle;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background_round_rectangle;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background_round_rectangle;
                }
            default:
                switch (simpleCallType) {
                    default:
                        return R.drawable.sec_photo_container_smart_call_background;
                    case 1:
                        return R.drawable.sec_photo_container_smart_call_safe_background;
                    case 2:
                        return R.drawable.sec_photo_container_smart_call_spam_background;
                    case 3:
                        return R.drawable.sec_photo_container_smart_call_risk_background;
                }
        }
    }

    /**
     * Gives photoArea a conference-list or multiparty background shaped by
     * photo_container_masking_type_theme. The keyed tag set at the end marks the view, so any
     * later call on the same view returns without change, even with a different isFromMPDialog or
     * index. A null view is ignored.
     */
    public static void setPhotoIDShape(Context context, View photoArea, int index,
            boolean isFromMPDialog) {
        if (photoArea == null) {
            return;
        }

        // The drawable id serves only as the tag key; the value stored under it is
        // TAG_PHOTO_CONTAINER.
        if (photoArea.getTag(R.drawable.sec_photo_container_background_multiparty) == null) {
            final Resources r = context.getResources();
            // idx, index modulo 4, appears only in the log line and does not affect the chosen
            // background.
            int idx = index % 4;
            int maskingType = r.getInteger(R.integer.photo_container_masking_type_theme);
            Log.d(TAG, "OpenTheme: setPhotoIDShape()-index:" + index + "(" + idx
                    + "), fromManageConferenceCallList?: " + isFromMPDialog
                    + ", masking type: " + maskingType);
            GradientDrawable background_multiparty;

            if (isFromMPDialog) {
                switch (maskingType) {
                    case photo_container_masking_type_OVAL:
                        // Each cast needs the chosen resource to inflate as a GradientDrawable;
                        // anything else throws ClassCastException.
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(R.drawable.sec_photo_conference_background, null);
                        break;

                    case photo_container_masking_type_RECTANGLE:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(R.drawable.sec_photo_conference_background_rectangle,
                                        null);
                        break;

                    case photo_container_masking_type_ROUND_RECTANGLE:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(
                                        R.drawable.sec_photo_conference_background_round_rectangle,
                                        null);
                        break;

                    default:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(R.drawable.sec_photo_conference_background, null);
                        break;
                }
            } else {
                switch (maskingType) {
                    case photo_container_masking_type_OVAL:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(
                                        R.drawable.sec_photo_container_background_multiparty,
                                        null);
                        break;

                    case photo_container_masking_type_RECTANGLE:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(
                                        R.drawable.sec_photo_container_background_multiparty_rectangle,
                                        null);
                        break;

                    case photo_container_masking_type_ROUND_RECTANGLE:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(R.drawable.sec_photo_container_background_multiparty_round_rectangle);
                        break;

                    default:
                        background_multiparty = (GradientDrawable) r
                                .getDrawable(R.drawable.sec_photo_container_background_multiparty);
                        break;
                }
            }
            // The photo background color is read only for this log line; it is not applied to the
            // view.
            Log.d(TAG, "OpenTheme: setPhotoIDShape()-photo container color: ("
                    + Integer.toHexString(r.getColor(R.color.sec_contact_photo_background_color,
                    null)) + ")");

            // Setting this marker is what makes the null check at the top skip every later call
            // for this view.
            photoArea.setTag(R.drawable.sec_photo_container_background_multiparty,
                    TAG_PHOTO_CONTAINER);
            photoArea.setBackground(background_multiparty);
        }
    }

    /**
     * Popup background with the usual oval-first choice by photo_id_masking_type_theme.
     */
    public static int setPopupBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background_popup;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_popup_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_popup_round_rectangle;
                break;
        }
        return resId;
    }

    /**
     * With isDefaultImage set, every masking type gets the default-image popup. Otherwise the
     * smart popup follows the usual rectangle and round-rectangle replacement, and unknown values
     * keep the oval resource.
     */
    public static int setPopupSmartBackgroundResource(Context context, boolean isDefaultImage) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_smart_background_popup;
        int maskingType = r.getInteger(R.integer.photo_id_masking_type_theme);
        if (isDefaultImage) {
            switch (maskingType) {
                case photo_container_masking_type_OVAL:
                case photo_container_masking_type_RECTANGLE:
                case photo_container_masking_type_ROUND_RECTANGLE:
                default:
                    resId = R.drawable.sec_photo_container_smart_default_background_popup;
                    break;
            }
        } else {
            switch (maskingType) {
                case photo_container_masking_type_OVAL:
                    break;

                case photo_container_masking_type_RECTANGLE:
                    resId = R.drawable.sec_photo_container_smart_background_popup_rectangle;
                    break;

                case photo_container_masking_type_ROUND_RECTANGLE:
                    resId = R.drawable.sec_photo_container_smart_background_popup_round_rectangle;
                    break;
            }
        }
        return resId;
    }

    /**
     * Yellow-pages style popup background, chosen like the other popup backgrounds.
     */
    public static int setPopupYpBackgroundResource(Context context) {
        final Resources r = context.getResources();
        int resId = R.drawable.sec_photo_container_background_popup_yp;
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_popup_yp_rectangle;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_photo_container_background_popup_yp_round_rectangle;
                break;
        }
        return resId;
    }

    /**
     * Returns a color resource id, not a resolved color, picked by photoId modulo 4. A negative id
     * gives a negative remainder and falls to the plain sec_contact_photo_background_color.
     */
    public static int setQuickPanelBackgroundColor(int photoId) {
        int index = photoId % 4;

        switch (index) {
            case 0:
                return R.color.sec_contact_photo_background_color1_theme;

            case 1:
                return R.color.sec_contact_photo_background_color2_theme;

            case 2:
                return R.color.sec_contact_photo_background_color3_theme;

            case 3:
                return R.color.sec_contact_photo_background_color4_theme;

            default:
                return R.color.sec_contact_photo_background_color;
        }
    }

    /**
     * Resource-id counterpart of getContactsDefaultImage with the same modulo-4 mapping, so a
     * given photoId gets the same image from both.
     */
    public static int setQuickPanelDefaultImage(int photoId) {
        int index = photoId % 4;

        switch (index) {
            case 0:
                return R.drawable.contacts_default_img1_theme;

            case 1:
                return R.drawable.contacts_default_img2_theme;

            case 2:
                return R.drawable.contacts_default_img3_theme;

            case 3:
                return R.drawable.contacts_default_img4_theme;

            default:
                return R.drawable.contacts_default_img;
        }
    }

    /**
     * Quick-panel photo background, oval unless the masking type selects the rectangle or
     * round-rectangle version.
     */
    public static int setQuickPanelPhotoBackgroundResource(Context context) {
        int resId = R.drawable.sec_quick_panel_photo_background_theme;
        final Resources r = context.getResources();
        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                break;

            case photo_container_masking_type_RECTANGLE:
                resId = R.drawable.sec_quick_panel_photo_background_rect_theme;
                break;

            case photo_container_masking_type_ROUND_RECTANGLE:
                resId = R.drawable.sec_quick_panel_photo_background_round_rect_theme;
                break;
        }
        return resId;
    }

    /**
     * Masks the bitmap with the GraphicResourceUtils bitmap helper that matches
     * photo_id_masking_type_theme; unknown types get the circle.
     */
    public static Bitmap setQuickPanelPhotoIdMask(Context context, Bitmap photoIconBitmap,
            int index) {

        final Resources r = context.getResources();

        switch (r.getInteger(R.integer.photo_id_masking_type_theme)) {
            case photo_container_masking_type_OVAL:
                return GraphicResourceUtils.getCircledBitmap(photoIconBitmap, index);

            case photo_container_masking_type_RECTANGLE:
                return GraphicResourceUtils.getRectBitmap(photoIconBitmap, index);

            case photo_container_masking_type_ROUND_RECTANGLE:
                return GraphicResourceUtils.getRoundRectBitmap(photoIconBitmap,
                        index);

            default:
                return GraphicResourceUtils.getCircledBitmap(photoIconBitmap, index);
        }
    }
}
