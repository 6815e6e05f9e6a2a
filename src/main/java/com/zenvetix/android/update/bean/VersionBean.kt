package com.zenvetix.android.update.bean

import java.io.Serializable

/**
 * 版本信息实体
 **/
data class VersionBean(
    // 下载链接
    var downloadLink: String?,
    // 更新描述
    var updatePresentation: String?,
    // 更新策略
    var updateStrategy: TerminalEnumBean?,
    // 版本标识
    var versionCode: String?,
    // 升级包大小
    var upgradePackageSize: String?): Serializable
