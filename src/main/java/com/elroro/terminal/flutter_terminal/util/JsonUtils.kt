/*
 * Wraps Gson parsing and serialization so that any exception thrown along the way becomes a null
 * result instead of propagating to the caller.
 */
package com.elroro.terminal.flutter_terminal.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {
    fun <T> fromJson(string: String?, valueType: Class<T>): T? {
        return try {
            Gson().fromJson(string, valueType)
        } catch (e: Exception) {
            null
        }
    }

    inline fun <reified T> fromJsonList(string: String?): List<T>? {
        return try {
            // The anonymous TypeToken subclass captures the reified List<T> type; a null string
            // fails the !! check and, like malformed JSON, ends up returning null.
            Gson().fromJson<List<T>>(string!!, object : TypeToken<List<T>?>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun toJson(value: Any?): String? {
        return try {
            Gson().toJson(value)
        } catch (e: Exception) {
            null
        }
    }
}
