/*
 * Profile deeplink data: the formatter's arguments and a parsed link's result, each with an
 * optional page and next page.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.RouterFormatterArguments

class ProfileFormatterArguments(
    moduleId: Int,
    val page: ProfilePage? = null,
    val nextPage: ProfilePage? = null,
    val isSingleScreen: Boolean = false,
) : RouterFormatterArguments(moduleId)

class ProfileParsedData(
    val deeplink: Deeplink,
    val page: ProfilePage? = null,
    val nextPage: ProfilePage? = null,
)
