/*
 * Wraps calls to the terminal console service: each public method builds a key-sorted parameter
 * map, turns it into a JSON request body and runs the call in viewModelScope, so clearing the
 * ViewModel cancels pending requests. Most methods hand the call to launchNetObserver, which runs
 * it through executeHttp so thrown errors become a failed result. They then pass that result to
 * parseResult, which routes it to the caller's AbsTerminalHttpCallback. The two list methods for
 * consultative content instead loop over codes in one coroutine and report only the collected
 * successes through a plain lambda. No state is kept between calls, and every request reads the
 * service from TerminalConsoleManager.instance when it runs.
 */
package com.zenvetix.android.update.http

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zenvetix.android.http.IBaseJtHttpResult
import com.zenvetix.android.update.AbsTerminalHttpCallback
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.AdsBean
import com.zenvetix.android.update.bean.AnnouncementBean
import com.zenvetix.android.update.bean.ConsultativeBean
import com.zenvetix.android.update.bean.ConsultativeDetailBean
import com.zenvetix.android.update.bean.ConsultativeRecordReq
import com.zenvetix.android.update.bean.DocumentDetailBean
import com.zenvetix.android.update.bean.DocumentListBean
import com.zenvetix.android.update.bean.HistoryVersionBean
import com.zenvetix.android.update.bean.InterveneConfigBean
import com.zenvetix.android.update.bean.ReqVersionBean
import com.zenvetix.android.update.bean.SplashPageBean
import com.zenvetix.android.update.bean.UpdateOptionReq
import com.zenvetix.android.update.bean.VersionBean
import java.util.SortedMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Describe: 处理网络请求的View Model
 */
class TerminalViewModel : ViewModel() {

    /**
     * Any Throwable thrown by the call, including one from building the request body, becomes a
     * failure result and is never rethrown, except a cancellation. The result is null only when
     * the call itself returns null.
     */
    internal suspend fun <T> executeHttp(function: suspend () -> IBaseJtHttpResult<T>?): IBaseJtHttpResult<T>? {
        // runCatching catches every Throwable, and because onSuccess and onFailure are inline, the
        // returns inside them leave executeHttp directly with either the call's own result or a
        // built failure.
        return runCatching { function.invoke() }
            .onSuccess {
                return it
            }.onFailure {
                // A cancelled scope ends the caller's coroutine instead of counting as a failure.
                if (it is CancellationException) throw it
                return handleHttpError(it)
            }.getOrNull()
    }

    /**
     * Logs the stack trace, then builds a failure result with isSuccess false, no data, code -1
     * and the exception's message, which is null for an exception made without one; parseResult
     * passes that code and message on to onFailed.
     */
    private fun <T> handleHttpError(e: Throwable): IBaseJtHttpResult<T> {
        e.printStackTrace()
        // 将异常包装为失败的请求结果
        return object : IBaseJtHttpResult<T> {
            override fun isSuccess(): Boolean = false
            override fun data(): T? = null
            override fun code(): Int = -1
            override fun msg(): String? = e.message
        }
    }

    /**
     * 基础网络请求封装(主动使用)
     * @param resultCallback 网络请求返回callback
     * @param requestBlock 请求体(需要自行打包为协程方法)
     */
    private fun <T> launchNetObserver(
        requestBlock: suspend () -> IBaseJtHttpResult<T>?,
        resultCallback: (IBaseJtHttpResult<T>?) -> Unit,
    ) {
        // 使用`viewModelScope` 可以在 ViewModel 清除时自动取消正在进行的Job
        viewModelScope.launch {
            // The flow emits one value, so the callback runs once per launch, in the same
            // coroutine, after the request has finished; viewModelScope runs on the main
            // dispatcher, so the callback runs there too.
            flow { emit(executeHttp(requestBlock)) }
                .collect { resultCallback(it) }
        }
    }

