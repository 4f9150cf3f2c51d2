package com.elberex.commonresources.data.api

import java.io.Serializable

/** A file of the platform, as the server sends it. */
class ApiFile(val url: String?, val size: Long = 0) : Serializable
