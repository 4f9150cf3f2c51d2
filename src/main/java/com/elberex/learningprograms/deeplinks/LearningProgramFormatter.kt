/*
 * Builds a link string by appending program and category path segments and an optional
 * single-screen query flag to the given Url, then returning its stringUrl.
 */
package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

internal class LearningProgramFormatter : RouterFormatter<LearningProgramFormatterArguments>() {
    override fun formatArguments(
        data: LearningProgramFormatterArguments,
        url: Url,
    ): String =
        url.apply {
            with(data) {
                // Program segments come before category segments, so ids 5 and 7 give
                // program/5/category/7; a null id adds neither of its segments.
                learningProgramId?.let {
                    url.addPathSegment(WebUrlConsts.SEGMENT_PROGRAM)
                    url.addPathSegment(it.toString())
                }
                categoryId?.let {
                    url.addPathSegment(WebUrlConsts.SEGMENT_CATEGORY)
                    url.addPathSegment(it.toString())
                }
                if (isSkipHomeScreen) {
                    url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
            }
        }.stringUrl
}
