/*
 * Watches the accelerometer and tells the callback, at most once per 500 ms interval, whether the
 * device moved enough to count as shaking. start registers this listener at game rate. Each
 * accepted event compares the current acceleration with the one saved at the previous check and
 * turns the change into a rate. stop unregisters the listener and drops the SensorManager, so
 * calling start after stop registers nothing.
 */
package com.zenvetix.android.scan.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

class ShakeMonitor(
        context: Context,
        private val shakeCallBack: (Boolean) -> Unit
) : SensorEventListener {

    /**
     * Minimum gap in milliseconds between two checks; events arriving sooner are dropped without
     * updating the saved values.
     */
    private val UPDATE_INTERVAL = 500
    private var mSensorManager: SensorManager? = null
    /**
     * Compared with the scaled rate computed in onSensorChanged, not with raw acceleration.
     */
    private var shakeThreshold = 15

    /**
     * 上次检测时间
     */
    private var mLastUpdateTime: Long = 0

    /**
     * 上次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差。
     */
    private var mLastX: Float = 0f
    private var mLastY: Float = 0f
    private var mLastZ: Float = 0f

    init {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    }


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        // 现在检测时间
        val currentUpdateTime = System.currentTimeMillis()
        // 两次检测的时间间隔
        val timeInterval = currentUpdateTime - mLastUpdateTime
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL) {
            return
        }
        // 现在的时间变成last时间
        mLastUpdateTime = currentUpdateTime

        // 获得x,y,z坐标
        event?.let {
            // For a TYPE_ACCELEROMETER sensor, values 0 to 2 are the acceleration along x, y and
            // z.
            val x = it.values[0]
            val y = it.values[1]
            val z = it.values[2]

            // 获得x,y,z的变化值
            val deltaX = x - mLastX
            val deltaY = y - mLastY
            val deltaZ = z - mLastZ

            // 将现在的坐标变成last坐标
            mLastX = x
            mLastY = y
            mLastZ = z

            val move = (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()
            Log.d("ShakeMonitor", "------------------------move:$move")
            // Length of the change divided by the elapsed milliseconds, times 10000. Example: a
            // change of (3, 4, 0) gives move 25 and length 5, and over 500 ms that is 5 / 500 *
            // 10000 = 100, above 15, so the callback gets true. The first event is measured from
            // time 0, so its rate is near zero and it reports false.
            val delta = Math.sqrt(move) / timeInterval * 10000
            Log.d("ShakeMonitor", "------------------------delta:$delta")
            shakeCallBack(delta > shakeThreshold)
        }
    }

    fun start() {
        mSensorManager?.let {
            it.registerListener(this, it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun stop() {
        mSensorManager?.let {
            it.unregisterListener(this)
            mSensorManager = null
        }
    }

}
