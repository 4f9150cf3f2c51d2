/*
 * Each property reads the preference on every access, so a value written to the file takes effect
 * without a restart.
 */
package com.elberex.core.app

import android.content.Context
import com.elberex.core.R
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/**
 * The app's settings: the SharedPreferences "settings", falling back on res/values/settings.xml.
 */
class AppSettings @Inject constructor(@AppContext private val context: Context) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    val baseUrl: String
        get() = preferences.getString(BASE_URL, null) ?: context.getString(R.string.base_url)

    /** The platform's web address, where deep links lead. */
    val webUrl: String
        get() = preferences.getString(WEB_URL, null) ?: context.getString(R.string.web_url)

    /**
     * An unset key falls back to the company_id integer resource; a stored value wins even when it
     * is 0.
     */
    val companyId: Int
        get() = preferences.getInt(COMPANY_ID, context.resources.getInteger(R.integer.company_id))

    val testStrictMode: Boolean
        get() = preferences.getBoolean(TEST_STRICT_MODE, context.resources.getBoolean(R.bool.test_strict_mode))

    /**
     * These keys name the stored preferences, and anything that writes them must use the same
     * strings.
     */
    companion object {
        const val BASE_URL = "base_url"
        const val WEB_URL = "web_url"
        const val COMPANY_ID = "company_id"
        const val TEST_STRICT_MODE = "test_strict_mode"
    }
}
