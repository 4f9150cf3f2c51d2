/*
 * Parses a URL string into a schema, a host, path segments and a query map, lets callers add
 * segments and queries, and rebuilds the string from those parts. Parsing happens once in the init
 * block. After that the mutable list and map are the only source for stringUrl and like(), so
 * changes made through the add methods show up in both.
 */
package com.elberex.core.parser

import com.elberex.core.isNumber
import java.util.regex.Pattern

class Url(url: String) {

    companion object {
        const val SCHEMA_PATTERN = "^([a-zA-Z][a-zA-Z0-9+.-]*)://"
        /**
         * Captures everything after "://" up to the first '/', '?' or '#'.
         */
        const val HOST_PATTERN = "^[a-zA-Z][a-zA-Z0-9+.-]*://([^/?#]*)"
    }

    var schema = ""
    var host = ""

    /**
     * mutableMapOf keeps insertion order, so stringUrl writes queries in the order they were
     * added, and a repeated key keeps only its last value.
     */
    val queries = mutableMapOf<String, String>()

    val pathSegments = mutableListOf<String>()

    init {
        val trimUrl = url.trim()

        Pattern.compile(SCHEMA_PATTERN).matcher(trimUrl).also {
            if (it.find()) {
                schema = it.group(1)
            }
        }

        Pattern.compile(HOST_PATTERN).matcher(trimUrl).also {
            if (it.find()) {
                host = it.group(1)
            }
        }

        trimUrl.replace("$schema://$host/", "")
            .trimEnd().also { schemeLess ->
                if (schemeLess.isNotEmpty()) {
                    if (schemeLess.contains("?")) {
                        // limit = 2 keeps any later '?' inside the query part.
                        with(schemeLess.split("?", limit = 2)) {
                            queries.putAll(
                                this[1].split("&").filter { it.isNotEmpty() }.map {
                                    it.split("=", limit = 2).run {
                                        this[0] to getOrElse(1) { "" }
                                    }
                                }.toMap()
                            )
                            pathSegments.addAll(this[0].split("/"))
                        }
                    } else {
                        pathSegments.addAll(schemeLess.split("/"))
                    }
                }
            }
    }

    fun addPathSegment(segment: String) {
        pathSegments.add(segment)
    }

    fun addPathSegments(vararg segments: String) {
        segments.forEach { segment ->
            pathSegments.add(segment)
        }
    }

    fun addQuery(key: String, value: String) {
        queries[key] = value
    }

    fun addQuery(key: String, value: Boolean) {
        addQuery(key = key, value = value.toString())
    }

    /**
     * Always ends with '/', so the joined path segments follow it directly.
     */
    val baseString get() = "$schema://$host/"

    /**
     * Возвращает из объекта строку-ссылку
     */
    val stringUrl
        get() = StringBuilder()
            .append(baseString)
            .append(pathSegments.joinToString("/"))
            .append(if (queries.isNotEmpty()) {
                // The '?' is written only when at least one query exists, so a URL without queries
                // has no trailing '?'.
                StringBuilder()
                    .append("?")
                    .append(
                        queries.map { "${it.key}=${it.value}" }.joinToString("&")
                    )
                    .toString()
            } else {
                ""
            })
            .toString()

    /**
     * Возвращает true, если ссылка соответствует паттерну
     */
    fun like(like: String): Boolean {
        // The leading '/' is removed so "/news/{int}" and "news/{int}" are treated alike; "{int}"
        // matches any segment that passes isNumber.
        val s = like.trim().removePrefix("/").split('/')

        // The pattern is compared only against a prefix of the path: [news, 5, edit] matches
        // "/news/{int}", but a path shorter than the pattern never matches, which also keeps the
        // indexing in range.
        if (pathSegments.size < s.size) {
            return false
        } else {
            return s.mapIndexed { i, part ->
                if (part == "{int}") {
                    isNumber(pathSegments[i])
                } else {
                    pathSegments[i] == part
                }
            }.all { it }
        }
    }
}
