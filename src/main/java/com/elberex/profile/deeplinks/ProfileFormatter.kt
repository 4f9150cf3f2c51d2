/*
 * Builds the profile deeplink URL by adding the info segment when page is set, favorites after it
 * when nextPage is also set, and then the single-screen query flag.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

class ProfileFormatter : RouterFormatter<ProfileFormatterArguments>() {
    override fun formatArguments(data: ProfileFormatterArguments, url: Url): String {
        if (data.page != null) {
            url.addPathSegment(WebUrlConsts.SEGMENT_INFO)
            // The segments depend only on whether the fields are null, not on their values, and
            // nextPage is ignored without a page.
            if (data.nextPage != null) {
                url.addPathSegment(WebUrlConsts.SEGMENT_FAVORITES)
            }
        }
        url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, data.isSingleScreen)
        return url.stringUrl
    }
}
