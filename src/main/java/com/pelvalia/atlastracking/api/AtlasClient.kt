/*
 * Builds the Retrofit-backed AtlasService: each request passes an interceptor that sets the
 * User-Agent header, then a logging interceptor, and debugMode only chooses between the staging
 * and release base URLs.
 */
package com.pelvalia.atlastracking.api

import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AtlasClient {

  companion object {

    private const val USER_AGENT = "User-Agent"

    @JvmStatic
    fun create(userAgent: String, debugMode: Boolean = false): AtlasService {
      return createRetrofit(userAgent, debugMode).create(AtlasService::class.java)
    }

    internal fun createRetrofit(userAgent: String, debugMode: Boolean = false): Retrofit {
      val gson = GsonBuilder().create()
      val logging = HttpLoggingInterceptor().apply {
        // Level NONE keeps the logging interceptor silent, whatever debugMode is.
        level = HttpLoggingInterceptor.Level.NONE
      }
      val interceptor = Interceptor { chain ->
        chain.proceed(
          chain.request().newBuilder().apply {
            // header() replaces any User-Agent already set, so the given value wins.
            header(USER_AGENT, userAgent)
          }.build()
        )
      }
      // The header interceptor runs once per call at application level; the logger sits at network
      // level, after it, and sees the request as sent.
      val httpClient = OkHttpClient.Builder().addInterceptor(interceptor).addNetworkInterceptor(logging).build()

      val retrofit = Retrofit.Builder()
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .baseUrl(getBaseUrl(debugMode))

      return retrofit.build()
    }

    internal fun getBaseUrl(debugMode: Boolean): String {
      return if (debugMode) DEBUG_API_BASE else RELEASE_API_BASE
    }

    const val DEBUG_API_BASE = "https://atlas-endpoint-staging.tracking.example/"
    const val RELEASE_API_BASE = "https://atlas-endpoint.tracking.example/"
  }
}
