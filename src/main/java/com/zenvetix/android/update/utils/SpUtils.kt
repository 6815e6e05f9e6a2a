/*
 * Stores update-prompt choices in the private "update_sp" preferences: a skip day per version,
 * skipped-version flags, the day the consultative prompt was last skipped, and the latest
 * consultative list as JSON. init must be called first. Before that, every save does nothing, and
 * every getter returns false or null.
 */
package com.zenvetix.android.update.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zenvetix.android.update.bean.ConsultativeBean

object SpUtils {
    private var updateSp: SharedPreferences? = null

    fun init(context: Context) {
        updateSp = context.getSharedPreferences("update_sp", Context.MODE_PRIVATE)
    }

    fun saveSkipDay(version: String, day: String) {
        updateSp?.edit()?.putString("${version}_day", day)?.apply()
    }

    fun getSkipDay(version: String, nowDay: String): Boolean {
        val oldDay = updateSp?.getString("${version}_day", "")
        // This is an exact string match, so a day saved for a version suppresses the prompt only
        // while the caller passes that same day string.
        return oldDay == nowDay
    }

    fun saveSkipVersion(key: String) {
        updateSp?.edit()?.putBoolean(key, true)?.apply()
    }

    fun getSkipVersion(key: String) = updateSp?.getBoolean(key, false) ?: false

    //--------以下是咨询-----------
    fun saveSkipConsultativeUpdate(day: String) {
        updateSp?.edit()?.putString("consultative_time", day)?.apply()
    }

    fun getSkipConsultativeUpdate(day: String): Boolean {
        val oldTime = updateSp?.getString("consultative_time", "") ?: ""
        // When nothing is saved the stored value is blank, and isNotBlank keeps a blank argument
        // from matching it.
        return oldTime.isNotBlank() && oldTime == day
    }

    fun saveLatestConsultative(consultative: String?) {
        updateSp?.edit()?.putString("consultative_latest", consultative)?.apply()
    }

    fun getLatestConsultative(): List<ConsultativeBean>? =
        getDataList(updateSp?.getString("consultative_latest", ""), ConsultativeBean::class.java)

    /**
     * Parses a JSON array one element at a time with Gson. It returns null for null or blank input
     * or for any failure, such as an object instead of an array. It never returns a partial list,
     * because list is assigned only after the loop finishes.
     */
    private fun <T> getDataList(json: String?, clazz: Class<T>): List<T>? {
        var list: MutableList<T>? = null
        if (json.isNullOrBlank()) return list
        kotlin.runCatching {
            val result = mutableListOf<T>()
            val parser = JsonParser().parse(json)
            val array = parser.asJsonArray
            val gson = Gson()
            for (bean in array) {
                val t = gson.fromJson(bean, clazz)
                result.add(t)
            }
            list = result
        }.onFailure {
            it.printStackTrace()
        }
        return list
    }
}
