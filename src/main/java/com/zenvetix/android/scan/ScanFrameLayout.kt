/*
 * Hosts a CameraX preview with a scan-box overlay and runs barcode analysis inside the box or over
 * the whole preview. The init block reads XML attributes, adds the PreviewView and then the
 * ScanAreaView on top, and applies the first scan settings. Setters store values in fields;
 * start() later copies them into a new CameraXManager and DefaultAnalyzer. Setters that also write
 * to the live analyzer take effect at once; the rest apply only at the next start(). A main-looper
 * Handler drives periodic autofocus until stop() removes its messages, and destroy() hides the
 * overlay and stops shake monitoring.
 */
package com.zenvetix.android.scan

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.camera.view.PreviewView

import com.google.mlkit.vision.barcode.common.Barcode
import com.zenvetix.android.scan.analyzer.DefaultAnalyzer
import com.zenvetix.android.scan.analyzer.IAnalyzerInterceptor
import com.zenvetix.android.scan.camera.CameraXManager
import com.zenvetix.android.scan.camera.JTCameraXConfig
import com.zenvetix.android.scan.decoder.IDecoder
import com.zenvetix.android.scan.decoder.ScanType
import com.zenvetix.android.scan.utils.ShakeMonitor

import kotlin.jvm.JvmOverloads

/**
 * @desc: 扫码FrameLayout：相机预览、扫描框与条码解析
 */
class ScanFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    //默认解析器
    private var analyzer: DefaultAnalyzer? = null
    /**
     * Read only inside start(); when true, start() sends the first focus message.
     */
    private var autoFocus = false
    private var gapTime = 0
    private var interceptor: IAnalyzerInterceptor? = null
    private var isFullScreen = false
    private var isSkip = false
    private var isUseOtherDecoder = false
    //自定义解析器或第三方解析
    private var otherDecoder: IDecoder? = null
    /**
     * Passed only to the DefaultAnalyzer constructor, so a change applies at the next start().
     */
    private var scanDecoderStrict = false
    /**
     * Like scanDecoderStrict, this reaches the analyzer only when start() builds a new one.
     */
    private var scanResultCallBack: ScanResultCallBack? = null
    private var scanWithBitmap = false
    /**
     * Last value reported by ShakeMonitor, kept so that an analyzer built later begins with the
     * current shake state.
     */
    private var shake = false
    private var videoCapture = false
    /**
     * Stays true unless the scan type is SIMPLE and another decoder is in use; see setScanConfig.
     */
    private var quickMode = true

    /**
     * ScanType.QR selects FORMAT_QR_CODE in startImageAnalyzer; every other value selects
     * FORMAT_CODE_128.
     */
    var scanType: Int = ScanType.SIMPLE
        private set
    // 是否开启对焦动画
    private var enableFocusAnim = false
    var surfaceView: PreviewView? = null
        private set
    var containerView: ScanAreaView? = null
        private set
    //相机
    var cameraXManager: CameraXManager? = null
    private var shakeMonitor: ShakeMonitor? = null

    /**
     * 默认帧率
     */
    private var defaultFrameLimit = 21

    /**
     * 分辨率
     */
    private var frame = 720

    /**
     * 是否开启图像旋转 矩阵计算
     */
    private var outputImageRotationEnabled = true

    /**
     * 其他码制
     */
    private var otherBarcodeFormats = intArrayOf()

    //自动聚焦
    private var autoFocusGap: Long = 3000
    /**
     * Each message focuses once and then re-posts itself after autoFocusGap, so one
     * sendEmptyMessage(0) starts a loop that lasts until removeMessages(0) is called. For example,
     * a full-screen 1080x1920 preview focuses at (540, 960).
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isFullScreen) {
                surfaceView?.let { view ->
                    val width = view.width
                    val height = view.height
                    val x = width / 2f
                    val y = height / 2f
                    cameraXManager?.cameraFocus(x, y, autoFocusGap)
                }
            } else {
                containerView?.let {
                    // Centre of the scan box in overlay pixels, e.g. left 60 and right 1020 give
                    // 480 + 60 = 540.
                    val x: Float = (it.currentRight - it.currentLeft) / 2f + it.currentLeft
                    val y: Float = (it.currentBottom - it.currentTop) / 2f + it.currentTop
                    cameraXManager?.cameraFocus(x, y, autoFocusGap)
                }
            }
            sendEmptyMessageDelayed(0, autoFocusGap)
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    private fun dp2px(context: Context, dpVal: Int): Int {
        return (dpVal * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 开启自动聚焦
     *
     * @param autoFocus：是否开启自动对焦
     * @param autoFocusGap：自动对焦时间间隔
     */
    fun setAutoFocus(autoFocus: Boolean, autoFocusGap: Long = 3000) {
        this.autoFocus = autoFocus
        // Values of 1000 ms or less are raised to 1000, so 500 becomes 1000 while 3000 is kept.
        if (autoFocusGap <= 1000) {
            this.autoFocusGap = 1000
        } else {
            this.autoFocusGap = autoFocusGap
        }
        // Only cancels pending focus messages; the loop is started again only by start() when
        // autoFocus is true.
        handler.removeMessages(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setFocusClickListener() {
        // Touch coordinates are taken in the overlay's own space and passed straight to
        // cameraFocus. Returning true on ACTION_DOWN consumes the gesture, while every other
        // action returns false.
        containerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                cameraXManager?.cameraFocus(event.x, event.y, autoFocusGap)
                //对焦动画
                if (enableFocusAnim) {
                    containerView?.startFocusAnim(event.x, event.y)
                }
                true
            } else false
        }
    }

    /**
     * 获取解析器
     */
    fun getDecoder(): IDecoder? {
        // Returns null before start() and after stop(), because the analyzer exists only between
        // those calls.
        return analyzer?.decoder
    }

    /**
     * 设置扫码配置
     *
     * @param scanType 扫码类型
     * @param quickMode 是否启用快速模式
     * @param isUseOtherDecoder 是否使用其他解析器解析码
     */
    fun setScanConfig(
        scanType: Int = ScanType.SIMPLE,
        quickMode: Boolean = true, isUseOtherDecoder: Boolean = false
    ) {
        this.scanType = scanType
        if (scanType == ScanType.SIMPLE) {
            this.isUseOtherDecoder = isUseOtherDecoder
            // With another decoder, an unset otherDecoder throws IllegalArgumentException after
            // scanType, isUseOtherDecoder and quickMode have already been assigned.
            // setOtherDecoder must therefore come first.
            if (isUseOtherDecoder) {
                this.quickMode = quickMode
                //使用其他解析器时必须保证otherDecoder已设置
                requireNotNull(otherDecoder) { "you must setOtherDecoder() method before call this method!!!" }
            } else {
                this.quickMode = true
            }
        } else {
            // Non-SIMPLE types always use the default decoder in quick mode.
            this.isUseOtherDecoder = false
            this.quickMode = true
        }
    }

    /**
     * 启动摄像头
     *
     * @param appContext application
     * @param needAnalyzer 是否启动解析
     */
    fun start(appContext: Application, needAnalyzer: Boolean = true) {
        // Shows the overlay again, because destroy() sets it to GONE.
        containerView?.let {
            if (it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
            }
        }
        // Posting defers setup until after the preview is laid out, so updateAreaParseConfig sees
        // nonzero sizes. The config fields are read when the runnable runs, not when start() is
        // called.
        surfaceView?.post {
            val cameraXConfig = JTCameraXConfig(
                needAnalyzer,
                takeImage = videoCapture,
                frame = this.frame, defaultFrameLimit = this.defaultFrameLimit,
                outputImageRotationEnabled = this.outputImageRotationEnabled
            )
            // surfaceView is assigned in init, so the assertion holds. Each start() replaces any
            // earlier manager reference.
            cameraXManager = CameraXManager(surfaceView!!, appContext, cameraXConfig)
            cameraXManager?.init()
            if (needAnalyzer) {
                startImageAnalyzer()
            }
            if (autoFocus) {
                handler.sendEmptyMessage(0)
            }
        }
    }

    private fun startImageAnalyzer() {
        // A fresh analyzer is built on every start. Every stored field is copied into it, so
        // settings made before start() are not lost.
        analyzer = DefaultAnalyzer(
            if (scanType == ScanType.QR) Barcode.FORMAT_QR_CODE else Barcode.FORMAT_CODE_128,
            otherBarcodeFormats, scanDecoderStrict, scanResultCallBack
        )
        analyzer?.isFullScreen = isFullScreen
        analyzer?.scanWithBitmap = scanWithBitmap
        analyzer?.quickMode = quickMode
        analyzer?.gapTime = gapTime
        analyzer?.isUseOtherDecoder = isUseOtherDecoder
        analyzer?.otherDecoder = otherDecoder
        analyzer?.interceptor = interceptor
        analyzer?.isSkip = isSkip
        analyzer?.shake = shake
        // This must follow the analyzer's creation, otherwise the area fractions would be written
        // to null and dropped.
        updateAreaParseConfig()
        analyzer?.let {
            cameraXManager?.run { startAnalyzer(it) }
        }
    }

    /**
     * Converts the scan box from pixels to fractions of the preview size. For example, with width
     * 1080, left 60 and right 1020 give 0.056 and 0.944. A right or bottom edge beyond the preview
     * is cut to its edge. When the preview has zero size, nothing is written.
     */
    private fun updateAreaParseConfig() {
        val width: Int = surfaceView?.width ?: 0
        val height: Int = surfaceView?.height ?: 0
        if (width != 0 && height != 0) {
            val left: Int = containerView?.currentLeft ?: 0
            val top: Int = containerView?.currentTop ?: 0
            var right: Int = containerView?.currentRight ?: width
            if (right > width) {
                right = width
            }
            var bottom: Int = containerView?.currentBottom ?: height
            if (bottom > height) {
                bottom = height
            }
            analyzer?.left = left.toFloat() / width.toFloat()
            analyzer?.top = top.toFloat() / height.toFloat()
            analyzer?.right = right.toFloat() / width.toFloat()
            analyzer?.bottom = bottom.toFloat() / height.toFloat()
        }
    }

    /**
     * 关闭闪光灯
     */
    fun closeFlash() {
        cameraXManager?.run { setFlashStatus(false) }
    }

    /**
     * please call this method when Activity or Fragment onDestroyView
     */
    fun destroy() {
        // Does not cancel the focus loop or stop the camera; stop() handles those.
        interceptor?.release()
        shakeMonitor?.run { stop() }
        containerView?.run { visibility = View.GONE }
        surfaceView?.run { removeAllViewsInLayout() }
    }

    /**
     * 打开闪光灯
     */
    fun openFlash() {
        cameraXManager?.run { setFlashStatus(true) }
    }

    /**
     * 开启晃动监听，晃动状态同步给解析器
     */
    fun openShakeMonitor() {
        // The callback updates both the field and any live analyzer, so the shake state survives
        // an analyzer rebuilt by a later start().
        shakeMonitor = ShakeMonitor(context) { result ->
            shake = result
            analyzer?.shake = result
        }.also { it.start() }
    }

    /**
     * 设置解析拦截器
     */
    fun setAnalyzerInterceptor(interceptor: IAnalyzerInterceptor) {
        this.interceptor = interceptor
    }

    /**
     * 设置默认帧率
     */
    fun setDefaultFrameLimit(defaultFrameLimit: Int) {
        // Read into JTCameraXConfig only at the next start().
        this.defaultFrameLimit = defaultFrameLimit
    }

    /**
     * Like the frame limit, the resolution is read only when start() builds the camera config.
     */
    fun setFrame(frame: Int) {
        this.frame = frame
    }

    /**
     * 是否开启全屏解析
     *
     * @param isFullScreen：true=开启全屏解析 false=分割解析
     */
    fun setFullScreenDecode(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        // Also updates a running analyzer; the autofocus handler reads this field on its next
        // message.
        analyzer?.isFullScreen = isFullScreen
    }

    fun setGapTime(gapTime: Int) {
        this.gapTime = gapTime
        // Applied to the live analyzer and kept for analyzers built later.
        analyzer?.gapTime = gapTime
    }

    /**
     * 设置扫描框上边距
     */
    fun setMarginTop(marginTop: Int) {
        containerView?.setMarginTop(marginTop)
    }

    /**
     * Stored and passed to the DefaultAnalyzer constructor as extra formats, so it applies at the
     * next start().
     */
    fun setOtherBarcodeFormats(@Barcode.BarcodeFormat vararg otherBarcodeFormats: Int) {
        this.otherBarcodeFormats = otherBarcodeFormats
    }

    /**
     * 设置其他解析器
     */
    fun setOtherDecoder(otherDecoder: IDecoder) {
        this.otherDecoder = otherDecoder
    }

    /**
     * 设置是否开启图像旋转
     */
    fun setOutputImageRotationEnabled(outputImageRotationEnabled: Boolean) {
        // Takes effect only at the next start().
        this.outputImageRotationEnabled = outputImageRotationEnabled
    }

    /**
     * 设置扫描框高度
     *
     * @param scanAreaHeight 扫描框高度
     */
    fun setScanAreaHeight(scanAreaHeight: Int) {
        // Recomputes the analyzer's area fractions right away, so a running scan follows the new
        // box height.
        containerView?.setScanAreaHeight(scanAreaHeight)
        updateAreaParseConfig()
    }

    /**
     * 扫码结果是否严格按照标准
     */
    fun setScanDecoderStrict(scanDecoderStrict: Boolean) {
        this.scanDecoderStrict = scanDecoderStrict
    }

    fun setScanResultCallBack(scanResultCallBack: ScanResultCallBack) {
        this.scanResultCallBack = scanResultCallBack
    }

    /**
     * 解析结果是否返回Bitmap
     */
    fun setScanWithBitmap(scanWithBitmap: Boolean) {
        this.scanWithBitmap = scanWithBitmap
        analyzer?.scanWithBitmap = this.scanWithBitmap
    }

    /**
     * 是否停止扫描：true=暂停扫描 false=继续扫描
     */
    fun setSkip(isSkip: Boolean) {
        this.isSkip = isSkip
        analyzer?.isSkip = this.isSkip
    }

    /**
     * 设置提示文案
     */
    fun setTip(tip: String?) {
        // Null or empty text is ignored, so an existing tip cannot be cleared through this method.
        if (TextUtils.isEmpty(tip)) {
            return
        }
        containerView?.setTip(tip)
    }

    /**
     * 是否开启拍照捕获
     *
     * @param videoCapture：true = 开启 false = 关闭
     */
    fun setVideoCapture(videoCapture: Boolean) {
        // Passed to the camera config as takeImage at the next start().
        this.videoCapture = videoCapture
    }

    /**
     * 停止扫码
     */
    fun stop() {
        // Ends the focus loop first. Nulling both references makes getDecoder() return null and
        // the flash calls do nothing until start() runs again.
        handler.removeMessages(0)
        cameraXManager?.run { stop() }
        analyzer?.run { release() }
        analyzer = null
        cameraXManager = null
    }

    /**
     * Attributes are read, and the typed array is recycled, before the child views are built from
     * the values.
     */
    init {
        context.obtainStyledAttributes(attrs, R.styleable.ScanFrameLayout).apply {
            // Defaults to 0 and is applied through setScanConfig at the end of this block.
            val type = getInt(R.styleable.ScanFrameLayout_scan_type, 0)
            // 扫描区上部偏移量
            val areaMarginTop = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_area_margin_top, dp2px(
                    context, 0
                )
            )
            // A nonzero style changes the default side margin from 0 dp to 60 dp.
            val areaStyle = getInt(
                R.styleable.ScanFrameLayout_area_style, 0
            )
            val gapTime = getInt(R.styleable.ScanFrameLayout_gap_time, 0)
            enableFocusAnim = getBoolean(R.styleable.ScanFrameLayout_enable_focus_anim, false)
            // 扫描区域左右外边距
            val areaMarginLeftOrRight = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_area_margin_left_or_right, dp2px(
                    context, if (areaStyle == 0) 0 else 60
                )
            )
            // 扫描高度
            val areaHeight = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_area_height, dp2px(
                    context, 160
                )
            )
            // 扫描框border类型
            val borderType =
                getInt(R.styleable.ScanFrameLayout_area_border_type, 0)
            // 扫描框border宽度
            val borderWidth = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_area_border_width, dp2px(
                    context, 0
                )
            )
            // 扫描框border颜色
            val borderColor = getColor(R.styleable.ScanFrameLayout_area_border_color, 0)
            // 扫描框四角宽度
            val angleSpace = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_angle_width, dp2px(
                    context, 10
                )
            )
            // 扫描区域的圆角
            val areaRadius = getDimensionPixelOffset(
                R.styleable.ScanFrameLayout_area_radius, dp2px(
                    context, 0
                )
            )
            val angleColor = getColor(R.styleable.ScanFrameLayout_angle_color, 0)
            val tipText = getString(R.styleable.ScanFrameLayout_tip_text)
            // 是否需要重绘扫描框的四个角
            val drawRect = getBoolean(R.styleable.ScanFrameLayout_draw_rect, true)
            // 0 selects PERFORMANCE; any other value selects COMPATIBLE.
            val implementation = getInteger(R.styleable.ScanFrameLayout_scan_implementationMode, 0)
            recycle()

            surfaceView = PreviewView(context).apply {
                setImplementationMode(
                    if (implementation == 0) PreviewView.ImplementationMode.PERFORMANCE
                    else PreviewView.ImplementationMode.COMPATIBLE
                )
            }
            // The preview is added first so the scan-box overlay, added next, draws above it in
            // the FrameLayout.
            addView(surfaceView)

            containerView = ScanAreaView(
                context, areaMarginTop, areaMarginLeftOrRight, areaHeight,
                borderWidth, borderColor, angleColor, angleSpace, borderType, areaRadius,
                areaStyle, drawRect, tipText
            )
            addView(containerView)

            // Passing false for the other decoder keeps setScanConfig from requiring otherDecoder
            // during construction.
            setScanConfig(type, true, false)
            setGapTime(gapTime)
            // Must run after containerView exists, because the touch listener is attached to it.
            setFocusClickListener()
        }
    }
}
