/*
 * Adapts callback-style networking to Kotlin lambdas. A Retrofit Call extension wraps success and
 * failure lambdas in a Callback. Two AtlasApi extensions wrap them in the API's success and
 * failure callback objects, one for asynchronous sends and one for suspending sends. Two Result
 * extensions run a handler only for the matching outcome, and every adapter passes its arguments
 * on unchanged.
 */
package com.pelvalia.atlastracking.utils

import com.pelvalia.atlastracking.api.AtlasApi
import com.pelvalia.atlastracking.model.AtlasIngestRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.gildor.coroutines.retrofit.ErrorResult
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.getOrNull

fun <RESPONSE_BODY> Call<RESPONSE_BODY>.enqueue(
    success: (Call<RESPONSE_BODY>, Response<RESPONSE_BODY>) -> Unit,
    failure: (Throwable) -> Unit
) {
    this.enqueue(object : Callback<RESPONSE_BODY> {
        // Retrofit calls onResponse for every HTTP response, error status codes included, so
        // success must check the status; only transport or conversion errors reach failure.
        override fun onResponse(call: Call<RESPONSE_BODY>, response: Response<RESPONSE_BODY>) = success(call, response)
        override fun onFailure(call: Call<RESPONSE_BODY>, t: Throwable) = failure(t)
    })
}

fun AtlasApi.sendRequestAsync(
    request: AtlasIngestRequest,
    success: (ResponseBody?) -> Unit,
    failure: (Throwable) -> Unit
) {
    // Calls the AtlasApi overload that takes callback objects rather than this extension, because
    // the argument types differ.
    return this.sendRequestAsync(
        request,
        object : AtlasApi.OnSuccessCallback {
            override fun onSuccess(responseBody: ResponseBody?) {
                success(responseBody)
            }
        },
        object : AtlasApi.OnFailureCallback {
            override fun onFailure(error: Throwable) {
                failure(error)
            }
        })
}

suspend fun AtlasApi.sendRequestAwait(
    request: AtlasIngestRequest,
    success: (ResponseBody?) -> Unit,
    failure: (Throwable) -> Unit
) {
    return this.sendRequestAwait(
        request,
        object : AtlasApi.OnSuccessCallback {
            override fun onSuccess(responseBody: ResponseBody?) {
                success(responseBody)
            }
        },
        object : AtlasApi.OnFailureCallback {
            override fun onFailure(error: Throwable) {
                failure(error)
            }
        })
}

/**
 * Returns the same Result so calls chain, as in result.ifFailed {...}.ifSucceeded {...}; the
 * handler runs only for an ErrorResult whose exception is non-null.
 */
fun <T> Result<T>.ifFailed(handler: (Throwable) -> Unit): Result<T> = apply {
    (this as? ErrorResult)?.exception?.let(handler)
}

/**
 * Runs the handler only for Result.Ok with a non-null value, so an Ok carrying null is skipped
 * silently.
 */
fun <T> Result<T>.ifSucceeded(handler: (T) -> Unit): Result<T> = apply {
    (this as? Result.Ok)?.getOrNull()?.let(handler)
}
