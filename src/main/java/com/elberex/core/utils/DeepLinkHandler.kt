package com.elberex.core.utils

/** Opens the app's deep links found in texts. */
class DeepLinkHandler
