/*
 * Builds a mutable map from each of the sixteen key strings in CompanionInfoConstants to that
 * key's prebuilt URI. The object implements the function type () -> HashMap<String, Uri>. It can
 * be passed wherever such a factory is expected, or called directly as
 * CompanionInfoMapInitializer().
 */
package com.samsung.android.wcs.extension.provider

import android.net.Uri

/**
 * Builds the lookup table from companion info keys to their provider URIs.
 */
internal object CompanionInfoMapInitializer : () -> HashMap<String, Uri> {
    /**
     * Every call returns a new map, so a caller that edits its copy does not affect other callers,
     * though the Uri values are the shared instances from CompanionInfoConstants. A lookup by an
     * unlisted key returns null.
     */
    override fun invoke(): HashMap<String, Uri> {
        // hashMapOf keeps the last pair for a repeated key, but all sixteen keys here differ, so
        // the map has sixteen entries; for example, looking up "mcc" gives URI_MCC.
        return hashMapOf(
            CompanionInfoConstants.COMPANION_DEVICE_BT_NAME to CompanionInfoConstants.URI_DEVICE_BT_NAME,
            CompanionInfoConstants.COMPANION_MODEL_NUMBER to CompanionInfoConstants.URI_MODEL_NUMBER,
            CompanionInfoConstants.COMPANION_VENDOR to CompanionInfoConstants.URI_VENDOR,
            CompanionInfoConstants.COMPANION_SCREEN_WIDTH to CompanionInfoConstants.URI_SCREEN_WIDTH,
            CompanionInfoConstants.COMPANION_SCREEN_HEIGHT to CompanionInfoConstants.URI_SCREEN_HEIGHT,
            CompanionInfoConstants.COMPANION_IS_TABLET to CompanionInfoConstants.URI_IS_TABLET,
            CompanionInfoConstants.COMPANION_FBE_MODE to CompanionInfoConstants.URI_FBE_MDOE,
            CompanionInfoConstants.COMPANION_PLUGIN_VERSION to CompanionInfoConstants.URI_PLUGIN_VERSION,
            CompanionInfoConstants.COMPANION_MCC to CompanionInfoConstants.URI_MCC,
            CompanionInfoConstants.COMPANION_MNC to CompanionInfoConstants.URI_MNC,
            CompanionInfoConstants.COMPANION_PLATFORM_VERSION to CompanionInfoConstants.URI_PLATFORM_VERSION,
            CompanionInfoConstants.COMPANION_SW_VERSION to CompanionInfoConstants.URI_SW_VERSION,
            CompanionInfoConstants.COMPANION_SDK_VERSION to CompanionInfoConstants.URI_SDK_VERSION,
            CompanionInfoConstants.COMPANION_CSC to CompanionInfoConstants.URI_CSC,
            CompanionInfoConstants.COMPANION_CUSTOM_RESPONSE to CompanionInfoConstants.URI_CUSTOM_RESPONSE,
            CompanionInfoConstants.COMPANION_ONE_NUMBER to CompanionInfoConstants.URI_ONE_NUMBER
        )
    }
}
