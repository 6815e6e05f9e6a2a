package com.elroro.terminal.flutter_terminal.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object JsonUtils {
    fun <T> fromJson2(string: String?, valueType: Class<T>): T? {
        return try {
            val gson = Gson()
            gson.fromJson(string, valueType)
        } catch (e: Exception) {
            null
        }
    }

    inline fun <reified T> fromJsonList(string: String?): List<T>? {
        return try {
            val gson = Gson()
            gson.fromJson<List<T>>(string!!, object :
                TypeToken<List<T>?>() {}.type as Type) as List<T>?
        } catch (e: Exception) {
            null
        }
    }

    fun toJson2(`object`: Any?): String? {
        return try {
            val gson = Gson()
            gson.toJson(`object`)
        } catch (e: Exception) {
            null
        }
    }
}
