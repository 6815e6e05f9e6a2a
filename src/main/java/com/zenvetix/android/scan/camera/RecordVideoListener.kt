/*
 * Callback interface for CameraX video recording events. Implementers must supply success and
 * error. The start, pause, empty and resume methods default to a debug log, and status does
 * nothing.
 */
package com.zenvetix.android.scan.camera

import android.util.Log
import androidx.camera.video.VideoRecordEvent

interface RecordVideoListener {

    fun start(event: VideoRecordEvent) {
        Log.d("RecordVideoListener", "video start")
    }

    fun success(event: VideoRecordEvent)

    fun error(errorCode: Int, cause: Throwable?, event: VideoRecordEvent?)

    fun status(event: VideoRecordEvent) {
    }

    fun pause(event: VideoRecordEvent) {
        Log.d("RecordVideoListener", "video pause")
    }

    fun empty(event: VideoRecordEvent) {
        Log.d("RecordVideoListener", "video empty")
    }

    fun resume(event: VideoRecordEvent) {
        Log.d("RecordVideoListener", "video resume")
    }
}
