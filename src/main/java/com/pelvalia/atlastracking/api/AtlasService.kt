/*
 * Declares the single ingest endpoint as a JSON POST whose four path segments and query map come
 * from the request.
 */
package com.pelvalia.atlastracking.api

import com.pelvalia.atlastracking.model.AtlasIngest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface AtlasService {
  @Headers("Content-Type:application/json")
  @POST("/{sdkId}/{timeStamp}/{atlasId}/{fpcStatus}/ingest")
  fun sendAction(
    @Path("sdkId") sdkId: String,
    @Path("timeStamp") timeStamp: String,
    @Path("atlasId") atlasId: String,
    @Path("fpcStatus") fpcStatus: String,
    @QueryMap(encoded = true) encodedQueries: Map<String, String>,
    @Body atlasIngest: AtlasIngest?
  ): Call<ResponseBody>
}
