/*
 * Builds a set of CameraX use cases in the constructor and binds them to a PreviewView. The
 * constructor always makes a preview, and adds photo capture, image analysis and video capture
 * when the config flags ask for them; all but video share one resolution selector aimed at a 16:9
 * size derived from config.frame. It also installs a tap-to-focus listener. init() later gets the
 * process camera provider, binds every collected use case as one group to the PreviewView's
 * context, stores the Camera and attaches the preview surface. startAnalyzer and takePhoto share
 * executorService, which stop() and destroy() shut down.
 */
package com.zenvetix.android.scan.camera

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Range
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCase
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.zenvetix.android.scan.ScanResultCallBack
import com.zenvetix.android.scan.analyzer.ExecutorServiceHelper
import com.zenvetix.android.scan.utils.CameraUtil
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * cameraX管理类
 *
 * @param appContext 上下文
 */
class CameraXManager(
    private val pvCamera: PreviewView,
    private val appContext: Application,
    private val cameraXConfig: JTCameraXConfig,
    private val callBack: ScanResultCallBack? = null
) {

    /**
     * Set only by init() after binding succeeds, so cameraFocus and setFlashStatus do nothing
     * through their safe calls until then.
     */
    var camera: Camera? = null
        private set

    /**
     * Lazy, so the check and its log run once, on first read from init() or stop(). It is true
     * only when the configured selector is the front camera and CameraUtil.hasFrontCamera
     * returns false.
     */
    private val hasFrontCameraError by lazy {
        //查看是否有错误的设置
        if (cameraXConfig.cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            //开启了前置摄像头 查看是否有前置摄像头
            val hasFrontCamera = CameraUtil.hasFrontCamera(appContext)
            callBack?.onLog(null, "前置摄像头=>$hasFrontCamera")
            return@lazy !hasFrontCamera
        }
        return@lazy false
    }
    /**
     * Filled in the init block in the order preview, image capture, analysis, video; init() adds
     * them all to one group, and getUseCases hands out this same list.
     */
    private val useCases= arrayListOf<UseCase>()

    private val scanSize by lazy {
        // Width is the long 16:9 side computed from the short side: frame 720 gives 720 / 9 * 16 =
        // 1280, so the target is 1280x720.
        val scanFrame = (cameraXConfig.frame / 9f * 16f).toInt()

        Size(scanFrame, cameraXConfig.frame)
    }

    /**
     * Runs the analyzer callback and photo-save callbacks; created at construction, so it exists
     * even when analysis is disabled.
     */
    private val executorService =
        ExecutorServiceHelper.getExecutorService("AnalyzerExecutor")

    /**
     * Always assigned in the init block, so it needs no null value.
     */
    private var preview: Preview
    private var mImageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var imageAnalysisService: ExecutorService? = null
    private var mVideoCapture: VideoCapture<Recorder>? = null

    init {
        // 创建一个预览配置
        val rotation = pvCamera.display?.rotation ?: Surface.ROTATION_90
        //预览
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(
                AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY
            )
            .setResolutionStrategy(
                ResolutionStrategy(
                    scanSize,
                    ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER
                )
            )
            .build()
        // The selector asks for scanSize and falls back to the closest lower size, then a higher
        // one, keeping 16:9 where possible.
        preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(rotation)
            .build()
        useCases.add(preview)
        //拍照
        if (cameraXConfig.takeImage) {
            // Flash is off and capture favours latency over quality.
            mImageCapture = ImageCapture.Builder()
                .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                .setResolutionSelector(resolutionSelector)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()
            useCases.add(mImageCapture!!)
        }
        //识别类
        if (cameraXConfig.openImageAnalysis) {
            // 图像分析
            val imageAnalysisBuilder = ImageAnalysis.Builder()
            //如果识别的框的属性值过低  使用自由设置分辨率
            if (cameraXConfig.outputImageRotationEnabled) {
                imageAnalysisBuilder.setOutputImageRotationEnabled(true)
                // The selector is applied only when SDK_INT is strictly greater than
                // defaultFrameLimit; with the default of LOLLIPOP, a device on that exact level
                // keeps CameraX's own analysis resolution. With rotation disabled, the selector is
                // always applied.
                if (Build.VERSION.SDK_INT > cameraXConfig.defaultFrameLimit) {
                    imageAnalysisBuilder.setResolutionSelector(resolutionSelector)
                }
            } else {
                imageAnalysisBuilder.setResolutionSelector(resolutionSelector)
            }

            // Taken from the config, YUV_420_888 by default.
            imageAnalysisBuilder.setOutputImageFormat(cameraXConfig.outputImageFormat)

            //反压模式最新的
            imageAnalysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            imageAnalysisBuilder.setTargetRotation(rotation)
            // A second executor for CameraX's internal analysis work, separate from
            // executorService that runs the analyzer itself; destroy() shuts down both.
            imageAnalysisService = ExecutorServiceHelper.getExecutorService("ImageAnalysis")
            imageAnalysisBuilder.setBackgroundExecutor(imageAnalysisService!!)
            imageAnalyzer = imageAnalysisBuilder.build()
            useCases.add(imageAnalyzer!!)
        }
        //录屏
        if (cameraXConfig.recordVideo) {
            val qualitys = arrayOf(Quality.FHD, Quality.HD)
            // Tries FHD, then HD; if neither is supported, the fallback picks the nearest quality
            // below HD, or above it if none exists below.
            val qualitySelector = QualitySelector.fromOrderedList(
                qualitys.asList(), FallbackStrategy.lowerQualityOrHigherThan(Quality.HD)
            )

            // Target encoding bit rate 3145728 bits per second, which is 3 × 1024 × 1024.
            val videoRecorder = Recorder.Builder()
                .setQualitySelector(qualitySelector)
                .setTargetVideoEncodingBitRate(3145728)
                .build()

            // Asks for a frame rate between 20 and 25 fps.
            mVideoCapture = VideoCapture.Builder(videoRecorder).setTargetFrameRate(Range(20, 25)).build()
            useCases.add(mVideoCapture!!)
        }
        // Only ACTION_DOWN is consumed and starts focus at the touch point; other actions return
        // false.
        pvCamera.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    cameraFocus(event.x, event.y)
                    return@setOnTouchListener true
                }

                else -> {
                    return@setOnTouchListener false
                }
            }
        }
    }

    /**
     * 相机对焦
     *
     * @param x 对焦点x坐标
     * @param y 对焦点y坐标
     */
    fun cameraFocus(x: Float, y: Float, duration: Long = 4000L) {
        // Normalises view pixel coordinates by the PreviewView size: a tap at (540, 960) in a
        // 1080x1920 view becomes the centre point.
        val meteringPointFactory =
            SurfaceOrientedMeteringPointFactory(pvCamera.width.toFloat(), pvCamera.height.toFloat())
        val meteringPoint = meteringPointFactory.createPoint(x, y)
        // Autofocus only, with no exposure or white-balance metering; the action is cancelled
        // after duration, 4000 ms by default.
        val meteringAction = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF)
            .setAutoCancelDuration(duration, TimeUnit.MILLISECONDS)
            .build()
        camera?.cameraControl?.startFocusAndMetering(meteringAction)
    }

    /**
     * 释放
     * 在销毁的时候需要把所有使用的线程都关闭，防止内存泄漏
     */
    fun destroy() {
        // Shuts down executors only and does not unbind the camera; any Throwable is logged
        // instead of thrown.
        try {
            if (!executorService.isShutdown) executorService.shutdownNow()
            if (imageAnalysisService != null) {
                if (!imageAnalysisService!!.isShutdown) imageAnalysisService!!.shutdownNow()
            }
        } catch (e: Throwable) {
            callBack?.onLog(e, "相机destroy失败")
        }
    }

    /**
     * 获取拍照用例，截图保存
     */
    fun getImageCapture(): ImageCapture? {
        return this.mImageCapture
    }

    /**
     * 获取所有用例
     */
    fun getUseCases(): List<UseCase> {
        return this.useCases
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun init() {
        //有错误 且是使用的前置摄像头
        if (hasFrontCameraError) {
            // Reports the failure and returns before any provider is requested, so camera stays
            // null.
            callBack?.onFailure(null, "手机无前置摄像头")
            return
        }
        // The provider future completes asynchronously; the listener runs on the main executor
        // because CameraX binding and setSurfaceProvider belong on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(appContext)
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                // Clears earlier bindings on the process-wide provider so the new group does not
                // clash with them.
                cameraProvider.unbindAll()
                // 创建用例组
                val useCaseGroup = UseCaseGroup.Builder()
                    .also { builder ->
                        //可以设置缩放操作，方便做预览
                        pvCamera.viewPort?.let {
                            // Set only when the PreviewView has a viewport, so all use cases crop
                            // to the same visible area.
                            builder.setViewPort(it)
                        }
                        useCases.forEach { builder.addUseCase(it) }
                    }
                    .build()
                // The cast needs the PreviewView's context to be a LifecycleOwner; otherwise the
                // ClassCastException lands in the catch below and goes to onFailure. The camera
                // then opens and closes with that lifecycle.
                camera = cameraProvider.bindToLifecycle(
                    pvCamera.context as LifecycleOwner,
                    cameraXConfig.cameraSelector,
                    useCaseGroup
                )
                //显示预览
                preview.setSurfaceProvider(pvCamera.surfaceProvider)
            } catch (e: Throwable) {
                callBack?.onFailure(e, "相机初始化失败，请退出重试")
            }
        }, ContextCompat.getMainExecutor(appContext))
    }

    /**
     * 设置闪光灯
     */
    fun setFlashStatus(flashStatus: Boolean) {
        // Torch on or off; has no effect before init() has bound the camera.
        camera?.cameraControl?.enableTorch(flashStatus)
    }

    /**
     * 开启识别
     */
    fun startAnalyzer(analyze: ImageAnalysis.Analyzer) {
        // Does nothing when analysis is disabled. With keep-only-latest backpressure, frames that
        // arrive while the analyzer is busy are replaced by the newest one.
        imageAnalyzer?.setAnalyzer(executorService, analyze)
    }

    /**
     * 停止相机预览，并释放相机资源
     */
    fun stop() {
        try {
            //主动停止掉分发的线程
            imageAnalyzer?.let {
                kotlin.runCatching {
                    // Wrapped in runCatching so a failed shutdown still lets it.clearAnalyzer() run.
                    executorService.shutdownNow()
                }
                it.clearAnalyzer()
            }
            // With the front-camera error, init() never requested the provider, so shutdown is
            // skipped.
            if (hasFrontCameraError) return
            //这里不需要做暂停 直接释放
            ProcessCameraProvider.shutdownAsync()
        } catch (e: Throwable) {
            // Failures are only logged, so callers see no exception from stop().
            callBack?.onLog(e, "相机stop失败")

        }
    }

    /**
     * 拍照并保存到文件
     */
    fun takePhoto(file: File, callBack: ImageCapture.OnImageSavedCallback) {
        // Saves straight to the given file; the callback runs on executorService.
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // Does nothing when takeImage was false, because mImageCapture is then null.
        mImageCapture?.takePicture(outputFileOptions, executorService, callBack)
    }

    /**
     * 开始录制视频
     */
    fun takeVideo(
        context: Context,
        file: File,
        listener: RecordVideoListener,
    ): Recording? {
        // 创建输出选项
        val outputOptions = FileOutputOptions.Builder(file).build()
        //检查权限
        if (ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Error code -1 with a null event signals the missing RECORD_AUDIO permission, and no
            // recording starts.
            listener.error(-1, RuntimeException("无录音权限"), null)
            return null
        }

        // Returns null when video is disabled. Audio is always enabled, which is why the
        // permission check comes first, and events are delivered on the main thread.
        return mVideoCapture?.output?.prepareRecording(context, outputOptions)?.withAudioEnabled()?.start(
            ContextCompat.getMainExecutor(context)
        ) { recordEvent ->
            (recordEvent as? VideoRecordEvent.Finalize)?.let {
                // A Finalize event goes to error or success depending on it.hasError(). Start, Resume,
                // Pause and Status each map to their own callback, and any other event type goes
                // to empty.
                if (it.hasError()) listener.error(
                    it.error,
                    it.cause,
                    recordEvent
                )
                else listener.success(
                    recordEvent
                )
            } ?: (recordEvent as? VideoRecordEvent.Start)?.let {
                listener.start(
                    recordEvent
                )
            } ?: (recordEvent as? VideoRecordEvent.Resume)?.let {
                listener.resume(
                    recordEvent
                )
            } ?: (recordEvent as? VideoRecordEvent.Pause)?.let {
                listener.pause(
                    recordEvent
                )
            } ?: (recordEvent as? VideoRecordEvent.Status)?.let {
                listener.status(
                    recordEvent
                )
            } ?: listener.empty(recordEvent)
        }
    }
}
