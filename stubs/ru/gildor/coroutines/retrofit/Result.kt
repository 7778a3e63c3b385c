/*
 * Stand-in for ru.gildor.coroutines:kotlin-coroutines-retrofit, which no registry here serves:
 * a small working replacement written from its callers in com.pelvalia.atlastracking.
 */
package ru.gildor.coroutines.retrofit

import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume

/** What a call ended with: Ok with the body, or an ErrorResult. */
abstract class Result<out T> {
    class Ok<out T>(val value: T) : Result<T>()
}

/** A call that failed: an HTTP error (HttpException) or a thrown exception. */
class ErrorResult(val exception: Throwable?) : Result<Nothing>()

fun <T> Result<T>.getOrNull(): T? = (this as? Result.Ok)?.value

/** Enqueues the call and suspends until it ends; cancelling the coroutine cancels the call. */
suspend fun <T> Call<T>.awaitResult(): Result<T?> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            continuation.resume(
                if (response.isSuccessful) Result.Ok(response.body())
                else ErrorResult(HttpException(response))
            )
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!continuation.isCancelled) continuation.resume(ErrorResult(t))
        }
    })
}
