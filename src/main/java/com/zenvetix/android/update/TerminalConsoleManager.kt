/*
 * Acts as a single process-wide entry point to a remote terminal management service. It holds the
 * active configuration, builds the Retrofit client, and forwards update, announcement,
 * advertising, protocol, document and feedback requests to an activity-scoped TerminalViewModel,
 * filling in codes from the configuration. Call setDebug and setCurrentEnv before init, because
 * init reads both to build the HTTP stack and nothing rebuilds it later. Update checks and
 * protocol checks read and write skip markers through SpUtils, so whether a prompt appears depends
 * on earlier calls on the same device. Diagnostic text goes to the optional logCallBack.
 */
package com.zenvetix.android.update

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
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
import com.zenvetix.android.update.bean.TerminalOptionsBean
import com.zenvetix.android.update.bean.UpdateOptionReq
import com.zenvetix.android.update.bean.VersionBean
import com.zenvetix.android.update.http.TerminalConsoleService
import com.zenvetix.android.update.http.TerminalHeaderInterceptor
import com.zenvetix.android.update.http.TerminalHttpPageResult
import com.zenvetix.android.update.http.TerminalViewModel
import com.zenvetix.android.update.utils.SpUtils
import com.zenvetix.android.update.utils.TimeDateUtil
import com.zenvetix.android.update.view.ConsultativeUpdateDialog
import java.util.SortedMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so the only instance is the one created lazily by the companion's
 * instance property.
 */
class TerminalConsoleManager private constructor() {

    /**
     * Written only by setCurrentEnv; the value that matters for requests is the mBaseUrl chosen
     * alongside it.
     */
    private var currentEnv = 2
    /**
     * Named configuration snapshots that changeOptions can switch to; the KEY_OPTIONS_MAIN entry
     * is reserved and is written only by init.
     */
    private val subOptions: HashMap<String, TerminalOptionsBean> = HashMap()

    /**
     * Receives readable diagnostic messages from the update and protocol flows; while it is null,
     * those messages are dropped.
     */
    var logCallBack: ((String) -> Unit)? = null

    private var isDebug: Boolean = false
    /**
     * Read once by init when Retrofit is built, so a later setCurrentEnv call does not redirect a
     * client that already exists.
     */
    private var mBaseUrl: String = "https://tcms.example/"
    private lateinit var mRetrofit: Retrofit
    private lateinit var mTerminalConsoleService: TerminalConsoleService

