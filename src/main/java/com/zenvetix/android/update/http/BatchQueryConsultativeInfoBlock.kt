/*
 * Queries every consultative code at once and gives the listener only the successful results whose
 * data has an id and a non-blank presentation URL.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.ConsultativeBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class BatchQueryConsultativeInfoBlock(
    private val consultativeCodeList: List<String>,
    private val listener: ((List<ConsultativeBean>) -> Unit),
    private val productCode: String,
    private val model: TerminalViewModel
) {

    suspend fun run(scope: CoroutineScope) {
        // Each code gets its own async request in the caller's scope, and awaitAll waits for all
        // of them. An empty code list gives the listener an empty list.
        consultativeCodeList.map {
            scope.async {
                // The sorted map puts its keys in a fixed order, consultativeCode before
                // productCode, before they become the request body.
                val queryConsultativeU = sortedMapOf(
                    "productCode" to productCode,
                    "consultativeCode" to it
                )
                val body = model.map2RequestBody(queryConsultativeU)
                model.executeHttp {
                    TerminalConsoleManager.instance.terminalConsoleService.queryConsultativeByCode(
                        body
                    )
                }
            }
        }.awaitAll()
            .asSequence()
            .filter { it?.isSuccess() == true }
            .mapNotNull { it?.data() }
            .filter { it.id != null && it.presentationUrl?.isNotBlank() == true }
            .toList().let(listener)
    }
}
