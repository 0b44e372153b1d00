/*
 * Defines the content-provider authority, sixteen string keys, and one content URI per key. Each
 * URI is the authority plus the matching key as its path. The key constants and the URIs come in
 * parallel pairs, and CompanionInfoMapInitializer joins each pair into a lookup map. Adding an
 * item therefore means adding a key here, a URI here, and an entry in that map.
 */
package com.samsung.android.wcs.extension.provider

import android.content.ContentResolver
import android.net.Uri

object CompanionInfoConstants {
    /**
     * Becomes the host part of every URI below, so changing it moves all sixteen URIs together; a
     * provider answering them must declare this same authority.
     */
    const val AUTHORITY = "com.samsung.android.wcs.extension.provider.companion"

    /**
     * Each key serves twice: as a map key in CompanionInfoMapInitializer and as the URI path
     * segment, so its exact text matters.
     */
    const val COMPANION_DEVICE_BT_NAME = "device_bt_name"
    const val COMPANION_MODEL_NUMBER = "model_number"
    const val COMPANION_VENDOR = "vendor"
    const val COMPANION_SCREEN_WIDTH = "screen_width"
    const val COMPANION_SCREEN_HEIGHT = "screen_height"
    /**
     * The mixed casing is kept verbatim in the URI path "is_Tablet", and lookups by key must use
     * this same casing.
     */
    const val COMPANION_IS_TABLET = "is_Tablet"
    const val COMPANION_FBE_MODE = "fbe_mode"
    const val COMPANION_PLUGIN_VERSION = "plugin_version"
    const val COMPANION_MCC = "mcc"
    const val COMPANION_MNC = "mnc"

    const val COMPANION_PLATFORM_VERSION = "device_platform_version"
    const val COMPANION_SW_VERSION = "sw_version"
    const val COMPANION_SDK_VERSION = "sdk_version"
    const val COMPANION_CSC = "csc"
    const val COMPANION_CUSTOM_RESPONSE = "custom_response"
    const val COMPANION_ONE_NUMBER = "one_number"


    val URI_DEVICE_BT_NAME = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_DEVICE_BT_NAME).build()
    val URI_MODEL_NUMBER = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_MODEL_NUMBER).build()
    val URI_VENDOR = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_VENDOR).build()
    val URI_SCREEN_WIDTH = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_SCREEN_WIDTH).build()
    val URI_SCREEN_HEIGHT = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_SCREEN_HEIGHT).build()
    val URI_IS_TABLET = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_IS_TABLET).build()
    /**
     * Pairs with COMPANION_FBE_MODE and is referenced by this exact spelling in
     * CompanionInfoMapInitializer, so renaming it means updating that entry too.
     */
    val URI_FBE_MDOE = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_FBE_MODE).build()
    val URI_PLUGIN_VERSION = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_PLUGIN_VERSION).build()
    val URI_MCC = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_MCC).build()
    val URI_MNC = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_MNC).build()
    val URI_PLATFORM_VERSION = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_PLATFORM_VERSION).build()
    val URI_SW_VERSION = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_SW_VERSION).build()
    val URI_SDK_VERSION = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_SDK_VERSION).build()
    val URI_CSC = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_CSC).build()
    val URI_CUSTOM_RESPONSE = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_CUSTOM_RESPONSE).build()
    val URI_ONE_NUMBER = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY).path(COMPANION_ONE_NUMBER).build()
}
