/*
 * Gray-release level values, each pairing an integer code with a label.
 */
package com.zenvetix.android.update.enum_

/**
 * 灰度等级-枚举
 **/
enum class GrayLevelStrategyEnum (var code: Int, var des: String){
    ALL(0, "全量更新"),
    PERCENT(1, "百分比灰度"),
    VERSION(2, "版本灰度")
}
