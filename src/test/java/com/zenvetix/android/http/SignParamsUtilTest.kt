/*
 * Pins down SignParamsUtil's two signing schemes. For each case it recomputes the expected
 * upper-case hex MD5 of the parameters followed by "&ts=<ts>&signKey=<key>", for a JSON body, a
 * form body, a GET query and no request.
 */
package com.zenvetix.android.http

import com.zenvetix.android.http.utils.SignParamsUtil
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SignParamsUtilTest {

    /**
     * Each byte is formatted as two upper-case hex digits, giving 32 characters.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }

    private val json = Request.Builder().url("https://tcsapi.example/a")
        .post("""{"b":2,"a":"x"}""".toRequestBody("application/json".toMediaType())).build()
    private val form = Request.Builder().url("https://tcsapi.example/a")
        .post(FormBody.Builder().add("b", "2").add("a", "x").add("empty", "").build()).build()
    private val get = Request.Builder().url("https://tcsapi.example/a?b=2&a=x%20y&flag").build()

    @Test
    fun signTypeTwoSignsTheBodyWithoutQuotes() {
        // Type two drops quotes and keeps the JSON key order. Form and query keys come out sorted,
        // and the empty form value is kept. The query value arrives decoded as "x y", and the
        // valueless flag is left out. A null request signs "{}".
        assertEquals(md5("{b:2,a:x}&ts=9&signKey=k"), SignParamsUtil.signTypeTwo(json, "9", "k"))
        assertEquals(md5("{a:x,b:2,empty:}&ts=9&signKey=k"), SignParamsUtil.signTypeTwo(form, "9", "k"))
        assertEquals(md5("{a:x y,b:2}&ts=9&signKey=k"), SignParamsUtil.signTypeTwo(get, "9", "k"))
        assertEquals(md5("{}&ts=9&signKey=k"), SignParamsUtil.signTypeTwo(null, "9", "k"))
    }

    @Test
    fun signTypeOneKeepsQuotesAndEncodesGetValues() {
        // Type one keeps the JSON text as is. Query values are quoted and stay percent-encoded,
        // and a null request signs only the ts and key part.
        assertEquals(md5("""{"b":2,"a":"x"}&ts=9&signKey=k"""), SignParamsUtil.signTypeOne(json, "9", "k"))
        assertEquals(md5("""{"a":"x%20y","b":"2"}&ts=9&signKey=k"""), SignParamsUtil.signTypeOne(get, "9", "k"))
        assertEquals(md5("ts=9&signKey=k"), SignParamsUtil.signTypeOne(null, "9", "k"))
    }
}
