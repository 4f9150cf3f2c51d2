/*
 * Reads the test settings stored as JSON in the configuration database.
 */
package com.elberex.attestation.screens.tests.process

import com.elberex.core.data.common.TestSettings
import com.elberex.core.data.common.dto.TestSettingDto
import com.elberex.core.services.configuration.ConfigurationDaoProvider
import com.elberex.core.services.configuration.data.CustomTestBean
import com.google.gson.Gson
import com.j256.ormlite.dao.Dao
import javax.inject.Inject

/** The settings of every test: those of the company's configuration, else the defaults. */
class TestSettingsProvider @Inject constructor(daoProvider: ConfigurationDaoProvider) {
    /**
     * The DAO is fetched once, when the provider is built.
     */
    private val customTests: Dao<CustomTestBean, Int> = daoProvider.getDao(CustomTestBean::class.java)

    /**
     * Only the first CustomTestBean row counts, and Gson parses its settings text into a
     * TestSettingDto. No row, or null settings, gives TestSettings() with its defaults.
     */
    fun getSettings(): TestSettings = customTests.queryForAll().firstOrNull()?.settings
        ?.let { TestSettings(Gson().fromJson(it, TestSettingDto::class.java)) } ?: TestSettings()
}
