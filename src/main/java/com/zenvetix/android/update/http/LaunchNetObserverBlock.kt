/*
 * Runs the request through the model's executeHttp and emits its single result, which may be null,
 * to the given flow collector.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.IBaseJtHttpResult
import kotlinx.coroutines.flow.FlowCollector

class LaunchNetObserverBlock(
    private val model: TerminalViewModel,
    private val requestBlock: suspend () -> IBaseJtHttpResult<*>?
) {

    suspend fun collect(collector: FlowCollector<IBaseJtHttpResult<*>?>) {
        collector.emit(model.executeHttp(requestBlock))
    }

}
