package com.zenvetix.android.scan

import android.graphics.Bitmap

import com.zenvetix.android.scan.decoder.BaseScanResultCallBack

/**
 * @desc: 扫描结果返回接口
 */
interface ScanResultCallBack : BaseScanResultCallBack {
    /**
     * 条码扫描结果
     *
     * @param result 条码字符串结果
     * @param bitmap bitmap，如果此时开启了Bitmap返回，此为bitmap结果，否则为null
     */
    fun onResult(result: MutableList<String>, bitmap: Bitmap?)
    /**
     * 物体识别结果
     * @param bitmap 图片
     * @param objects 识别到的对象
     * @param category 图片分类
     */
    fun onObjectResult(bitmap: Bitmap, objects: MutableList<DetectObj>?, category: Int) {}
}
