/*
 * Maps incoming lp and learning-programs deep links onto web URLs under this converter's type, and
 * returns null for any other path. forType accepts either section name or the type itself. convert
 * tries four patterns in order and adds a navigation query unless the app state is KILLED_APP.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Конвертер для deep-link на программы обучения.
 */
internal class LearningProgramUrlConverter : UrlConverter("learning_programs") {
    override fun forType(segment: String?): Boolean =
        segment in arrayOf(LEARNING_PROGRAMS_SECTION, OLD_LEARNING_PROGRAMS_SECTION, type)

    override fun convert(url: Url, state: ApplicationState): Url? {
        return when {
            // For /lp/12/34, pathSegments[1] is module 12 and pathSegments[2] is program 34,
            // giving type/12/program/34.
            url.like("/lp/{int}/{int}") -> {
                val result = Url(webUrl)
                result.addPathSegments(
                    type,
                    url.pathSegments[1],
                    WebUrlConsts.SEGMENT_PROGRAM,
                    url.pathSegments[2],
                )
                // The single-screen flag is added only when the app state is not KILLED_APP.
                if (state != ApplicationState.KILLED_APP) {
                    result.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
                result
            }
            // A module-only link maps to the module root, and a non-killed app gets the
            // clear-stack flag instead of single-screen.
            url.like("/lp/{int}") -> {
                val result = Url(webUrl)
                result.addPathSegments(
                    type,
                    url.pathSegments[1],
                )
                if (state != ApplicationState.KILLED_APP) {
                    result.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                }
                result
            }
            // Ссылки старого формата не содержат id модуля, он берётся из конфигурации
            url.like("/learning-programs/{int}") -> {
                val result = Url(webUrl)
                // A null supportConfiguration yields the literal segment "null", because toString
                // is called on the nullable id.
                result.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    WebUrlConsts.SEGMENT_PROGRAM,
                    url.pathSegments[1],
                )
                if (state != ApplicationState.KILLED_APP) {
                    result.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
                result
            }
            // A bare section link maps to the configured module root with the clear-stack flag.
            url.like("/learning-programs") -> {
                val result = Url(webUrl)
                result.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                )
                if (state != ApplicationState.KILLED_APP) {
                    result.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
                }
                result
            }
            else -> {
                null
            }
        }
    }

    companion object {
        /**
         * Section names that forType accepts alongside type.
         */
        private const val LEARNING_PROGRAMS_SECTION = "lp"
        private const val OLD_LEARNING_PROGRAMS_SECTION = "learning-programs"
    }
}
