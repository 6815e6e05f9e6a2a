package com.zenvetix.android.scan.camera

import android.os.Build
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis

/**
 * @param openImageAnalysis 是否开启图片分析或者扫描。默认开启
 * @param cameraSelector 相机信息 默认是后置摄像头
 * @param recordVideo 是否录屏 默认关闭
 * @param takeImage 是否拍照，默认不拍照
 * @param defaultFrameLimit 设置默认的限制 默认值是官方推荐的
 * @param outputImageRotationEnabled 是否自动输出旋转的图片，默认为是 YuvToRgbConverter方便进行进行旋转图片。如果不支持，可以设置成false，进行手动旋转Rotate
 * @param outputImageFormat 输出的图片-格式 默认 ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
 */
data class JTCameraXConfig(
    var openImageAnalysis: Boolean = true,
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA,
    var recordVideo: Boolean = false,
    var takeImage: Boolean = false,
    var frame: Int = 720,
    var defaultFrameLimit: Int = Build.VERSION_CODES.LOLLIPOP,
    var outputImageRotationEnabled: Boolean = true,
    var outputImageFormat: Int = ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
)
