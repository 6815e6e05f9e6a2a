/*
 * Robolectric tests of JtUpdateManager.checkUpdate and the update dialog it shows, run against the
 * "update" backend data. check() runs one check, waits for its callback and a little longer, and
 * returns the latest dialog only if it is still showing, so null means no prompt.
 * data.newestVersion changes the strategy and link of the newest version between checks, and the
 * log callback records why a check stayed quiet. The tests cover a user check with download and
 * install, each automatic strategy, skip by version and by day, the dismiss callback, silent
 * download on wifi, store links, and download failures.
 */
package com.zenvetix.android.update

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.cabinetOptions
import com.example.cabinet.testing.consoleActivity
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.setNetwork
import com.zenvetix.android.update.enum_.PlanBEnum
import com.zenvetix.android.update.manager.JtUpdateManager
import com.zenvetix.android.update.manager.view.AppUpdateDialogFragment
import com.zenvetix.android.update.utils.DownLoadFileUtil
import com.zenvetix.android.update.utils.SpUtils
import com.zenvetix.android.update.utils.TimeDateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {

    private val data = ConsoleData("update")

    @get:Rule
    val backend = BackendRule { data.dir }

    /**
     * Messages from the manager's log callback; several tests look for the reason a check showed
     * nothing.
     */
    private val log = mutableListOf<String>()

    @Before
    fun setUp() {
        // The flag is cleared before each test; the failure test clears it again before its second
        // check.
        JtUpdateManager.updateDialogIsShowing = false
        TerminalConsoleManager.instance.setLogCallBackListener { log += it }
    }

    private fun check(activity: FragmentActivity, byUser: Boolean): Dialog? {
        // A short idle first lets work left over from an earlier check settle before the dialog
        // shadows are reset.
        idleUntil(100) { false }
        ShadowDialog.reset()
        var done = false
        JtUpdateManager.checkUpdate(activity, clickByUser = byUser) { done = true }
        idleUntil { done }
        // The callback can come before the dialog is on screen, so the helper idles a further 300
        // ms before looking.
        idleUntil(300) { false }
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    /**
     * Helpers that read, test visibility of, and click a view inside a dialog; each fails through
     * !! if the id is missing.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Dialog.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun userCheckShowsTheDialogDownloadsWithProgressAndInstalls() {
        val activity = consoleActivity()
        // Not on wifi, so the user check below starts with no silent download in place.
        setNetwork(activity, wifi = false)
        val dialog = check(activity, byUser = true)!!
        assertEquals("2.0.0", dialog.text(R.id.tvVersion))
        assertTrue(dialog.text(R.id.tvContent).contains("新增柜机状态页"))
        assertTrue(dialog.visible(R.id.btnCancel))

        // Clicking update shows the loading row; the download is complete once "下载成功" is logged.
        dialog.click(R.id.btnUpdate)
        assertTrue(dialog.visible(R.id.llLoading))
        assertTrue(idleUntil { log.contains("下载成功") })
        assertEquals("100", dialog.text(R.id.tvProgress))
        // After the download the update button changes to the install-now text and an install
        // intent through the file provider is started.
        assertEquals(activity.getString(R.string.update_dialog_install_rightnow), dialog.text(R.id.btnUpdate))
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.example.cabinet.fileprovider", install.data!!.authority)
    }

    @Test
    fun automaticChecksFollowTheStrategy() {
        val activity = consoleActivity()
        // With strategy "3" an automatic check shows nothing and logs that reason.
        data.newestVersion(strategy = "3")
        assertNull(check(activity, byUser = false))
        assertTrue(log.contains("系统自身检测更新,升级策略,不提示升级"))

        data.newestVersion(strategy = "0")
        // With strategy "0" neither cancel nor skip is offered; the dialog is dismissed by hand
        // before the next check.
        val forced = check(activity, byUser = false)!!
        assertFalse(forced.visible(R.id.btnCancel))
        assertFalse(forced.visible(R.id.llSkip))
        forced.dismiss()

        data.newestVersion(strategy = "2")
        val weak = check(activity, byUser = false)!!
        // With strategy "2" a skip row is offered; clicking it shows its tick, and cancelling then
        // stores a skip for version 2.0.0.
        assertTrue(weak.visible(R.id.llSkip))
        weak.click(R.id.llSkip)
        assertTrue(weak.visible(R.id.ivSkip))
        weak.click(R.id.btnCancel)
        assertTrue(SpUtils.getSkipVersion("2.0.0"))

        // A stored skip day that is not today keeps the day rule out, so the version skip alone
        // hides the automatic prompt while a user check still shows the dialog.
        SpUtils.saveSkipDay("2.0.0", "another day")
        assertNull(check(activity, byUser = false))
        assertTrue(log.contains("系统自身检测更新,升级策略,弱提示,当前版本跳过更新"))
        assertTrue(check(activity, byUser = true) != null)
    }

    @Test
    fun cancellingTheDialogRunsItsDismissCallbackOnce() {
        val activity = consoleActivity()
        val dialog = check(activity, byUser = true)!!
        var dismissed = 0
        (activity.supportFragmentManager.findFragmentByTag("updateDialog") as AppUpdateDialogFragment).dismissCallBack { dismissed++ }
        // cancel() rather than a button click; the callback must run exactly once.
        dialog.cancel()
        idleUntil(300) { false }
        assertEquals(1, dismissed)
    }

    @Test
    fun aWeakPromptComesOnceADay() {
        val activity = consoleActivity()
        data.newestVersion(strategy = "2")
        // Cancelling a strategy "2" prompt without ticking skip stores today as the skip day, so
        // the next automatic check stays quiet.
        check(activity, byUser = false)!!.click(R.id.btnCancel)
        assertTrue(SpUtils.getSkipDay("2.0.0", TimeDateUtil.getToday()))
        assertNull(check(activity, byUser = false))
        assertTrue(log.contains("系统自身检测更新,升级策略,弱提示,当天跳过更新"))
    }

    @Test
    fun silentDownloadOnWifiIsOfferedForInstallNextTime() {
        val activity = consoleActivity()
        // On wifi with strategy "4" an automatic check shows nothing and downloads the file in the
        // background.
        setNetwork(activity, wifi = true)
        data.newestVersion(strategy = "4")
        assertNull(check(activity, byUser = false))
        val silent = DownLoadFileUtil.getSilentFile(activity, cabinetOptions().apkFilePath, "2.0.0")
        // The wait ends when the silent file reaches 553 bytes.
        assertTrue(idleUntil { silent.length() == 553L })

        data.newestVersion(strategy = "1")
        // With the file already present, a strategy "1" dialog shows the silent hint and its
        // cancel button takes the install-skip text.
        val dialog = check(activity, byUser = false)!!
        assertTrue(dialog.visible(R.id.tvSilentHint))
        assertEquals(activity.getString(R.string.update_dialog_install_skip), dialog.text(R.id.btnCancel))
    }

    @Test
    fun aMarketLinkOpensTheStore() {
        val activity = consoleActivity()
        // A market link is expected to open the store package with that link instead of
        // downloading.
        data.newestVersion(strategy = "1", link = "market://details?id=com.example.cabinet")
        check(activity, byUser = true)!!.click(R.id.btnUpdate)
        val store = shadowOf(activity.application).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("market://details?id=com.example.cabinet", store.dataString)
    }

    @Test
    fun aFailedDownloadToastsOrOffersTheBrowser() {
        val activity = consoleActivity()
        setNetwork(activity, wifi = false)
        // The download link points to a file the backend does not serve, so the download fails and
        // a toast is shown.
        data.newestVersion(strategy = "1", link = "https://files.example/files/gone.apk")
        check(activity, byUser = true)!!.click(R.id.btnUpdate)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "文件下载失败" })
        ShadowDialog.getLatestDialog().dismiss()

        JtUpdateManager.updateDialogIsShowing = false
        // Re-initialising with the DIALOG_HINT plan makes the same failure raise a second dialog
        // instead of a toast.
        TerminalConsoleManager.instance.init(activity, cabinetOptions().apply { downFailOpenBrowser = PlanBEnum.DIALOG_HINT })
        val update = check(activity, byUser = true)!!
        update.click(R.id.btnUpdate)
        // The wait ends when a dialog other than the update dialog appears; its open button starts
        // a view of the download link.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() !== update })
        val browser = ShadowDialog.getLatestDialog()
        browser.click(R.id.tvOpen)
        assertEquals("https://files.example/files/gone.apk", shadowOf(activity.application).nextStartedActivity.dataString)
    }
}
