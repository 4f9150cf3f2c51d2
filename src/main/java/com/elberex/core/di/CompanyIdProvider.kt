package com.elberex.core.di

import com.elberex.core.app.AppSettings
import javax.inject.Inject

/** The company whose platform the app talks to (the setting company_id). */
class CompanyIdProvider @Inject constructor(private val settings: AppSettings) {
    fun get(): Int = settings.companyId
}
