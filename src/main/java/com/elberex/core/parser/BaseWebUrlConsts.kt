/*
 * Holds the query-parameter keys for web links, both as instance properties and as compile-time
 * constants in the companion.
 */
package com.elberex.core.parser

/**
 * Константы query-параметров веб-ссылок
 */
abstract class BaseWebUrlConsts {

    val QUERY_IS_SINGLE_SCREEN = "isSkipHomeScreen"

    val QUERY_CLEAR_STACK = "isReplaceScreen"

    companion object QueryConsts {
        const val QUERY_IS_SINGLE_SCREEN = "isSkipHomeScreen"
        const val QUERY_CLEAR_STACK = "isReplaceScreen"
    }
}
