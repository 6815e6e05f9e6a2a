package com.zenvetix.android.update.bean

/**
 * Unlike the document beans, this is not Serializable. Every field may be null, and versionCode is
 * a String, so any ordering by it compares text, not numbers.
 */
data class HistoryVersionBean(
    // 版本号
    var versionCode: String?,
    // 应用编码
    var applicationCode: String?,
    // 更新状态
    var upgradeStatus: TerminalEnumBean?,
    // 更新策略
    var updateStrategy: TerminalEnumBean?,
    // 灰度控制级别
    var grayLevelStrategy: TerminalEnumBean?,
    // 灰度控制详情
    var grayLevelParticulars: String?,
    var buildShortcutUrl: String?,
    // 创建人
    var createByName: String?,
    // 创建日期
    var createTime: String?,
    // 更新人
    var updateByName: String?,
    // 更新时间
    var updateTime: String?,
    // apk下载链接
    var downloadLink: String?,
    // 更新简讯
    var updateBrief: String?,
    // 更新简讯
    var updatePresentation: String?,
    // logo Url
    var logoUrl: String?,
    // App名称
    var buildNameApk: String?,
)
