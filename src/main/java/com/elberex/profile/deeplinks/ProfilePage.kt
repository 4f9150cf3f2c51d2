/*
 * Profile pages that ProfileParser can resolve from a deeplink.
 */
package com.elberex.profile.deeplinks

enum class ProfilePage {
    INFO,
    FAVORITES
}
