/*
 * Resolves a profile deeplink. When the first nextSegmentOrNull value is info, the page is INFO
 * and nextSegmentOrNull is read again to decide nextPage. Any other first value, including null,
 * gives data holding only the deeplink.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

class ProfileParser : LinkParser<ProfileParsedData> {

    override fun parse(deeplink: Deeplink): ProfileParsedData {
        return when (deeplink.nextSegmentOrNull) {
            WebUrlConsts.SEGMENT_INFO -> {
                ProfileParsedData(
                        deeplink,
                        page = ProfilePage.INFO,
                        nextPage = when (deeplink.nextSegmentOrNull) {
                            WebUrlConsts.SEGMENT_FAVORITES -> ProfilePage.FAVORITES
                            else -> null
                        }
                )
            }
            else -> ProfileParsedData(deeplink)
        }
    }
}
