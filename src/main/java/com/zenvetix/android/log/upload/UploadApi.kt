package com.zenvetix.android.log.upload

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service; each method is a Kotlin suspend call. Leading slashes make the paths absolute
 * to the host.
 */
interface UploadApi {

    @POST("/systemapi/oss/getFileUploadUrl")
    suspend fun getUploadSignedUrl(@Body body: RequestBody): LogHttpResult<UploadInfo>?

    @POST("/systemapi/logCollect/fileParseApply")
    suspend fun logToElk(@Body body: RequestBody): LogHttpResult<Any>?
}
