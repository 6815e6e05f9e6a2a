/*
 * Calling an instance sends the stored body to the service's latest-consultative endpoint and
 * returns the result unchanged. The service is looked up again on each call.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.IBaseJtHttpResult
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.ConsultativeBean
import okhttp3.RequestBody

class QueryConsultativeLatestRequest(private val requestBody: RequestBody) {

    suspend operator fun invoke(): IBaseJtHttpResult<ConsultativeBean> {
        val service = TerminalConsoleManager.instance.terminalConsoleService
        return service.queryConsultativeLatest(requestBody)
    }

}
