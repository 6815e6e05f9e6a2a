/*
 * Reports whether the device has a front-facing camera. It asks the camera2 CameraManager for
 * every camera id and checks each one's LENS_FACING value. Any exception while querying is printed
 * and treated as having no front camera.
 */
package com.zenvetix.android.scan.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

object CameraUtil {
    /**
     * 是否存在前置摄像头
     */
    fun hasFrontCamera(context: Context): Boolean {
        try {
            // A missing camera service is answered with false rather than an error.
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager? ?: return false
            val cameraIdList = cameraManager.cameraIdList
            cameraIdList.forEach {
                val cameraCharacteristics = cameraManager.getCameraCharacteristics(it)
                val lens = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                if (lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT) {
                    // Returns at the first front lens, so the remaining cameras are not queried.
                    return true
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        }
        return false
    }

}
