/*
 * Describes an upload by key, path, URL and content type, each of which may be null.
 */
package com.zenvetix.android.log.upload

data class UploadInfo(
    val key: String?,
    val path: String?,
    val url: String?,
    val contentType: String?
) {

    /**
     * Returns key, or path when key is null or empty.
     */
    fun getOssKey(): String? {
        return if (!key.isNullOrEmpty()) key else path
    }
}
