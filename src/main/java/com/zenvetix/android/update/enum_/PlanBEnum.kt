package com.zenvetix.android.update.enum_

/**
 * 下载失败后的预案
 **/
enum class PlanBEnum {
    /**
     * 仅吐司提示失败
     */
    NONE,

    /**
     * 弹框提示用浏览器下载
     */
    DIALOG_HINT
}
