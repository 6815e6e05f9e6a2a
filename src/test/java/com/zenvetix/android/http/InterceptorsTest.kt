/*
 * Drives the http interceptors through a Retrofit client whose final interceptor never touches the
 * network. That interceptor records the request url and the chain's connect, read and write
 * timeouts into seen, then answers 200 with "done". The tests check three things:
 * MockApiInterceptor moving @MOCK methods to the mock host, TimeoutInterceptor applying @TIMEOUT
 * values, and HttpLogInterceptor writing to its tag only when enabled.
 */
package com.zenvetix.android.http

import com.zenvetix.android.http.log.HttpLogInterceptor
import com.zenvetix.android.http.mock.MOCK
import com.zenvetix.android.http.mock.MockApiInterceptor
import com.zenvetix.android.http.timeout.TIMEOUT
import com.zenvetix.android.http.timeout.TimeoutInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {

    interface Api {
        @MOCK
        @GET("v1/list")
        fun mocked(): Call<ResponseBody>

        @MOCK(isEnable = false)
        @GET("v1/off")
        fun mockOff(): Call<ResponseBody>

        @TIMEOUT(connectTimeout = 1_500, readTimeout = 2_500, writeTimeout = 3_500)
        @GET("v1/slow")
        fun slow(): Call<ResponseBody>

        @GET("v1/plain")
        fun plain(): Call<ResponseBody>
    }

    /** What reached the end of the chain: url and the three timeouts. */
    private val seen = mutableListOf<String>()

    private fun api(vararg interceptors: Interceptor): Api {
        val client = OkHttpClient.Builder().apply {
            // The interceptors under test are added before the recorder, so the recorder sees the
            // request and timeouts after they have changed them.
            interceptors.forEach { addInterceptor(it) }
            addInterceptor { chain ->
                seen += "${chain.request().url} ${chain.connectTimeoutMillis()}/${chain.readTimeoutMillis()}/${chain.writeTimeoutMillis()}"
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("done".toResponseBody()).build()
            }
        }.build()
        return Retrofit.Builder().baseUrl("https://tcsapi.example/api/").client(client).build().create(Api::class.java)
    }

    @Test
    fun mockMethodsGoToTheMockHost() {
        val api = api(MockApiInterceptor("http://mock.example:8080/mock"))
        api.mocked().execute()
        // A @MOCK with isEnable = false keeps the original host, just like an unannotated method.
        api.mockOff().execute()
        api.plain().execute()
        api(MockApiInterceptor("http://mock.example:8080/")).mocked().execute()
        assertEquals(
            listOf("http://mock.example:8080/mock/api/v1/list", "https://tcsapi.example/api/v1/off", "https://tcsapi.example/api/v1/plain",
                "http://mock.example:8080/api/v1/list"),
            seen.map { it.substringBefore(' ') })
    }

    @Test
    fun timeoutMethodsGetTheirOwnTimeouts() {
        val api = api(TimeoutInterceptor(RuntimeEnvironment.getApplication()))
        api.slow().execute()
        api.plain().execute()
        // Without @TIMEOUT, the chain keeps OkHttp's default of 10,000 ms for each of the three
        // timeouts.
        assertEquals(listOf("1500/2500/3500", "10000/10000/10000"), seen.map { it.substringAfter(' ') })
    }

    @Test
    fun logInterceptorLogsUnderItsTagOnlyWhenOn() {
        api(HttpLogInterceptor(false, "Quiet")).plain().execute()
        api(HttpLogInterceptor(true, "Loud")).plain().execute()
        // ShadowLog collects Log calls by tag, so an empty list shows the disabled interceptor
        // wrote nothing.
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty())
        val lines = ShadowLog.getLogsForTag("Loud").map { it.msg }
        assertTrue(lines.contains("--> GET https://tcsapi.example/api/v1/plain"))
        assertTrue(lines.any { it.startsWith("<-- 200 OK") } && lines.contains("done"))
    }
}
