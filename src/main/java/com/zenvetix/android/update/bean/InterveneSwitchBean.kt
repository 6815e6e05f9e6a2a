package com.zenvetix.android.update.bean

data class InterveneSwitchBean(
    val applicationCode:String?,//应用
    val interveneCode:String?,//干预字段
    val enableStatus: TerminalEnumBean?,//是否生效
    val interveneName:String?,//干预名称
    val introduction:String?,//干预说明
    val defaultValue:String?,//默认值
    val diyContent:String?,//自定义内容
    val grayScaleStatus: TerminalEnumBean?,//是否灰度
    val grayScaleStrategy: TerminalEnumBean?,//灰度策略唯一码
    val grayScaleValue:String?,//灰度策略值
    val grayScaleRange:String?,//灰度对应值内容
) {

    //是否生效 1是0否
    fun enable():Boolean{
        // A null status or code is not equal to "1", so it counts as disabled.
        return enableStatus?.code.equals("1")
    }
    //灰度策略唯一码
    fun getGrayStrategy():String?{
        return grayScaleStrategy?.code
    }
    //是否灰度 0是1否
    fun grayStatus():Boolean{
        // Here "0" means gray-scale is on; a null code gives false.
        return grayScaleStatus?.code.equals("0")
    }
}
