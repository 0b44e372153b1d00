package com.samsung.android.wcs.extension.provider

import android.content.ContentResolver

/**
 * Reads the paired phone's details by key from the companion info provider. Each key is queried
 * at its own URI, and the value is the first column of the first row.
 */
object CompanionInfo {
    private val uriMap = CompanionInfoMapInitializer()

    /**
     * Null for an unknown key, a missing provider or an empty answer.
     */
    @JvmStatic
    fun getString(contentResolver: ContentResolver, key: String): String? {
        val uri = uriMap[key] ?: return null
        return contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    /**
     * 0 when the value is missing or not a number.
     */
    @JvmStatic
    fun getInt(contentResolver: ContentResolver, key: String): Int =
        getString(contentResolver, key)?.toIntOrNull() ?: 0
}
