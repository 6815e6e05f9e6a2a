/*
 * A flow collector that passes every emitted result, null included, straight to the callback
 * inside the suspending emit.
 */
package com.zenvetix.android.update.http

import com.zenvetix.android.http.IBaseJtHttpResult
import kotlinx.coroutines.flow.FlowCollector

class ResultCallbackCollector<T>(private val resultCallback: ((IBaseJtHttpResult<T>?) -> Unit)) :
    FlowCollector<IBaseJtHttpResult<T>?> {

    override suspend fun emit(value: IBaseJtHttpResult<T>?) {
        resultCallback.invoke(value)
    }

}
