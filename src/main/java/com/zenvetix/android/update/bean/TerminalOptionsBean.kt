/*
 * Holds a mutable configuration in which apkFilePath, fileProviderPath, downFailOpenBrowser and
 * customMarketPackage have defaults; assignment updates an existing instance in place, while copy
 * returns a separate one.
 */
package com.zenvetix.android.update.bean

import com.zenvetix.android.update.enum_.PlanBEnum

/**
 * 配置
 */
data class TerminalOptionsBean(
    var productCode: String,
    var appCode: String,
    var version: String,
    var apkFilePath: String = "jt_common_app",
    var deviceNumber: String,
    var appKey: String,
    var appSecret: String,
    var fileProviderPath: String? = null,
    var downFailOpenBrowser: PlanBEnum = PlanBEnum.NONE,
    var customMarketPackage: String? = null
) {
    /**
     * Overwrites all ten fields of options with this instance's values, so anyone holding options
     * sees the change, and nothing is merged.
     */
    fun assignment(options: TerminalOptionsBean) {
        options.productCode = this.productCode
        options.appCode = this.appCode
        options.version = this.version
        options.apkFilePath = this.apkFilePath
        options.deviceNumber = this.deviceNumber
        options.appKey = this.appKey
        options.appSecret = this.appSecret
        options.fileProviderPath = this.fileProviderPath
        options.downFailOpenBrowser = this.downFailOpenBrowser
        options.customMarketPackage = this.customMarketPackage
    }

    /**
     * Passes the fields positionally in constructor order, so a reordered constructor needs this
     * list reordered to match.
     */
    fun copy(): TerminalOptionsBean {
        return TerminalOptionsBean(
            productCode,
            appCode,
            version,
            apkFilePath,
            deviceNumber,
            appKey,
            appSecret,
            fileProviderPath,
            downFailOpenBrowser,
            customMarketPackage
        )
    }
}