    internal fun map2RequestBody(params: SortedMap<String, *>): RequestBody {
        // A new Gson is made on each call, and because the map is a SortedMap the JSON keys come
        // out in ascending order. Every caller invokes this inside the request lambda, so a
        // serialization error is caught by executeHttp and reported as a failure rather than
        // thrown.
        return Gson().toJson(params).toRequestBody("application/json".toMediaType())
    }

    /**
     * 检查网络请求结果并对返回体进行处理
     * 此方法主要针对二次包装网络请求
     * @param result 需要进行检查的网络请求
     * @param callback 自定业务处理方式
     */
    private fun <T> parseResult(result: IBaseJtHttpResult<T>?, callback: AbsTerminalHttpCallback<in T>?) {
        // A null result, which only comes from the service call returning null, reaches no
        // callback method, not even onComplete. Otherwise onComplete always follows exactly one of
        // onSuccess or onFailed. onSuccess may receive null when data() is null, and a null
        // callback means nothing is called at all.
        result?.let {
            if (it.isSuccess()) {
                callback?.onSuccess(it.data())
            } else
                callback?.onFailed(it.code(), it.msg())
            callback?.onComplete()
        }
    }

    /**
     * 批量查询资讯最新内容
     */
    fun batchQueryConsultativeInfo(
        productCode: String,
        consultativeCodeList: List<String>,
        listener: (List<ConsultativeBean>) -> Unit,
    ) {
        viewModelScope.launch {
            // Requests run one after another in this single coroutine, each waiting for the
            // previous one, so N codes take N round trips, and the collected beans keep the order
            // of the code list.
            val list = mutableListOf<ConsultativeBean>()
            consultativeCodeList.forEach { consultativeCode ->
                val result = executeHttp {
                    TerminalConsoleManager.instance.terminalConsoleService.queryConsultativeByCode(
                        map2RequestBody(
                            sortedMapOf<String, Any?>("productCode" to productCode, "consultativeCode" to consultativeCode)
                        )
                    )
                }
                // A failed request, a null result or a success with null data is dropped silently,
                // so the listener cannot tell which codes are missing from the list.
                if (result?.isSuccess() == true) {
                    result.data()?.let { list.add(it) }
                }
            }
            // Called exactly once unless the scope is cancelled, even when every request fails
            // or the code list is empty, in which case it gets an empty list. Duplicate codes are
            // requested and added twice.
            listener(list)
        }
    }

    /**
     * 检查更新
     * @param bean 检查更新请求参数
     * @param listener 回调
     */
    fun checkUpdate(bean: ReqVersionBean?, listener: AbsTerminalHttpCallback<in VersionBean>) {
        // The request map comes from TerminalConsoleManager rather than being built here. It is
        // logged through logCallBack, when that is set, before the request starts.
        val map = TerminalConsoleManager.instance.getVersionCheckReqMap(bean)
        TerminalConsoleManager.instance.logCallBack?.invoke("检测更新,本次请求参数," + map)
        // The map is built now on the caller's thread but is serialized only when the coroutine
        // runs the request lambda.
        launchNetObserver({ TerminalConsoleManager.instance.terminalConsoleService.versionCheck(map2RequestBody(map)) }) {
            parseResult(it, listener)
        }
    }

