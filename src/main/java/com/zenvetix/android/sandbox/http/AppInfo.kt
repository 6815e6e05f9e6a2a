/*
 * Holds one application's update record, with download links, checksums and strategy, and isHit
 * decides whether a comma-separated target falls within its gray scope.
 */
package com.zenvetix.android.sandbox.http

data class AppInfo (
    val applicationCode: String?,
    val applicationName: String?,
    val downloadLink: String?,
    val sixtyFourDownloadLink: String?,
    val sixtyFourMd5: String?,
    val thirtyTwoMd5: String?,
    val updateBrief: String?,
    val updatePresentation: String?,
    val updateStrategy: UpdateStrategy?,
    val versionCode: String?,
    val grayScopeParticulars: String?
) {
    fun isHit(target: String?): Boolean {
        // A missing or empty scope admits every target, even a null one.
        if (grayScopeParticulars.isNullOrEmpty()) {
            return true
        }

        if (target.isNullOrEmpty()) {
            return false
        }

        var isHit = false
        // Both strings are split on commas and any exact token pair match sets isHit, so scope
        // "a,b" with target "b,c" gives true.
        grayScopeParticulars?.split(",")?.map {
            target.split(",").map { t ->
                if (it == t) {
                    isHit = true
                    return@map
                }
                if (isHit) {
                    return@map
                }
            }
        }

        return isHit
    }
}
