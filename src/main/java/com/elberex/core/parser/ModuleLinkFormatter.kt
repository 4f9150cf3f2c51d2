/*
 * Builds a web link for a module id. It resolves the module's configuration, falling back to the
 * first visible module, and appends that module's type and id as path segments after the base web
 * URL. Before that, the base URL is passed through convertTemplateUrlCompanyId when branding has a
 * company id. The base URL and the configuration manager are each obtained lazily from a component
 * built separately for each.
 */
package com.elberex.core.parser

import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * Класс для формирования WebUrl ссылок на модули
 */
class ModuleLinkFormatter : LinkFormatter {

    private val webUrl: String by lazy {
        component()
            .module(LinkFormatterModule())
            .build()
            .webUrl()
    }

    private val configuratioManager: ConfigurationManager by lazy {
        component()
            .module(LinkFormatterModule())
            .build()
            .configuration()
    }

    /**
     * The argument is cast to Number and truncated to Int, so 2.9 becomes 2 and a non-Number
     * argument throws ClassCastException.
     */
    override fun format(o: Any): String = format((o as Number).toInt())

    fun format(data: Int): String {
        // An unknown id does not fail; the link points to the first visible module instead.
        val configuration = configuratioManager.getModuleConfiguration(data)
            ?: configuratioManager.getFirstVisibleModule()

        return StringBuilder()
            .append(
                Url(webUrl).also { url ->
                    configuratioManager.getConfiguration().branding?.companyId?.let {
                        // Runs only when both branding and companyId are non-null; the id is
                        // converted to Int first.
                        url.convertTemplateUrlCompanyId(it.toInt())
                    }
                }.stringUrl
            )
            .append('/')
            .append(configuration.type)
            .append('/')
            .append(configuration.id)
            .toString()

    }
}