    /**
     * 获取广告
     * @param advertisingCode 广告位编码
     * @param applicationCode 应用编码
     * @param productCode 项目/产品编码
     */
    fun getAdvertisingByCode(
        advertisingCode: String, applicationCode: String, productCode: String, listener: AbsTerminalHttpCallback<in AdsBean>,
    ) {
        // The order of the pairs here does not matter, because sortedMapOf orders the keys, so the
        // body is always sent as advertisingCode, applicationCode, productCode.
        val map = sortedMapOf<String, Any?>(
            "advertisingCode" to advertisingCode, "applicationCode" to applicationCode, "productCode" to productCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.getAdvertisingByCode(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }

    /**
     * 获取指定公告列表
     * @param applicationCode 应用编码
     * @param productCode 项目/产品编码
     */
    fun getAnnouncementInfoByCode(
        applicationCode: String, productCode: String, listener: AbsTerminalHttpCallback<in List<AnnouncementBean>>,
    ) {
        val map = sortedMapOf<String, Any?>(
            "applicationCode" to applicationCode, "productCode" to productCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.getAnnouncementInfoByCode(map2RequestBody(map)) }
        ) { parseResult(it, listener) }

    }

    /**
     * 获取最新的版本信息
     * @param applicationCode 应用编码
     */
    fun getNewestVersion(applicationCode: String, listener: AbsTerminalHttpCallback<in VersionBean>,) {
        // A single key, so the body is a one-field JSON object holding applicationCode.
        val map = sortedMapOf<String, Any?>("applicationCode" to applicationCode)
        launchNetObserver({ TerminalConsoleManager.instance.terminalConsoleService.getNewestVersion(map2RequestBody(map)) }) {
            parseResult(it, listener)
        }
    }

    /**
     * 获取品牌启动页信息
     */
    fun getStartPageInfo(applicationCode: String, listener: AbsTerminalHttpCallback<in SplashPageBean>) {
        val map = sortedMapOf<String, Any?>("applicationCode" to applicationCode)
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.getStartPageInfo(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }

    /**
     * 查询最新资讯内容
     */
    fun queryConsultativeByCode(
        productCode: String?, consultativeCode: String?, listener: AbsTerminalHttpCallback<in ConsultativeBean>,
    ) {
        // Both codes may be null; the null entries stay in the map and are handed to Gson as null
        // values.
        val map = sortedMapOf<String, Any?>(
            "productCode" to productCode, "consultativeCode" to consultativeCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.queryConsultativeByCode(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }

    /**
     * 查询指定项目的资讯内容
     * @param productCode 项目/产品编码
     */
    fun queryConsultativeByProductCode(
        productCode: String, listener: AbsTerminalHttpCallback<in List<ConsultativeDetailBean>>,
    ) {
        val map = sortedMapOf<String, Any?>(
            "productCode" to productCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.queryConsultativeByProductCode(map2RequestBody(map)) }
        ) { parseResult(it, listener) }

    }

    /**
     * 查询最新资讯内容
     */
    fun queryConsultativeLatest(
        productCode: String,
        consultativeCodeList: List<String>,
        listener: (List<ConsultativeBean>) -> Unit,
    ) {
        // Same loop as batchQueryConsultativeInfo: requests run sequentially, failures and null
        // data are skipped, and the listener is called once with whatever succeeded, or with an
        // empty list when nothing did.
        viewModelScope.launch {
            val list = mutableListOf<ConsultativeBean>()
            consultativeCodeList.forEach { consultativeCode ->
                val result = executeHttp {
                    TerminalConsoleManager.instance.terminalConsoleService.queryConsultativeByCode(
                        map2RequestBody(
                            sortedMapOf<String, Any?>("productCode" to productCode, "consultativeCode" to consultativeCode)
                        )
                    )
                }
                if (result?.isSuccess() == true) {
                    result.data()?.let { list.add(it) }
                }
            }
            listener(list)
        }
    }

    /**
     * 查询指定项目的文档内容
     */
    fun queryDocumentDetail(
        productCode: String, documentCode: String, listener: AbsTerminalHttpCallback<in DocumentDetailBean>,
    ) {
        val map = sortedMapOf<String, Any?>(
            "productCode" to productCode, "documentCode" to documentCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.queryDocumentDetail(map2RequestBody(map)) }
        ) { parseResult(it, listener) }

    }

    /**
     * 查询指定项目的文档列表
     */
    fun queryDocumentList(productCode: String, listener: AbsTerminalHttpCallback<in List<DocumentListBean>>,) {
        val map = sortedMapOf<String, Any?>(
            "productCode" to productCode
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.queryDocumentList(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }

    /**
     * 查询干预配置资讯内容
     * @param applicationCode 应用编码
     * @param interveneVersion 当前版本号
     */
    fun queryInterveneConfigList(
        applicationCode: String, interveneVersion: Int, listener: AbsTerminalHttpCallback<in InterveneConfigBean>,
    ) {
        // interveneVersion is put into the map as an Int, so Gson writes it as a JSON number, not
        // a string.
        val map = sortedMapOf<String, Any?>(
            "applicationCode" to applicationCode, "interveneVersion" to interveneVersion
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.queryInterveneConfigList(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }

    fun saveConsultativeOperationRecord(
        productCode: String, list: List<ConsultativeRecordReq>, callback: AbsTerminalHttpCallback<in Any>?,
    ) {
        // The list of ConsultativeRecordReq is nested in the same JSON object under the key list,
        // with Gson serializing each record's fields.
        val map = sortedMapOf<String, Any?>(
            "productCode" to productCode, "list" to list
        )
        // callback may be null; the request is still sent, and parseResult then discards its
        // result.
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.saveConsultativeOperationRecord(map2RequestBody(map)) }
        ) { parseResult(it, callback) }
    }

    /**
     * 提交问题反馈
     * @param applicationCode 应用编码
     * @param productCode 项目/产品编码
     * @param problemType 问题类别
     * @param respondentsId 报修人所在公司的 id
     * @param respondentsTime 报修时间， 2021-10-13 10:00:00
     * @param problemTitle 问题标题
     * @param problemDetail 问题描述
     */
    fun saveProblemFeedback(
        applicationCode: String,
        productCode: String,
        problemType: String,
        respondentsId: String,
        respondentsTime: String,
        problemTitle: String,
        problemDetail: String,
        listener: AbsTerminalHttpCallback<in Boolean>,
    ) {
        // The keys are listed in a different order from the parameters, but the sorted map
        // reorders them, so the JSON runs applicationCode, problemDetail, problemTitle,
        // problemType, productCode, respondentsId, respondentsTime. respondentsTime is passed on
        // as given, and nothing here checks its format.
        val map = sortedMapOf<String, Any?>(
            "applicationCode" to applicationCode,
            "problemType" to problemType,
            "productCode" to productCode,
            "respondentsId" to respondentsId,
            "respondentsTime" to respondentsTime,
            "problemTitle" to problemTitle,
            "problemDetail" to problemDetail
        )
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.saveProblemFeedback(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }


    /**
     * 版本历史
     * @param applicationCode 应用编号
     * @param current 页码
     * @param size 页大小
     * @param req 升级状态、更新策略、灰度策略、灰度范围
     */
    fun versionHistory(
        applicationCode: String,
        current: Int,
        size: Int,
        req: UpdateOptionReq? = null,
        listener: AbsTerminalHttpCallback<in TerminalHttpPageResult<HistoryVersionBean>>,
    ) {
        // current and size are sent as JSON numbers without any range check, for example current 1
        // and size 20 for the first page of twenty.
        val map = sortedMapOf<String, Any?>(
            "applicationCode" to applicationCode,
            "current" to current,
            "size" to size,
        )
        // With a null req only the three paging keys are sent. Otherwise all four option keys are
        // added even when their values are null, and the sorted body reads applicationCode,
        // current, grayLevelStrategy, grayScopeStrategy, size, updateStrategy, upgradeStatus.
        req?.let {
            map["upgradeStatus"] = it.upgradeStatus
            map["updateStrategy"] = it.updateStrategy
            map["grayLevelStrategy"] = it.grayLevelStrategy
            map["grayScopeStrategy"] = it.grayScopeStrategy
        }
        launchNetObserver(
            { TerminalConsoleManager.instance.terminalConsoleService.versionHistory(map2RequestBody(map)) }
        ) { parseResult(it, listener) }
    }
}
