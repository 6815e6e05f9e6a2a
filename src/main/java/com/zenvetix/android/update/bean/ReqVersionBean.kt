package com.zenvetix.android.update.bean

/**
 * @description 版本更新请求参数
 */
data class ReqVersionBean(
    var versionCode:String?=null,
    var grayCoded:String?=null,//灰度策略参数
    var mobileNumber:String?=null,
    var networkType:String?=null,
    var ipAddress:String?=null,//终端ip
    var latitudeAndLongitude:String?=null,
    var appCode:String?=null,
)
