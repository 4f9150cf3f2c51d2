package com.elberex.core.parser

import com.elberex.core.app.AppSettings
import com.elberex.core.app.BaseApp
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.services.configuration.ConfigurationManager

/** How the app stood when a deep link came: not running, in the background, or in front. */
enum class ApplicationState { KILLED_APP, MINIMIZED_APP, OPENED_APP }

/** A deep link read segment by segment: each read of nextSegmentOrNull moves on by one. */
class Deeplink(val url: Url) {
    private var position = 0

    val nextSegmentOrNull: String?
        get() = url.pathSegments.getOrNull(position++)
}

/** Reads a module's deep link into its data. */
interface LinkParser<T> {
    fun parse(deeplink: Deeplink): T
}

/** Builds a web link from data. */
interface LinkFormatter {
    fun format(o: Any): String
}

open class RouterFormatterArguments(val moduleId: Int)

/** Builds a link into a module: the module's web link, then what formatArguments adds. */
abstract class RouterFormatter<T : RouterFormatterArguments> : LinkFormatter {
    abstract fun formatArguments(data: T, url: Url): String

    @Suppress("UNCHECKED_CAST")
    override fun format(o: Any): String = (o as T).let { formatArguments(it, Url(ModuleLinkFormatter().format(it.moduleId))) }
}

/** What the link classes are given: the web address (setting web_url) and the configuration. */
open class ParserModule {
    open fun webUrl(): String = BaseApp.getApplication().assembly.getInstance(AppSettings::class.java).webUrl

    fun configuration(): ConfigurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
}

class LinkFormatterModule : ParserModule()

class UrlConverterModule : ParserModule() {
    /** The web address with the company's id put in, as the formatters use it. */
    override fun webUrl(): String = Url(super.webUrl()).also { url ->
        configuration().getConfiguration().branding?.companyId?.let { url.convertTemplateUrlCompanyId(it.toInt()) }
    }.stringUrl
}

class ParserComponentBuilder {
    private var module = ParserModule()

    fun module(module: ParserModule) = apply { this.module = module }

    fun build() = module
}

fun component() = ParserComponentBuilder()

/** A web link that names more than the module (its type and id) opens over the home screen. */
fun hasAdditionalInfo(url: Url) = url.pathSegments.size > Url(component().build().webUrl()).pathSegments.size + 2
