package com.zenvetix.android.sandbox.http

import com.zenvetix.android.update.http.TerminalHttpResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 离线包接口, on the terminal console server.
 */
interface OfflineApi {

    /** The product's H5 applications: {productCode, systemTypes}. */
    @POST("tcs/offline/appList")
    suspend fun queryAppList(@Body body: RequestBody): TerminalHttpResult<AppInfoListResult>
}