    /**
     * The live configuration that every request method reads codes from; it is lateinit, so
     * reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var options: TerminalOptionsBean

    /**
     * The instance is built under a synchronized lazy, so concurrent first accesses still produce
     * exactly one manager.
     */
    companion object {
        //默认key
        const val KEY_OPTIONS_MAIN = "terminal_main_options"

        //单例对象
        @JvmStatic
        val instance: TerminalConsoleManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TerminalConsoleManager()
        }

    }

    /**
     * Replaces any earlier listener; passing null or no argument turns logging off.
     */
    fun setLogCallBackListener(logCallBack: ((String) -> Unit)? = null) {
        this.logCallBack = logCallBack
    }

    /**
     * 设定是否调试模式
     *
     * @param isDebug 是否调试模式
     */
    fun setDebug(isDebug: Boolean = false) {
        // Must be set before init, because only init reads it to pick the HTTP log level and to
        // decide whether to print the FileProvider warning.
        this.isDebug = isDebug
    }


    /**
     * 设置操作配置
     *
     * @param key 唯一定义 KEY_OPTIONS_MAIN 默认值已被占用
     * @param options 操作配置
     */
    fun addOptions(key: String, options: TerminalOptionsBean) {
        // The main key is rejected with only an error log and no exception, so the snapshot init
        // stored under it cannot be overwritten from here.
        if (key == KEY_OPTIONS_MAIN) {
            Log.e(
                TerminalConsoleManager::class.java.name, Log.getStackTraceString(
                    RuntimeException("$key Can't be equal KEY_OPTIONS_MAIN:\"$KEY_OPTIONS_MAIN\"")
                )
            )
        } else {
            // Stores the result of copy() rather than the caller's instance, so later edits to the
            // argument do not change the stored entry.
            subOptions[key] = options.copy()
        }
    }

    fun removeOptions(key: String) {
        // Removing the main entry is refused with an error log, which keeps changeMainOptions
        // usable after init.
        if (key == KEY_OPTIONS_MAIN) {
            Log.e(
                TerminalConsoleManager::class.java.name,
                Log.getStackTraceString(RuntimeException("can't remove the main configuration"))
            )
        } else {
            subOptions.remove(key)
        }
    }

    /**
     * 切换到主操作配置
     *
     */
    fun changeMainOptions() {
        // This only works after init, since init is the sole writer of the KEY_OPTIONS_MAIN entry.
        changeOptions(KEY_OPTIONS_MAIN)
    }

    /**
     * 切换操作配置
     *
     * @param key 对应配置项的key
     */
    fun changeOptions(key: String) {
        // Hands the live options object to the stored entry's assignment; if the key is absent,
        // only a warning is logged and options is left untouched.
        subOptions[key]?.assignment(options) ?: run {
            Log.w(
                TerminalConsoleManager::class.java.name,
                "change failed, subOptions[$key] is empty"
            )
        }
    }

    /**
     * 初始化终端管理平台
     *
     * - 需要配置默认操作配置项
     *
     * @param context 上下文
     * @param options 操作配置
     */
    fun init(context: Context, options: TerminalOptionsBean) {
        // A copy is kept under the main key so that changeMainOptions can restore this starting
        // state after switching to other entries.
        subOptions[KEY_OPTIONS_MAIN] = options.copy()
        // The caller's own instance becomes the live configuration, so the caller and this manager
        // share one object.
        this.options = options
        // SpUtils is initialised here, so the skip-marker checks in the update and protocol flows
        // depend on init having run first.
        SpUtils.init(context)
        val okHttpClientBuilder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        interceptor.apply {
            // BODY logs full request and response bodies when debug is on; NONE disables this
            // logging.
            level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        // The header interceptor is an application interceptor, and the logging one is a network
        // interceptor, so logged traffic includes whatever headers it adds.
        val okClient: OkHttpClient = okHttpClientBuilder
            .addNetworkInterceptor(interceptor)
            .addInterceptor(TerminalHeaderInterceptor())
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .build()
        // Uses baseUrl as it stands at this moment, which is why setCurrentEnv has to come before
        // init.
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okClient)
            .build()
        mTerminalConsoleService = mRetrofit.create(TerminalConsoleService::class.java)
        if (isDebug) {
            // Only in debug mode, and only when no fileProviderPath is configured, a boxed warning
            // is printed; nothing else changes.
            if (options.fileProviderPath.isNullOrEmpty()) {
                Log.w(
                    TerminalConsoleManager::class.java.name,
                    "=================================================="
                )
                Log.w(
                    TerminalConsoleManager::class.java.name,
                    "=             未设置自定义fileProvider             ="
                )
                Log.w(
                    TerminalConsoleManager::class.java.name,
                    "=           确保你没有自定义的FileProvider          ="
                )
                Log.w(
                    TerminalConsoleManager::class.java.name,
                    "=           如未自定义FileProvider请忽略            ="
                )
                Log.w(
                    TerminalConsoleManager::class.java.name,
                    "=================================================="
                )
            }
        }

    }

    /**
     * Picks the base URL by number: 0 and 1 select dedicated hosts, and any other value falls to
     * the third host. For example, 5 behaves like 2.
     */
    fun setCurrentEnv(currentEnv: Int) {
        this.currentEnv = currentEnv
        mBaseUrl = when (currentEnv) {
            0 -> "https://jms-tcsapi.example/"
            1 -> "https://uat-tcsapi.example/"
            else -> "https://tcsapi.example/"
        }
    }

    // ---------------------------------请求参数 非调用相关----------------------------------//
    val baseUrl: String get() {
        return mBaseUrl
    }

    val retrofit: Retrofit get() {
        // Checked explicitly so that calling this before init throws an IllegalStateException with
        // a readable message.
        if (!this::mRetrofit.isInitialized) {
            throw IllegalStateException("mRetrofit is null,Please init first")
        }
        return mRetrofit
    }

    val terminalConsoleService: TerminalConsoleService get() {
        if (!this::mTerminalConsoleService.isInitialized) {
            throw IllegalStateException("mTerminalConsoleService is null,Please init first")
        }
        return mTerminalConsoleService
    }

    /**
     * Both keys come from whichever configuration is currently live, so changeOptions also changes
     * them.
     */
    val appKey: String get() {
        return options.appKey
    }

    val signKey: String get() {
        return options.appSecret
    }

    // ---------------------------------请求参数 调用相关----------------------------------//
    fun getVersionCheckReqMap(
        versionBean: ReqVersionBean? = null
    ): SortedMap<String, Any?> {
        // Values given in versionBean take precedence, and the configured version and appCode fill
        // in when it is null or they are null.
        val version = versionBean?.versionCode ?: options.version
        val appCode = versionBean?.appCode ?: options.appCode
        // sortedMapOf orders entries by key in natural string order, and keys whose value is null
        // are kept with a null value.
        return sortedMapOf(
            "versionCode" to version,
            "applicationCode" to appCode,
            "systemType" to "Android",
            "deviceNumber" to options.deviceNumber,
            "bitType" to
                    if (Build.SUPPORTED_64_BIT_ABIS.isNullOrEmpty()) {
                        // 1 is reported when the device lists at least one 64-bit ABI, and 0 when
                        // the list is empty.
                        0
                    } else {
                        1
                    },
            "systemVersion" to "Android" + Build.VERSION.RELEASE,
            "unitType" to Build.BRAND + "_" + Build.MODEL,
            "grayCoded" to versionBean?.grayCoded,
            "mobileNumber" to versionBean?.mobileNumber,
            "networkType" to versionBean?.networkType,
            "ipAddress" to versionBean?.ipAddress,
            "latitudeAndLongitude" to versionBean?.latitudeAndLongitude
        )
    }

    /**
     * 终端开始检查更新
     *
     * @param versionBean 项目版本相关bean
     * - versionCode 请求检查的VersionCode
     * - applicationCode 请求检查的应用Code
     * - grayCoded 灰色编码,可为空
     * - mobileNumber 手机号,可为空
     * - networkType 网络类型,可为空
     * - ipAddress IP地址,可为空
     * - latitudeAndLongitude 经纬度,可为空
     *
     * @param isClick 用户是否主动点击请求更新
     * @param showUpdateDialog 展示更新弹窗
     * @param downloadSilent 静默下载apk
     * @param completeListener 请求结束回调
     */
    fun checkUpdate(
        context: FragmentActivity,
        versionBean: ReqVersionBean? = null,
        isClick: Boolean = false,
        showUpdateDialog: ((VersionBean) -> Unit?)? = null,
        downloadSilent: ((VersionBean) -> Unit?)? = null,
        completeListener: (() -> Unit?)? = null,
    ) {
        // Every branch below ends in listener or toast side effects; the result is not returned to
        // the caller.
        getViewModel(context).checkUpdate(versionBean, object :
            AbsTerminalHttpCallback<VersionBean?>() {
            // Forwarded whenever the base callback reports completion, independently of success or
            // failure.
            override fun onComplete() {
                completeListener?.invoke()
            }

            override fun onFailed(code: Int?, message: String?) {
                // The failure toast is shown only for user-initiated checks; automatic checks
                // report solely through logCallBack.
                if (isClick) {
                    Toast.makeText(
                        context,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                logCallBack?.invoke("接口异常,异常code:$code,异常提示:$message")
            }

            override fun onSuccess(data: VersionBean?) {
                // When the user asked for the check, strategy and skip markers are ignored, and
                // any non-null result goes straight to showUpdateDialog.
                if (isClick) {
                    if (data == null) {
                        logCallBack?.invoke("用户主动更新,已为最新版本")
                    }
                    if (data == null) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.update_dialog_newest_toast),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    showUpdateDialog?.invoke(data)
                } else {
                    if (data == null) {
                        logCallBack?.invoke("系统自身检测更新,已为最新版本")
                    }
                    // For an automatic check, a null result means there is nothing newer, and the
                    // method stops here.
                    data ?: return
                    // Strategy code 3 suppresses any prompt for automatic checks.
                    if (data.updateStrategy?.code == "3") {
                        logCallBack?.invoke("系统自身检测更新,升级策略,不提示升级")
                        return
                    }
                    // Code 2 is the only strategy that consults skip markers: first a per-version
                    // skip, then a per-day one.
                    if (data.updateStrategy?.code == "2") {
                        if (!data.versionCode.isNullOrBlank() && SpUtils.getSkipVersion(data.versionCode!!)) {
                            logCallBack?.invoke("系统自身检测更新,升级策略,弱提示,当前版本跳过更新")
                            return
                        }
                        val day = TimeDateUtil.getToday()
                        // The first automatic check of a day records today for this version, so
                        // later same-day checks return here when getSkipDay matches the saved day;
                        // the dialog is therefore offered once per day.
                        if (SpUtils.getSkipDay(data.versionCode.orEmpty(), day)) {
                            logCallBack?.invoke("系统自身检测更新,升级策略,弱提示,当天跳过更新")
                            return
                        } else {
                            SpUtils.saveSkipDay(data.versionCode.orEmpty(), day)
                        }
                    }
                    // Code 4 downloads silently, and every other code, including null, unknown
                    // codes and 2 after passing both skips, opens the dialog.
                    if (data.updateStrategy?.code == "4") {
                        logCallBack?.invoke("系统自身检测更新,升级策略,静默下载")
                        downloadSilent?.invoke(data)
                    } else {
                        showUpdateDialog?.invoke(data)
                    }
                }
            }
        })
    }

    /**
     * 检查更新状态
     *
     * - 系统内部会判断版本是否跳过更新
     *
     * @param context
     * @param versionBean 项目版本接口的bean
     * @param listener 更新状态监听
     */
    fun checkUpdateOnly(
        context: FragmentActivity,
        versionBean: ReqVersionBean? = null,
        listener: ((viable: Boolean) -> Unit)
    ) {
        // Answers only whether an update would be offered, and does not read or record the per-day
        // skip, so calling it does not use up the daily prompt.
        getViewModel(context).checkUpdate(versionBean, object :
            AbsTerminalHttpCallback<VersionBean?>() {
            override fun onFailed(code: Int?, message: String?) {
                Log.d(this.javaClass.name, "$code : $message")
                listener(false)
                return
            }

            override fun onSuccess(data: VersionBean?) {
                data ?: run {
                    listener(false)
                    return
                }
                // The same codes as checkUpdate apply: 3 is false, and 2 is false when its version
                // was skipped. For example, code 4 yields true.
                if (data.updateStrategy?.code == "3") {// 不提示升级
                    listener(false)
                    return
                }
                if (data.updateStrategy?.code == "2") {
                    if (!data.versionCode.isNullOrBlank() && SpUtils.getSkipVersion(data.versionCode!!)) {// 当前版本是否在跳过的版本中
                        listener(false)
                        return
                    }
                }
                listener(true)
            }
        })
    }

    fun checkUpdateOnlyStatus(
        context: FragmentActivity,
        versionBean: ReqVersionBean? = null,
        listener: ((versionBean: VersionBean?) -> Unit)
    ) {
        // Returns the raw result only when it carries both a versionCode and a strategy, and
        // applies no skip rules.
        getViewModel(context).checkUpdate(versionBean, object :
            AbsTerminalHttpCallback<VersionBean?>() {
            override fun onFailed(code: Int?, message: String?) {
                Log.d(this.javaClass.name, "$code : $message")
                listener(null)
                return
            }

            override fun onSuccess(data: VersionBean?) {
                // A failure, a null body, an empty versionCode or a missing strategy all reach the
                // listener as null.
                if (data == null || TextUtils.isEmpty(data.versionCode) || data.updateStrategy == null) {
                    listener(null)
                    return
                }
                listener(data)
            }
        })
    }

    /**
     * 获取公告信息
     *
     */
    fun getAnnouncementInfoByCode(
        context: FragmentActivity,
        listener: AbsTerminalHttpCallback<List<AnnouncementBean>?>
    ) {
        // The application and product codes come from the live configuration, so switching options
        // changes which announcements are queried.
        getViewModel(context).getAnnouncementInfoByCode(
            options.appCode,
            options.productCode,
            listener
        )
    }

    /**
     * 获取应用广告图
     *
     * @param adCode
     * @param listener
     */
    fun getAppAdList(
        context: FragmentActivity,
        adCode: String,
        listener: AbsTerminalHttpCallback<AdsBean?>
    ) {
        getViewModel(context).getAdvertisingByCode(
            adCode,
            options.appCode,
            options.productCode,
            listener
        )
    }

    /**
     * 启动页 开屏广告
     *
     * @param context
     * @param listener
     */
    fun getStartPageInfo(
        context: FragmentActivity,
        listener: AbsTerminalHttpCallback<SplashPageBean?>
    ) {
        getViewModel(context).getStartPageInfo(options.appCode, listener)
    }

    /**
     * 获取版本下载地址
     *
     * @param listener 返回 VersionBean 版本bean
     * - versionCode 版本号
     */
    fun getDownloadUrl(context: FragmentActivity, listener: AbsTerminalHttpCallback<VersionBean>) {
        // Only the configured appCode is sent; the listener receives the newest version bean.
        getViewModel(context).getNewestVersion(
            options.appCode,
            listener
        )
    }

    /**
     * 查询版本历史
     *
     * @param page 默认取第一页
     * @param pageSize 每页条数 默认10条
     * @param req 自定义查询VO
     * @param listener 回调：返回历史版本分页数据
     */
    fun versionHistory(
        context: FragmentActivity,
        page: Int = 1,
        pageSize: Int = 10,
        req: UpdateOptionReq? = null,
        listener: AbsTerminalHttpCallback<TerminalHttpPageResult<HistoryVersionBean>?>
    ) {
        // The page and pageSize defaults are passed through unchanged, and req may be null.
        getViewModel(context).versionHistory(options.appCode, page, pageSize, req, listener)
    }

    /**
     * 查询公共参数列表
     *
     * @param applicationCode 应用标识,为空时使用配置中的appCode
     * @param type 类型,为空时传-1
     * @param listener 回调：返回
     */
    fun queryInterveneConfigList(
        context: FragmentActivity,
        applicationCode: String? = null,
        type: Int? = null,
        listener: AbsTerminalHttpCallback<InterveneConfigBean?>
    ) {
        // A null applicationCode falls back to the configured appCode, and a null type is sent as
        // -1.
        getViewModel(context).queryInterveneConfigList(
            applicationCode ?: options.appCode,
            type ?: -1,
            listener
        )
    }

    /*==================== 协议接口 start ========================*/


    /**
     * 登录或注册页使用
     *
     * - 记录协议阅读操作并缓存协议信息
     *
     * @param userName 用户标识
     * @param operationType 操作类型
     * @param consultativeCodeList 协议标识列表
     */
    fun recordLoginOrRegisterReadConsultative(
        context: FragmentActivity,
        userName: String,
        operationType: String,
        consultativeCodeList: MutableList<String>
    ) {
        // Builds one record per protocol code, and all records share a single timestamp taken once
        // below.
        val operations = mutableListOf<ConsultativeRecordReq>()

        val operationTime: String = TimeDateUtil.getToday(TimeDateUtil.YMDHMS)
        consultativeCodeList.forEach { consultativeCode ->
            operations.add(
                ConsultativeRecordReq(
                    userId = userName,
                    operationTime = operationTime,
                    consultativeCode = consultativeCode,
                    operationType = operationType
                )
            )
        }
        // Marks today as already agreed before the requests start, so a later
        // queryLatestConsultative on the same day skips its network check.
        SpUtils.saveSkipConsultativeUpdate(TimeDateUtil.getToday())
        // The save and the cache refresh are issued one after the other without waiting for each
        // other, so their completion order is not fixed.
        saveConsultativeOperationRecord(
            context,
            operations
        )
        batchQueryAndSaveConsultativeInfo(context, consultativeCodeList)
    }

    /**
     * 查询并缓存协议信息
     *
     */
    private fun batchQueryAndSaveConsultativeInfo(
        context: FragmentActivity,
        consultativeCodeList: MutableList<String>
    ) {
        // The result is reduced to code, name, version and id, serialised to JSON and stored as
        // the local cache that queryLatestConsultative compares against.
        getViewModel(context).batchQueryConsultativeInfo(
            options.productCode,
            consultativeCodeList
        ) {
            val list = mutableListOf<ConsultativeBean>()
            it.forEach { item ->
                list.add(
                    ConsultativeBean(
                        consultativeCode = item.consultativeCode,
                        consultativeName = item.consultativeName,
                        version = item.version,
                        id = item.id
                    )
                )
            }
            SpUtils.saveLatestConsultative(Gson().toJson(list))
        }
    }


    /**
     * 记录协议操作记录
     *
     * - 每条记录的设备标识使用配置中的deviceNumber
     *
     * @param listener 回调，可为空
     */
    fun saveConsultativeOperationRecord(
        context: FragmentActivity,
        list: MutableList<ConsultativeRecordReq>,
        listener: AbsTerminalHttpCallback<Any?>? = null
    ) {
        // Modifies the caller's record objects in place, stamping each with the configured
        // deviceNumber before sending.
        list.forEach { operation ->
            operation.deviceId = options.deviceNumber
        }
        getViewModel(context).saveConsultativeOperationRecord(
            options.productCode,
            list,
            listener
        )
    }


    /**
     * 根据协议标识查询协议
     *
     * @param context
     * @param consultativeCode 协议标识
     */
    fun queryConsultativeByCode(
        context: FragmentActivity,
        consultativeCode: String?,
        listener: AbsTerminalHttpCallback<ConsultativeBean?>
    ) {
        getViewModel(context).queryConsultativeByCode(
            options.productCode,
            consultativeCode,
            listener
        )
    }

    /**
     * 根据产品标识查询产品下所有协议信息
     *
     */
    fun queryConsultativeByProductCode(
        context: FragmentActivity,
        listener: AbsTerminalHttpCallback<List<ConsultativeDetailBean?>?>
    ) {
        getViewModel(context).queryConsultativeByProductCode(options.productCode, listener)
    }

    /**
     * 根据产品标识查询最新协议
     *
     * @param userName 用户标识
     * @param consultativeCodeList 协议标识列表
     */
    fun queryLatestConsultative(
        context: FragmentActivity,
        userName: String,
        consultativeCodeList: MutableList<String>
    ) {
        // A skip marker for today, set by agreeing, by an empty check or by a check that found
        // nothing newer, stops any request.
        if (SpUtils.getSkipConsultativeUpdate(TimeDateUtil.getToday())) {
            logCallBack?.invoke("当前小时已同意过协议更新，不再调用接口")
            return
        }
        val latestConsultative = SpUtils.getLatestConsultative()
        // With no cache, there is nothing to compare against, so the else branch only fetches and
        // caches the current protocols without a dialog.
        if (!latestConsultative.isNullOrEmpty()) {
            getViewModel(context).queryConsultativeLatest(
                options.productCode,
                consultativeCodeList
            ) {
                // An empty response is treated like "nothing to update" and also sets today's skip
                // marker, so no retry happens the same day.
                if (it.isEmpty()) {
                    SpUtils.saveSkipConsultativeUpdate(TimeDateUtil.getToday())
                    logCallBack?.invoke("推送更新接口查询返回为空或接口请求出现了异常")
                    return@queryConsultativeLatest
                }
                val data = mutableListOf<ConsultativeBean>()
                // A server item is kept when a cached entry with the same code has a smaller id,
                // with null ids counted as 0. For example, cached id 3 and server id 5 keep the
                // item, while codes absent from the cache are never kept.
                it.forEach { item ->
                    for (itemWithChange in latestConsultative) {
                        if (itemWithChange.consultativeCode == item.consultativeCode) {
                            if ((itemWithChange.id ?: 0) < (item.id ?: 0)) {
                                data.add(item)
                            }
                        }
                    }
                }
                // Nothing newer also sets today's skip marker, so the comparison runs at most once
                // per day unless the marker is cleared.
                if (data.isEmpty()) {
                    SpUtils.saveSkipConsultativeUpdate(TimeDateUtil.getToday())
                    logCallBack?.invoke("推送更新接口返回数据，与本地缓存数据比对后，发现无需提示协议更新")
                    return@queryConsultativeLatest
                }
                // 有比本地缓存更新的协议时弹出协议更新弹框
                ConsultativeUpdateDialog(context, data, submitCallBack = {
                    logCallBack?.invoke("协议更新弹框后，用户点击了同意")
                    val operations = mutableListOf<ConsultativeRecordReq>()
                    val operationTime: String =
                        TimeDateUtil.getToday(TimeDateUtil.YMDHMS)
                    data.forEach { item ->
                        operations.add(
                            ConsultativeRecordReq(
                                userId = userName,
                                operationTime = operationTime,
                                consultativeCode = item.consultativeCode ?: "",
                                operationType = "更新"
                            )
                        )
                    }
                    SpUtils.saveSkipConsultativeUpdate(TimeDateUtil.getToday())
                    saveConsultativeOperationRecord(
                        context,
                        operations,
                        null
                    )
                    batchQueryAndSaveConsultativeInfo(context, consultativeCodeList)
                }).show()
            }
        } else {
            // After this fetch fills the cache, the next call on a day without a skip marker takes
            // the comparison path.
            logCallBack?.invoke("本地协议缓存为空，不查询更新接口，直接获取最新数据进行缓存")
            batchQueryAndSaveConsultativeInfo(context, consultativeCodeList)
        }
    }

    /**
     * 产品文档列表查询
     *
     */
    fun queryDocumentList(
        context: FragmentActivity,
        listener: AbsTerminalHttpCallback<List<DocumentListBean>?>
    ) {
        // The product code is taken from the live configuration.
        getViewModel(context).queryDocumentList(options.productCode, listener)
    }


    /**
     * 查询产品文档详情
     *
     */
    fun queryDocumentDetail(
        context: FragmentActivity,
        documentCode: String,
        listener: AbsTerminalHttpCallback<DocumentDetailBean?>
    ) {
        // The document is looked up by documentCode within the configured product.
        getViewModel(context).queryDocumentDetail(
            options.productCode,
            documentCode,
            listener
        )
    }

    /*==================== 协议接口 end ========================*/


    /*==================== 问题反馈接口 start ========================*/

    /**
     * 问题反馈
     *
     * @param problemType 问题类型
     * @param respondentsId 问题提供人id
     * @param respondentsTime 问题提供时间
     * @param problemTitle 问题标题
     * @param problemDetail 问题详情
     * @param listener 回调
     */
    fun saveProblemFeedback(
        context: FragmentActivity,
        problemType: String,
        respondentsId: String,
        respondentsTime: String,
        problemTitle: String,
        problemDetail: String,
        listener: AbsTerminalHttpCallback<Boolean?>
    ) {
        // The app and product codes are prepended from the live configuration, and the remaining
        // arguments are passed through unchanged.
        getViewModel(context).saveProblemFeedback(
            options.appCode,
            options.productCode,
            problemType,
            respondentsId,
            respondentsTime,
            problemTitle,
            problemDetail,
            listener
        )
    }

    /*==================== 问题反馈接口 end ========================*/


    private fun getViewModel(context: FragmentActivity): TerminalViewModel {
        // Scoped to the activity, so every call made with the same activity shares one
        // TerminalViewModel while that activity lives; NewInstanceFactory requires a no-argument
        // constructor.
        return ViewModelProvider(context, ViewModelProvider.NewInstanceFactory()).get(TerminalViewModel::class.java)
    }

}
