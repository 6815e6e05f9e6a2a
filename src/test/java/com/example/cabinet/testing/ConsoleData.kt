package com.example.cabinet.testing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * A copy of the shipped backend data in target/test-data/<name>, whose console.json a test may
 * change, also while the server runs.
 */
class ConsoleData(name: String) {
    val dir = File("target/test-data/$name").apply {
        deleteRecursively()
        File("stubs/server/data").copyRecursively(this)
    }
    private val file = File(dir, "console.json")

    fun edit(change: (JsonObject) -> Unit) {
        val json = JsonParser.parseString(file.readText()).asJsonObject
        change(json)
        file.writeText(json.toString())
    }

    /** Sets the strategy code and download link of the newest cabinet-android version. */
    fun newestVersion(strategy: String, link: String = "https://files.example/files/cabinet-2.0.0.apk") = edit {
        val newest = it.getAsJsonObject("versions").getAsJsonArray("cabinet-android")[1].asJsonObject
        newest.getAsJsonObject("updateStrategy").addProperty("code", strategy)
        newest.addProperty("downloadLink", link)
    }
}
