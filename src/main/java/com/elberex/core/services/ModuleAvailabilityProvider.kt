package com.elberex.core.services

import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/** Whether the company's configuration has a module of a type. */
class ModuleAvailabilityProvider @Inject constructor(private val configurationManager: ConfigurationManager) {
    fun isModuleAvailable(type: String): Boolean = configurationManager.getSupportModuleConfiguration(type) != null
}
