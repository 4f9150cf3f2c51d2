/*
 * Fetches the company's configuration from the server and mirrors it into three ORMLite tables
 * that the getters read. The Retrofit interface and its service give the single GET call, and
 * ConfigurationManager.update writes the answer. Every getter reads only the database, so it sees
 * the last stored data until an update finishes.
 */
package com.elberex.core.services.configuration

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.services.configuration.data.CustomTestBean
import com.elberex.core.services.network.RetrofitInteractorService
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.table.TableUtils
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Query
import javax.inject.Inject

interface ConfigurationApi {
    @GET("configuration")
    suspend fun getConfiguration(@Query("company_id") companyId: Int): BaseElberexBean<ConfigurationBean, Any>
}

class ConfigurationApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<ConfigurationApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<ConfigurationApi> = ConfigurationApi::class.java
}

/**
 * The company's configuration, kept in the app_configuration database and fetched from the server
 * by update.
 */
class ConfigurationManager @Inject constructor(
    private val daoProvider: ConfigurationDaoProvider,
    private val api: ConfigurationApiService
) {
    private val configurations: Dao<ConfigurationBean, Int> = daoProvider.getDao(ConfigurationBean::class.java)
    private val modules: Dao<ConfigurationModule, Int> = daoProvider.getDao(ConfigurationModule::class.java)
    private val customTests: Dao<CustomTestBean, Int> = daoProvider.getDao(CustomTestBean::class.java)

    /**
     * The configuration is one row with id 1; before any update succeeds this returns a fresh
     * empty bean rather than null.
     */
    fun getConfiguration(): ConfigurationBean = configurations.queryForId(1) ?: ConfigurationBean()

    fun getModuleConfiguration(id: Int): ConfigurationModule? = modules.queryForId(id)

    /** The module of this type, visible or not; null when the company has none. */
    fun getSupportModuleConfiguration(type: String): ConfigurationModule? =
        modules.queryForEq("type", type).firstOrNull()

    /** The visible module that comes first; throws when there is none. */
    fun getFirstVisibleModule(): ConfigurationModule =
        modules.queryBuilder().orderBy("position", true).where().eq("visible", true).queryForFirst()
            ?: throw NoSuchElementException("No visible module")

    suspend fun update(companyId: Int) {
        // A failing request throws out of update here, before any table is touched, so the stored
        // configuration stays as it was.
        val configuration = api.retrofitService.getConfiguration(companyId).success
        // ORMLite runs the batch in one transaction where the database supports it.
        configurations.callBatchTasks {
            configurations.createOrUpdate(configuration)
            // Tables are cleared before refilling, so modules and tests the server no longer sends
            // are gone; a null list leaves its table empty.
            TableUtils.clearTable(daoProvider.connectionSource, ConfigurationModule::class.java)
            configuration.modules?.forEach { modules.create(it) }
            TableUtils.clearTable(daoProvider.connectionSource, CustomTestBean::class.java)
            configuration.customTests?.forEach { customTests.create(it) }
        }
    }
}
