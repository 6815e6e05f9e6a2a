/*
 * Builds an uppercase hex MD5 signature from a request's parameters, a timestamp and a sign key,
 * in two variants. Each variant turns a POST body or a GET query into a string (JSON for form or
 * query pairs, raw text otherwise), appends ts and signKey, and hashes the result through the
 * shared md5 helper. The first variant percent-encodes GET values and builds form JSON by text
 * substitution. The second keeps raw values, writes an empty payload as {} and strips all double
 * quotes before hashing.
 */
package com.zenvetix.android.http.utils

import android.net.Uri
import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.orhanobut.logger.Logger
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

object SignParamsUtil {

    /**
     * Hashes the UTF-8 bytes of param and returns the digest as lowercase hex, or an empty string
     * for empty input or when MD5 is unavailable.
     */
    private fun md5(param: String): String {
        if (TextUtils.isEmpty(param)) {
            return ""
        }
        try {
            var hexValue: String
            val md5Bytes = MessageDigest.getInstance("MD5").digest(param.toByteArray())
            val md5 = StringBuilder()
            for (md5Byte in md5Bytes) {
                // Masking with 0xff avoids sign extension of negative bytes, and single-digit
                // values get a leading zero, so each byte adds exactly two characters, e.g. 0x0A
                // becomes 0a.
                hexValue = Integer.toHexString(md5Byte.toInt() and 0xff)
                if (hexValue.length == 1) {
                    md5.append("0").append(hexValue)
                } else {
                    md5.append(hexValue)
                }
            }
            return md5.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 签名方式一
     *
     * @param request   请求
     * @param currentTimeMillis 时间戳
     * @param signKey   签名key
     */
    @Throws(JSONException::class)
    fun signTypeOne(
        request: Request?,
        currentTimeMillis: String,
        signKey: String
    ): String {
        var postJson = ""
        val sbParams = StringBuffer()
        if (request != null) {
            if ("POST" == request.method) {
                val body: RequestBody? = request.body
                if (request.body != null) {
                    val buffer = Buffer()
                    try {
                        // An IOException is only printed, and the buffer keeps whatever was
                        // written before the failure.
                        body?.writeTo(buffer)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // UTF-8 is the default, and a charset parameter in the content type overrides
                    // it.
                    var charset: Charset? = Charset.forName("UTF-8")
                    val contentType = body?.contentType()
                    contentType?.run {
                        charset = contentType.charset(charset)
                    }

                    var temp: String? = charset?.let { buffer.readString(it) }
                    // The whole media type string is compared, so a form type with a charset
                    // parameter, such as application/x-www-form-urlencoded; charset=UTF-8, takes
                    // the raw-text branch.
                    if (TextUtils.equals("application/x-www-form-urlencoded", "${contentType}")) {
                        // Example: a=1&b=x becomes a:1,b:x, which JSONObject's lenient parser
                        // reads as {a:1,b:x} and writes back as {"a":1,"b":"x"}.
                        temp = temp?.replace("&", ",")?.replace("=", ":")
                        postJson = JSONObject("{$temp}").toString()
                    } else {
                        postJson = "${temp}"
                    }
                    Logger.d("POST:$postJson")
                }
            } else if ("GET" == request.method) {
                // The query comes back decoded, and Uri.encode below encodes each value again,
                // e.g. a space becomes %20.
                val params: String? = request.url.query
                if (params != null) {
                    val pairs = params.split("&").toTypedArray()
                    // The sorted map orders keys alphabetically, so parameter order in the URL
                    // does not change the JSON. A repeated key keeps its last value, pairs without
                    // = are dropped, and only the text between the first and second = is kept.
                    val dataMap: MutableMap<String, String?> = sortedMapOf()
                    for (pair in pairs) {
                        val values: List<String> = pair.split("=")
                        if (values.size < 2) {
                            continue
                        }
                        dataMap[values[0]] = Uri.encode(values[1])
                    }
                    if (dataMap.isNotEmpty()) {
                        postJson = JSONObject(dataMap).toString()
                    }
                    Logger.d("GET:$postJson")
                }
            }
        }
        if (!TextUtils.isEmpty(postJson)) {
            sbParams.append(postJson).append("&")
        }
        // Example: body {"a":1}, ts 123 and key k hash the string {"a":1}&ts=123&signKey=k.
        sbParams.append("ts=").append(currentTimeMillis).append("&") //签名时间戳
                .append("signKey=").append(signKey) //签名key
        val result = md5(sbParams.toString())
        // Hex letters a to f are not affected by locale, so the result is the same under any
        // default locale.
        val sign = result.uppercase(Locale.getDefault())
        Logger.d("MD5:$sign")
        return sign
    }

    /**
     * 签名方式二
     *
     * @param request   请求
     * @param currentTimeMillis 时间戳
     * @param signKey   签名key
     */
    fun signTypeTwo(
        request: Request?,
        currentTimeMillis: String,
        signKey: String
    ): String {
        var postJson = ""
        val sbParams = StringBuffer()
        if (request != null) {
            if ("POST" == request.method) {
                val body: RequestBody? = request.body
                if (body != null) {
                    val requestBuffer = Buffer()
                    try {
                        body.writeTo(requestBuffer)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    var charset: Charset? = Charset.forName("UTF-8")
                    val contentType: MediaType? = body.contentType()
                    contentType?.run {
                        charset = contentType.charset(charset)
                    }
                    val temp: String? = charset?.let { requestBuffer.readString(it) }
                    if (TextUtils.equals("application/x-www-form-urlencoded", "${contentType}")) {
                        Logger.d("表单提交：$temp")
                        // A null temp turns into the text "null", which has no = and yields an
                        // empty map, so the payload later becomes {}.
                        val tempArrays = "${temp}".split("&")
                        val paramsMap: MutableMap<String, String?> = sortedMapOf()
                        tempArrays.forEach { pair ->
                            val values: List<String> = pair.split("=")
                            if (values.size < 2) {
                                return@forEach
                            }
                            // Values are kept as they appear in the body, with no extra encoding,
                            // unlike the GET branch of signTypeOne.
                            paramsMap[values[0]] = values[1]
                        }
                        if (paramsMap.isNotEmpty()) {
                            postJson = JSONObject(paramsMap).toString()
                        }
                    } else {
                        postJson = "${temp}"
                    }
                    Logger.d("POST:$postJson")
                }
            } else if ("GET" == request.method) {
                val params: String? = request.url.query
                if (params != null) {
                    val pairs = params.split("&").toTypedArray()
                    val dataMap: MutableMap<String, String?> = sortedMapOf()
                    for (pair in pairs) {
                        val values: List<String> = pair.split("=")
                        if (values.size < 2) {
                            continue
                        }
                        dataMap[values[0]] = values[1]
                    }
                    if (dataMap.isNotEmpty()) {
                        val gson = GsonBuilder().disableHtmlEscaping().create()
                        postJson = gson.toJson(dataMap)
                    }
                    Logger.d("GET:$postJson")
                }
            }
        }
        if (!TextUtils.isEmpty(postJson)) {
            sbParams.append(postJson).append("&")
        } else {
            // An empty payload is hashed as {}, whereas signTypeOne leaves it out entirely.
            sbParams.append("{}").append("&")
        }
        sbParams.append("ts=").append(currentTimeMillis).append("&") //加入时间戳
                .append("signKey=").append(signKey) //加入签名算法key
        var httpParams = sbParams.toString() //拼接所有参数后的字符串
        // Removing every double quote turns {"a":"1"} into {a:1}, so JSON quoting has no effect on
        // the hash; quotes in a raw body are removed the same way.
        httpParams = httpParams.replace("\"","")
        // the sign key is masked so it never reaches the log
        Logger.d("拼接后：${httpParams.substringBeforeLast("signKey=")}signKey=***")
        val result = md5(httpParams)
        val sign = result.uppercase(Locale.getDefault())
        Logger.d("MD5:$sign")
        return sign
    }
}
