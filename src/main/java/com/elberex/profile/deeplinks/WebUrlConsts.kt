/*
 * Path segment names that the profile parser and formatter both match against.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_INFO = "info"
    const val SEGMENT_FAVORITES = "favorites"
}
