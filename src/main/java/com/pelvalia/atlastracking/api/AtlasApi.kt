/*
 * Declares one contract with blocking, callback-based and suspending ways to send an ingest
 * request; the last two report only through optional callbacks, which default to null.
 */
package com.pelvalia.atlastracking.api

import com.pelvalia.atlastracking.model.AtlasIngestRequest
import okhttp3.ResponseBody

interface AtlasApi {
  interface OnSuccessCallback {
    fun onSuccess(responseBody: ResponseBody?)
  }

  interface OnFailureCallback {
    fun onFailure(error: Throwable)
  }

  /**
   * Returns the body or throws; no callback is involved.
   */
  fun sendRequestSync(request: AtlasIngestRequest): ResponseBody?
  fun sendRequestAsync(
    request: AtlasIngestRequest,
    successCallback: OnSuccessCallback? = null,
    failureCallback: OnFailureCallback? = null
  )

  suspend fun sendRequestAwait(
    request: AtlasIngestRequest,
    successCallback: OnSuccessCallback? = null,
    failureCallback: OnFailureCallback? = null
  )
}
