/*
 * Uploads log files in three steps inside a ViewModel coroutine: it asks the backend API for a
 * signed upload URL, PUTs the raw file to that URL with the shared OkHttp client, then posts the
 * stored object key and the public log fields to the ELK endpoint. The Retrofit and OkHttp
 * instances are built lazily and reused across uploads. Every outcome, thrown errors included,
 * ends in showToast, which invokes the optional callback on the main thread and then either shows
 * a toast or writes to logcat. The local file is deleted only after all three steps succeed.
 */
package com.zenvetix.android.log.upload

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zenvetix.android.http.log.HttpLogInterceptor
import com.zenvetix.android.log.JTLog
import com.zenvetix.android.log.LogPublicField
import com.zenvetix.android.log.env.Env
import java.io.File
import java.text.DecimalFormat
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LogUploadEngine : ViewModel() {

    companion object {
        const val SUCCESS = 1
        const val DEFAULT_TIMEOUT = 20L
        /**
         * This is 2,097,152 bytes, and any larger file is submitted with log parsing turned off.
         */
        const val MAX_SIZE = 1024 * 1024 * 2L
    }

    /**
     * Shared by all uploads: each upload call overwrites it, and the catch in launchOnUI reads it
     * when the exception happens, so concurrent uploads report errors using the most recently set
     * value.
     */
    internal var isShowTips: Boolean = true

    internal val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(HttpLogInterceptor(true, "JTLog"))
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.build()
    }

    private val retrofit: Retrofit by lazy {
        // The host is chosen once, when retrofit is first used, so a later change of JTLog.env
        // does not affect requests.
        val host = when (JTLog.env) {
            Env.TEST -> JTLog.countryHost.testHost
            Env.UAT -> JTLog.countryHost.uatHost
            else -> JTLog.countryHost.proHost
        }
        Retrofit.Builder().baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client).build()
    }

    internal val api: UploadApi by lazy { retrofit.create(UploadApi::class.java) }

    internal fun map2RequestBody(any: Any) =
        Gson().toJson(any).toRequestBody("application/json".toMediaType())

    /**
     * The block runs on Dispatchers.IO, so blocking calls such as execute() stay off the main
     * thread, and any Throwable it throws is reported as a failure through showToast.
     */
    private fun launchOnUI(callback: ((msg: String?, isSuccess: Boolean) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit) =
        this.viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    block()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    showToast(e.message, isShowTips, false, callback)
                }
            }
        }

    internal suspend fun showToast(string: String?,
                                   showToast: Boolean,
                                   isSuccess: Boolean,
                                   callback: ((msg: String?, isSuccess: Boolean) -> Unit)? = null) {
        // The callback fires before the toast or log line, and when there is no application
        // context or tips are off, the message goes only to logcat.
        withContext(Dispatchers.Main) {
            callback?.invoke(string, isSuccess)
            if (JTLog.application == null || !showToast) {
                Log.d("JTLog", string ?: "")
            } else {
                Toast.makeText(JTLog.application, string ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each file starts its own coroutine with no callback, so the uploads run independently and
     * one failure does not stop the others.
     */
    fun upload(files: List<File>, logPublicField: LogPublicField, isShowTips: Boolean, isDecodeLog: Boolean) {
        files.forEach {
            upload(it, logPublicField, isShowTips, isDecodeLog)
        }
    }

    fun upload(file: File,
               logPublicField: LogPublicField,
               isShowTips: Boolean,
               isDecodeLog: Boolean,
               callback: ((msg: String?, isSuccess: Boolean) -> Unit)? = null) {
        this.isShowTips = isShowTips
        launchOnUI(callback) {
            // The size is read once and reused for the signed-URL request, the MAX_SIZE check and
            // the KB figure sent to ELK.
            val fileSize = file.length()

            // 获取签名上传路径
            val param = mapOf("fileName" to "log_${UUID.randomUUID().toString().replace("-", "")}_${file.name}",
                "moduleName" to "collect",
                "fileSize" to fileSize,
                "uploadUrlTimeout" to 3600,
                "contentType" to "application/octet-stream",
                "fileLife" to "DAY_14_DELETE")

            val urlResult = api.getUploadSignedUrl(map2RequestBody(param))
            if (urlResult == null || urlResult.code != SUCCESS || urlResult.data == null) {
                showToast("${file.name} 日志文件获取上传地址失败", isShowTips, false, callback)
                return@launchOnUI
            }
            val uploadInfo = urlResult.data as UploadInfo

            // 上传到oss服务器
            val requestBody = file.asRequestBody(uploadInfo.contentType?.toMediaTypeOrNull())
            val request = Request.Builder().url(uploadInfo.url ?: "")
                .method("PUT", requestBody).addHeader("Content-Type", uploadInfo.contentType ?: "application/octet-stream")
                .build()

            // This is a blocking call on the IO dispatcher that launchOnUI sets up, and a network
            // error throws into its catch.
            val response = client.newCall(request).execute()
            // Only the status and headers are read below, so the body is released at once.
            response.close()
            if (!response.isSuccessful) {
                showToast("${file.name} 日志文件上传oss失败", isShowTips, false, callback)
                return@launchOnUI
            }
            Log.d("JTLog", "日志文件上传成功")

            // 上传完成后将日志文件信息，提交给ELK
            val elkParam = mapOf("commonParam" to logPublicField.toJson(),
                "filePaths" to listOf(uploadInfo.key),
                "parseLogFileSwitch" to if (fileSize > MAX_SIZE) false else isDecodeLog,
                "extraParam" to JTLog.extra + ",fileName:${file.name},fileSize:${DecimalFormat("0.00").format(fileSize / 1024F)} KB," +
                        "HttpCode:${response.code},ossRequestId:${response.header("x-oss-request-id")}")

            val elkResult = api.logToElk(map2RequestBody(elkParam))
            Log.d("JTLog", "日志文件信息提交到elk成功")
            if (elkResult == null || elkResult.code != SUCCESS) {
                showToast("${file.name} 日志文件信息提交到elk失败", isShowTips, false, callback)
                return@launchOnUI
            }
            // Because deletion happens only here, a file that failed any earlier step stays on
            // disk.
            file.delete()
            showToast("${file.name} 日志文件信息提交到elk成功", isShowTips, true, callback)
        }
    }

}
