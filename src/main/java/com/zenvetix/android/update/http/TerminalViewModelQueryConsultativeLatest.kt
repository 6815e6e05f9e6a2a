/*
 * Sends one asynchronous request per consultative code and hands the usable results to the
 * listener in a single call. Each request pairs the shared product code with one code, turns the
 * pair into a request body through map2RequestBody, and runs it inside executeHttp. awaitAll waits
 * for every request, so the listener runs only after the slowest one ends.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.update.bean.ConsultativeBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun TerminalViewModel.queryConsultativeLatestBody(
    scope: CoroutineScope,
    consultativeCodeList: List<String>,
    productCode: String,
    listener: (List<ConsultativeBean>) -> Unit
) {
    val task = consultativeCodeList.map {
        scope.async {
            val param = sortedMapOf<String, String>().apply {
                put(
                    "productCode",
                    productCode
                )
                put(
                    "consultativeCode",
                    it
                )
            }
            val requestBody = map2RequestBody(params = param)
            executeHttp {
                QueryConsultativeLatestRequest(
                    requestBody = requestBody
                )()
            }
        }
    }

    task.awaitAll()
        .asSequence()
        .filter { it?.isSuccess() == true }
        .mapNotNull { it?.data() }
        .filter {
            // Results that succeeded but have no id or a blank presentationUrl are dropped. An
            // empty code list, or all results dropped, still invokes the listener once with an
            // empty list.
            it.id != null && !it.presentationUrl.isNullOrBlank()
        }
        .toList()
        .apply {
            listener.invoke(this)
        }
}
