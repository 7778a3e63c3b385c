/*
 * Sends an ingest request through AtlasService, unpacking the request's fields into the path,
 * query and body of one sendAction call in each method. The blocking method turns any failure into
 * a thrown AtlasApiException, while the enqueued and suspending methods pass outcomes to the
 * optional callbacks.
 */
package com.pelvalia.atlastracking.api

import com.pelvalia.atlastracking.api.AtlasApi.OnFailureCallback
import com.pelvalia.atlastracking.api.AtlasApi.OnSuccessCallback
import com.pelvalia.atlastracking.api.exception.AtlasApiException
import com.pelvalia.atlastracking.model.AtlasIngestRequest
import com.pelvalia.atlastracking.utils.enqueue
import okhttp3.ResponseBody
import ru.gildor.coroutines.retrofit.ErrorResult
import ru.gildor.coroutines.retrofit.Result
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrNull

class AtlasApiImpl(private val service: AtlasService) : AtlasApi {
  override fun sendRequestSync(request: AtlasIngestRequest): ResponseBody? {
    return try {
      val response = service.sendAction(request.sdkId, request.timeStamp, request.atlasId, request.fpcStatus, request.queries, request.atlasIngest).execute()

      // A non-2xx status, e.g. 404, becomes an exception carrying the code and message.
      if (!response.isSuccessful) {
        throw AtlasApiException("response is not successful. code=${response.code()}, message=${response.message()}")
      }
      response.body() ?: throw AtlasApiException("response body is null")
    } catch (e: Exception) {
      // Also catches the two exceptions thrown above, so callers always get an AtlasApiException,
      // wrapping the inner one when it came from those checks.
      throw AtlasApiException(e)
    }
  }

  override fun sendRequestAsync(request: AtlasIngestRequest, successCallback: OnSuccessCallback?, failureCallback: OnFailureCallback?) {
    service.sendAction(request.sdkId, request.timeStamp, request.atlasId, request.fpcStatus, request.queries, request.atlasIngest)
      .enqueue( { _, response ->
        if (response?.isSuccessful == true) {
          // The body may be null here; the callback receives it as is.
          successCallback?.onSuccess(response?.body())
        } else {
          val e = AtlasApiException("response is not successful. code=${response?.code()}, message=${response?.message()}")
          failureCallback?.onFailure(e)
        }
      }, { error ->
        failureCallback?.onFailure(error)
      })
  }

  override suspend fun sendRequestAwait(request: AtlasIngestRequest, successCallback: OnSuccessCallback?, failureCallback: OnFailureCallback?) {
    val call = service.sendAction(request.sdkId, request.timeStamp, request.atlasId, request.fpcStatus, request.queries, request.atlasIngest)

    val result = call.awaitResult()
    when (result) {
      is Result.Ok -> {
        // An Ok result with a null body skips this block and, not being an ErrorResult, reaches
        // neither callback.
        result.getOrNull()?.let { responseBody ->
          successCallback?.onSuccess(responseBody)
          return
        }
      }
    }
    // Any ErrorResult with a non-null exception goes to the failure callback.
    if (result is ErrorResult) result.exception?.let { failureCallback?.onFailure(it) }
  }

}
