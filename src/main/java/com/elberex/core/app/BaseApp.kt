/*
 * Creates the single Assembly when the process starts and registers the app context, the HTTP
 * client, the qualified values backed by settings, and the bindings from interfaces to classes. A
 * static getter exposes the application, so code outside constructor injection can reach the
 * assembly. Bound classes are built lazily on their first getInstance; AppSettings alone is built
 * during bind.
 */
package com.elberex.core.app

import android.app.Application
import android.content.Context
import com.elberex.core.data.user.UserStorage
import com.elberex.attestation.data.services.AttestationContextInteractorService
import com.elberex.attestation.data.services.AttestationRetrofitInteractorService
import com.elberex.attestation.data.services.AttestationRetrofitInteractorServiceInterface
import com.elberex.attestation.data.services.IAttestationContextInteractorService
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.screens.update_screen.services.AndroidUpdateContextInteractorService
import com.elberex.core.screens.update_screen.services.UpdateContextInteractorService
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.discover.services.DiscoverContextInteractorService
import com.elberex.discover.services.IDiscoverContextInteractorService
import com.elberex.info.services.InfoContextInteractorService
import com.elberex.info.services.InfoContextInteractorServiceInterface
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.ProfileInteractorContextService
import com.elberex.screens.android.di.AppContext
import com.elberex.stubs.LogAnalyticTracker
import com.elberex.stubs.StandInUserStorage
import okhttp3.OkHttpClient

/**
 * The Application: builds the assembly, the app's bindings of interfaces and qualified values.
 */
open class BaseApp : Application() {
    lateinit var assembly: Assembly
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the assembly, but assembly stays unset until bind returns, so nothing built
        // during bind may reach it through getApplication().
        application = this
        // Inside apply, the one-argument bind(this) calls this class's bind with the new Assembly.
        assembly = Assembly().apply { bind(this) }
    }

    /**
     * Subclasses can override this to add bindings; a later bind for the same type replaces the
     * earlier one, unless the type was already built and cached.
     */
    protected open fun bind(assembly: Assembly) = with(assembly) {
        val app = this@BaseApp
        bindInstance(Context::class.java, app)
        // Qualified constructor parameters resolve only through named values, so the context is
        // registered both plainly and under @AppContext.
        bindNamed(Context::class.java, AppContext::class.java) { app }
        bindInstance(OkHttpClient::class.java, OkHttpClient())
        // Built here through its @AppContext constructor, so it must come after the named context
        // above.
        val settings = getInstance(AppSettings::class.java)
        bindNamed(String::class.java, BaseUrl::class.java) { settings.baseUrl }
        bindNamed(Boolean::class.java, TestStrictMode::class.java) { settings.testStrictMode }
        // Checked on every request against the current configuration: a smallest width of 600 dp
        // or more counts as a tablet.
        bindNamed(Boolean::class.java, IsTablet::class.java) { resources.configuration.smallestScreenWidthDp >= 600 }
        bindNamed(Boolean::class.java, IsAppFromMarket::class.java) {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName) == "com.android.vending"
        }
        // Only the mapping is stored here; each class is built on the first getInstance of its
        // interface and then cached under both types.
        bind(UpdateContextInteractorService::class.java, AndroidUpdateContextInteractorService::class.java)
        bind(AnalyticTracker::class.java, LogAnalyticTracker::class.java)
        bind(UserStorage::class.java, StandInUserStorage::class.java)
        bind(IDiscoverContextInteractorService::class.java, DiscoverContextInteractorService::class.java)
        bind(InfoContextInteractorServiceInterface::class.java, InfoContextInteractorService::class.java)
        bind(AttestationRetrofitInteractorServiceInterface::class.java, AttestationRetrofitInteractorService::class.java)
        bind(IAttestationContextInteractorService::class.java, AttestationContextInteractorService::class.java)
        bind(IProfileInteractorContextService::class.java, ProfileInteractorContextService::class.java)
    }

    companion object {
        /**
         * Calling getApplication before onCreate throws, because this lateinit is still unset.
         */
        private lateinit var application: BaseApp

        @JvmStatic
        fun getApplication(): BaseApp = application
    }
}
