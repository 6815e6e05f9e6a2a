/*
 * Declares the Retrofit calls to the terminal management platform. Each is a suspend function that
 * POSTs a JSON RequestBody the caller builds and gets back a TerminalHttpResult holding typed
 * data. The paths have no leading slash, so Retrofit resolves them under the base URL's own path
 * rather than at the host root.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.update.bean.AdsBean
import com.zenvetix.android.update.bean.AnnouncementBean
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.bean.ConsultativeDetailBean
import com.zenvetix.android.update.bean.DocumentDetailBean
import com.zenvetix.android.update.bean.DocumentListBean
import com.zenvetix.android.update.bean.HistoryVersionBean
import com.zenvetix.android.update.bean.InterveneConfigBean
import com.zenvetix.android.update.bean.SplashPageBean
import com.zenvetix.android.update.bean.VersionBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 终端管理平台接口: each call POSTs its JSON body and answers {code, msg, data}.
 */
interface TerminalConsoleService {

    /**
     * versionCheck and getNewestVersion share VersionBean, so both answers are read the same way.
     */
    @POST("tcs/app/version/check")
    suspend fun versionCheck(@Body body: RequestBody): TerminalHttpResult<VersionBean>

    @POST("tcs/app/version/newest")
    suspend fun getNewestVersion(@Body body: RequestBody): TerminalHttpResult<VersionBean>

    /**
     * The data is one page of history entries, with its records, total and page counts carried by
     * TerminalHttpPageResult.
     */
    @POST("tcs/app/version/history")
    suspend fun versionHistory(@Body body: RequestBody): TerminalHttpResult<TerminalHttpPageResult<HistoryVersionBean>>

    @POST("tcs/app/advertising/getByCode")
    suspend fun getAdvertisingByCode(@Body body: RequestBody): TerminalHttpResult<AdsBean>

    @POST("tcs/app/announcement/list")
    suspend fun getAnnouncementInfoByCode(@Body body: RequestBody): TerminalHttpResult<List<AnnouncementBean>>

    @POST("tcs/app/startPage/info")
    suspend fun getStartPageInfo(@Body body: RequestBody): TerminalHttpResult<SplashPageBean>

    @POST("tcs/app/intervene/list")
    suspend fun queryInterveneConfigList(@Body body: RequestBody): TerminalHttpResult<InterveneConfigBean>

    @POST("tcs/consultative/queryByCode")
    suspend fun queryConsultativeByCode(@Body body: RequestBody): TerminalHttpResult<ConsultativeBean>

    /**
     * queryByCode and queryLatest answer one ConsultativeBean, while queryByProductCode answers a
     * list of details.
     */
    @POST("tcs/consultative/queryByProductCode")
    suspend fun queryConsultativeByProductCode(@Body body: RequestBody): TerminalHttpResult<List<ConsultativeDetailBean>>

    @POST("tcs/consultative/queryLatest")
    suspend fun queryConsultativeLatest(@Body body: RequestBody): TerminalHttpResult<ConsultativeBean>

    /**
     * The app's test expects this body to hold a "list" of records, each with an operationType.
     */
    @POST("tcs/consultative/saveOperationRecord")
    suspend fun saveConsultativeOperationRecord(@Body body: RequestBody): TerminalHttpResult<Any>

    @POST("tcs/document/list")
    suspend fun queryDocumentList(@Body body: RequestBody): TerminalHttpResult<List<DocumentListBean>>

    @POST("tcs/document/detail")
    suspend fun queryDocumentDetail(@Body body: RequestBody): TerminalHttpResult<DocumentDetailBean>

    @POST("tcs/feedback/save")
    suspend fun saveProblemFeedback(@Body body: RequestBody): TerminalHttpResult<Boolean>
}
