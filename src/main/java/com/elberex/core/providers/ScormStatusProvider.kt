package com.elberex.core.providers

import com.google.gson.JsonParser

/** Reads what a SCORM package posts: a JSON message whose "data" is the package's state. */
class ScormStatusProvider {
    fun getDataField(message: String): String? =
        runCatching { JsonParser.parseString(message).asJsonObject.get("data")?.toString() }.getOrNull()
}
