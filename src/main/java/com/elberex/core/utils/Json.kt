package com.elberex.core.utils

import com.google.gson.Gson
import com.google.gson.JsonObject

/** A JSON object written as `json { "key" to value }`. */
class JsonBuilder {
    val jsonObject = JsonObject()

    infix fun String.to(value: Any?) {
        jsonObject.add(this, gson.toJsonTree(value))
    }

    private companion object {
        val gson = Gson()
    }
}

fun json(block: JsonBuilder.() -> Unit): JsonObject = JsonBuilder().apply(block).jsonObject
