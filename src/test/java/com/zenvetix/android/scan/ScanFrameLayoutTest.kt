package com.zenvetix.android.scan

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.example.cabinet.testing.CodeFrame
import com.example.cabinet.testing.cameraSees
import com.example.cabinet.testing.idleUntil
import com.google.zxing.BarcodeFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanFrameLayoutTest {

    private val results = mutableListOf<Pair<List<String>, Bitmap?>>()
    private val logs = mutableListOf<String>()
    private lateinit var scan: ScanFrameLayout

    private val callBack = object : ScanResultCallBack {
        override fun onResult(result: MutableList<String>, bitmap: Bitmap?) {
            synchronized(results) { results += result.toList() to bitmap }
        }
        override fun onFailure(throwable: Throwable?, errorMsg: String?) { synchronized(logs) { logs += "failure $errorMsg" } }
        override fun onLog(throwable: Throwable?, errorMsg: String?) { synchronized(logs) { logs += "$errorMsg" } }
    }

    private fun layout(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        scan = ScanFrameLayout(activity)
        activity.setContentView(scan, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        scan.setScanResultCallBack(callBack)
        return activity
    }

    private fun firstResult(): Pair<List<String>, Bitmap?>? {
        idleUntil(5000) { synchronized(results) { results.isNotEmpty() } }
        return synchronized(results) { results.firstOrNull() }
    }

    @After
    fun tearDown() {
        if (::scan.isInitialized) scan.stop()
    }

    @Test
    fun aQrCodeInTheScanBoxIsReportedWithItsBitmap() {
        val activity = layout()
        cameraSees(CodeFrame().code("cabinet-qr", BarcodeFormat.QR_CODE, 100, 20, 120, 120).write("qr-top"))
        scan.setScanConfig(1)
        scan.setScanWithBitmap(true)
        scan.start(activity.application)
        val (codes, bitmap) = firstResult()!!
        assertEquals(listOf("cabinet-qr"), codes)
        assertNotNull(bitmap)
    }

    @Test
    fun aCode128OutsideTheBoxIsReadOnlyFullScreen() {
        val activity = layout()
        cameraSees(CodeFrame().code("CAB-128", BarcodeFormat.CODE_128, 20, 300, 280, 80).write("code128-low"))
        scan.setScanConfig(0)
        scan.start(activity.application)
        assertNull(firstResult())

        scan.setFullScreenDecode(true)
        assertEquals(listOf("CAB-128"), firstResult()!!.first)
    }
}
