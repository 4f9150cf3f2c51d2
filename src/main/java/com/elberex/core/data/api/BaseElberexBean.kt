package com.elberex.core.data.api

/** The server's answer: success holds the data, error what went wrong. */
class BaseElberexBean<S, E>(val success: S, val error: E?)
