/*
 * Exercises JtWebSandboxClient against a BackendRule serving a ConsoleData directory. Initializing
 * with offline downloads on fetches the packages: their records land in WebAppDb, their files in
 * OfflineHelper's current, new and temp folders. Tests first wait for those files and records.
 * Then they ask handleUrl to map online URLs to local file URLs, or edit the served data through
 * shop so the next sync sees a new version. They also cover online apps, stale records, gray
 * scope, debug test packages and cleaning. The last test checks the version and scope rules of
 * WebAppInfo and AppInfo on their own.
 */
package com.zenvetix.android.sandbox

import android.app.Application
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.cabinetOptions
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.initSandbox
import com.google.gson.JsonObject
import com.zenvetix.android.sandbox.db.WebAppDb
import com.zenvetix.android.sandbox.db.WebAppInfo
import com.zenvetix.android.sandbox.http.AppInfo
import com.zenvetix.android.sandbox.offline.OfflineHelper
import com.zenvetix.android.sandbox.ui.JtWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SandboxClientTest {

    /**
     * The backend serves this data's directory, and shop edits it in place, so a later sync sees
     * the edited version.
     */
    private val data = ConsoleData("sandbox")

    /**
     * As a JUnit rule it wraps each test; the directory is handed over through a lambda.
     */
    @get:Rule
    val backend = BackendRule { data.dir }

    /**
     * Getters, so each use reads the singleton that the latest init left in place.
     */
    private val client get() = JtWebSandboxClient.instance
    private val dao get() = WebAppDb.instance.webAppDao

    /**
     * With isDownloadOffline true, init itself starts fetching packages, which is why each test
     * first polls for files or records.
     */
    private fun offline(isDebug: Boolean = false): Application =
        initSandbox(SandboxConfig(isDebug = isDebug, terminalOptions = cabinetOptions(), isDownloadOffline = true))

    /**
     * The current folder holds the package that handleUrl serves from.
     */
    private fun cur(app: Application, appId: String) = OfflineHelper.getCurFile(app, appId)

    /**
     * Edits the first entry in the cabinet offline list in place; the tests treat that entry as
     * the shop app.
     */
    private fun shop(change: (JsonObject) -> Unit) = data.edit {
        change(it.getAsJsonObject("offlineApps").getAsJsonObject("cabinet").getAsJsonArray("applications")[0].asJsonObject)
    }

    @Test
    fun openShowsTheOnlinePage() {
        val app = initSandbox()
        // With an online URL and no offline app id, open starts JtWebActivity with the URL
        // unchanged, and the activity loads it as given.
        client.open(app, "https://h5.example/shop/")
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://h5.example/shop/", started.getStringExtra(JtWebActivity.URL_KEY))
        val activity = Robolectric.buildActivity(JtWebActivity::class.java, started).setup().get()
        assertEquals("https://h5.example/shop/", shadowOf(activity.binding.jtWv).lastLoadedUrl)
    }

    @Test
    fun aPriorityThreePackageIsFetchedAndOpenedLocally() {
        val app = offline()
        // The first fetch unpacks shop into its current folder and records V1.0.0 as the current
        // version.
        assertTrue(idleUntil { File(cur(app, "shop"), "index.html").exists() })
        assertEquals("V1.0.0", dao.queryByKey("shop")!!.currentVersion)
        // news gets no record from the first sync; the message names the gray scope as the reason.
        assertNull("outside the gray scope", dao.queryByKey("news"))

        val index = File(cur(app, "shop"), "detail/index.html")
        // The URL path is mapped onto the package folder: "/detail/" becomes detail/index.html.
        // The query and fragment are appended to the file URL, so "?id=7#top" follows the path.
        assertEquals("file://${index.absolutePath}?id=7#top", client.handleUrl(app, "https://h5.example/detail/?id=7#top", "shop"))
        // A path without its trailing slash maps to the same detail/index.html.
        assertEquals("file://${index.absolutePath}?id=7", client.handleUrl(app, "https://h5.example/detail?id=7", "shop"))
        // The offlineAppId query parameter picks the package for open. The started activity gets
        // the package's root index.html with the query kept.
        client.open(app, "https://h5.example/?offlineAppId=shop")
        assertEquals("file://${File(cur(app, "shop"), "index.html").absolutePath}?offlineAppId=shop",
            shadowOf(app).nextStartedActivity.getStringExtra(JtWebActivity.URL_KEY))
    }

    @Test
    fun aNewVersionIsFetchedToNewAndSwappedInAtTheNextOpen() {
        val app = offline()
        assertTrue(idleUntil { dao.queryByKey("shop")?.currentVersion == "V1.0.0" })
        // Publishes V1.1.0 with a new download link in the served data.
        shop {
            it.addProperty("versionCode", "V1.1.0")
            it.addProperty("downloadLink", "https://files.example/files/shop-1.1.0.zip")
        }
        // The sync downloads into the new folder, leaving the current folder in place.
        client.syncOfflineAppData()
        val newDir = OfflineHelper.getNewFile(app, "shop")
        // currentVersion reads V1.1.0 once the new folder holds the files, even before they are
        // moved into place.
        assertTrue(idleUntil { File(newDir, "index.html").exists() && dao.queryByKey("shop")?.currentVersion == "V1.1.0" })

        // The next handleUrl moves the new folder into place: afterwards the new folder is gone
        // and the served index.html contains V1.1.0.
        val url = client.handleUrl(app, "https://h5.example/", "shop")
        assertFalse(newDir.exists())
        assertTrue(File(url.removePrefix("file://")).readText().contains("V1.1.0"))
    }

    @Test
    fun onlineAppsAndStaleRecordsAndGrayScope() {
        val app = offline()
        assertTrue(idleUntil { dao.queryByKey("shop")?.currentVersion == "V1.0.0" })
        // The insert runs on another thread, and join waits for it, so the record exists before
        // the sync starts.
        thread { dao.insert(WebAppInfo("gone", version = "V1.0.0")) }.join()

        // Syncing with a site id brings news into scope. The "gone" record, absent from the served
        // list, is deleted.
        client.syncOfflineAppData("site-9")
        assertTrue(idleUntil { dao.queryByKey("news") != null && dao.queryByKey("gone") == null })
        val news = dao.queryByKey("news")!!
        // news is an online app with priority 1.
        assertTrue(news.online)
        assertEquals(1, news.priority)
        // For an online app, handleUrl returns the URL unchanged and nothing is fetched into its
        // temp folder.
        assertEquals("https://h5.example/news", client.handleUrl(app, "https://h5.example/news", "news"))
        assertFalse(OfflineHelper.getTempFile(app, "news").exists())
    }

    @Test
    fun withoutUsableFilesTheOnlinePageOpensAndAFetchStarts() {
        val app = offline()
        assertTrue(idleUntil { File(cur(app, "shop"), "index.html").exists() })
        // A path with no matching file in the package falls back to the online URL.
        assertEquals("https://h5.example/nowhere/", client.handleUrl(app, "https://h5.example/nowhere/", "shop"))
        // An app id with no record also returns the URL unchanged.
        assertEquals("https://h5.example/", client.handleUrl(app, "https://h5.example/", "unknown"))

        // Storing a version newer than the current one makes the local files count as outdated.
        val record = dao.queryByKey("shop")!!.apply { version = "V1.1.0"; downloadUrl = "https://files.example/files/shop-1.1.0.zip" }
        thread { dao.insert(record) }.join()
        // So handleUrl answers with the online URL while a fetch of the new version into the new
        // folder starts.
        assertEquals("https://h5.example/", client.handleUrl(app, "https://h5.example/", "shop"))
        assertTrue(idleUntil { File(OfflineHelper.getNewFile(app, "shop"), "index.html").exists() })
    }

    @Test
    fun debugTestConfigFetchesTheTestPackageWhileTheLocalOneOpens() {
        val app = offline(isDebug = true)
        assertTrue(idleUntil { File(cur(app, "shop"), "index.html").exists() })
        val record = dao.queryByKey("shop")!!
        // In debug mode an enabled testConfig with a url makes handleUrl fetch that package into
        // the new folder.
        record.testConfig = """{"enable":true,"url":"https://files.example/files/shop-1.1.0.zip"}"""
        thread { dao.insert(record) }.join()

        // The local file URL is still returned while that test package downloads.
        val url = client.handleUrl(app, "https://h5.example/", "shop")
        assertTrue(url.startsWith("file://"))
        val newIndex = File(OfflineHelper.getNewFile(app, "shop"), "index.html")
        assertTrue(idleUntil { newIndex.exists() })
        assertTrue(newIndex.readText().contains("V1.1.0"))
    }

    @Test
    fun cleanRemovesRecordsAndFiles() {
        val app = offline()
        assertTrue(idleUntil { File(cur(app, "shop"), "index.html").exists() })
        // clean deletes the JtOfflineWebAssets folder under filesDir and every record. Both finish
        // later, hence the polls.
        client.clean()
        assertTrue(idleUntil { !File(app.filesDir, "JtOfflineWebAssets").exists() })
        assertTrue(idleUntil { dao.queryAll()!!.isEmpty() })
    }

    @Test
    fun versionRules() {
        fun info(version: String?, current: String?) = WebAppInfo("a", version = version, currentVersion = current)
        // Version parts compare as numbers, and the V is compared without case, so 1.10.0 is newer
        // than 1.9.0.
        assertTrue(info("V1.10.0", "v1.9.0").hasNewVersion())
        // An empty current version counts as older than any version.
        assertTrue(info("V1.0.0", "").hasNewVersion())
        assertFalse(info("V1.0.0", "V1.0.0").hasNewVersion())
        // A two-part "V2.0" does not count as newer than a three-part current version.
        assertFalse(info("V2.0", "V1.0.0").hasNewVersion())
        // A null version never counts as new.
        assertFalse(info(null, "V1.0.0").hasNewVersion())

        // isNeedUpdateCurrentVersion is true when the current version is ahead of the version, as
        // V1.2.0 is of V1.0.0.
        assertTrue(info("V1.0.0", "V1.2.0").isNeedUpdateCurrentVersion)
        assertFalse(info("V1.2.0", "V1.0.0").isNeedUpdateCurrentVersion)
        // An empty current version does not need updating.
        assertFalse(info("V1.0.0", "").isNeedUpdateCurrentVersion)

        // Only the last argument is set; isHit tests against this comma-separated scope list.
        fun scope(particulars: String?) = AppInfo("a", null, null, null, null, null, null, null, null, null, particulars)
        // With no scope, everything matches, even a null input; with a scope, null never matches.
        assertTrue(scope(null).isHit(null))
        assertFalse(scope("a,b").isHit(null))
        // One shared item, "b", is enough for a match.
        assertTrue(scope("a,b").isHit("b,c"))
        // Items are compared without trimming, so " b" misses "b".
        assertFalse(scope("a,b").isHit(" b"))
    }
}
