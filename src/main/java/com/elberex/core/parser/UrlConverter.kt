/*
 * Base for converters that turn a deeplink Url into a web Url for one module type. A subclass
 * supplies convert, and forType selects the converter whose type equals a given segment.
 * convertUrlOrDefault first tries the subclass result and keeps it only if its third path segment
 * names a configured module. Otherwise it builds a web URL from the deeplink's own path when that
 * path matches /type/number. Nothing is produced unless the configuration manager returns a
 * support configuration for the type.
 */
package com.elberex.core.parser

import com.elberex.core.services.configuration.ConfigurationManager

/**
 * Представляет собой базовый класс для конвертации ссылок из deeplink формата
 * в ссылку для открытия в WebView
 */
abstract class UrlConverter(val type: String) {

    protected val webUrl: String by lazy {
        component().module(UrlConverterModule())
            .build()
            .webUrl()
    }

    protected val configurationManager: ConfigurationManager by lazy {
        component().module(UrlConverterModule())
            .build()
            .configuration()
    }

    /**
     * Выбирает, какой конвертер должен конвертировать ссылку
     */
    open fun forType(segment: String?) = segment == type

    fun convertUrlOrDefault(url: Url, state: ApplicationState): Url? {
        var urlConverted: Url? = null

        // When the type has no support configuration, the whole block is skipped and null is
        // returned.
        supportConfiguration?.let {
            // The deeplink's queries are copied onto the converted Url, overwriting keys it
            // already had.
            urlConverted = convert(url, state)?.also { u ->
                url.queries.forEach { q ->
                    u.addQuery(q.key, q.value)
                }

                if (state == ApplicationState.MINIMIZED_APP || state == ApplicationState.OPENED_APP) {
                    u.addQuery("isSkipHomeScreen", true)
                }

                if (state == ApplicationState.KILLED_APP) {
                    u.addQuery("isReplaceScreen", true)
                }
            }?.takeIf {
                // The converted Url must have at least three path segments, and the third must
                // parse as an Int with a module configuration; otherwise the result is dropped and
                // the fallback below runs.
                it.pathSegments[2].toIntOrNull()?.let { int ->
                    configurationManager.getModuleConfiguration(int)
                } != null
            } ?: if (url.like("/$type/{int}")) {
                configurationManager.getModuleConfiguration(url.pathSegments[1].toInt())?.run {

                    Url(webUrl).apply {
                        pathSegments.addAll(url.pathSegments)
                        queries.putAll(url.queries)
                        // For a killed app no navigation flag is added here; otherwise
                        // isSkipHomeScreen is set when hasAdditionalInfo returns true for the new
                        // Url, and isReplaceScreen when it returns false.
                        if (state != ApplicationState.KILLED_APP) {
                            if (hasAdditionalInfo(this)) {
                                addQuery("isSkipHomeScreen", true)
                            } else {
                                addQuery("isReplaceScreen", true)
                            }
                        }
                    }
                }
            } else {
                null
            }
        }

        return urlConverted
    }

    /**
     * Looked up once per converter and cached, including a null result.
     */
    protected val supportConfiguration by lazy {
        configurationManager.getSupportModuleConfiguration(type)

    }

    /**
     * Конвертирует ссылку
     */
    abstract fun convert(url: Url, state: ApplicationState): Url?
}
