/*
 * Holds one outgoing request with a fixed SDK id and status, a timestamp, URL-encoded fixed query
 * items, an ingest event and the id string. Requests come from the nested Builder, whose build()
 * requires ingest to be set first or throws IllegalStateException. The companion build runs a
 * setup lambda on a new builder and then builds. toString gives a readable log form.
 */
package com.pelvalia.atlastracking.model

import com.google.gson.Gson
import com.pelvalia.atlastracking.database.Converters
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap

/***
 * 送信するリクエスト
 */
data class AtlasIngestRequest(
        var sdkId: String,
        var timeStamp: String,
        var fpcStatus: String,
        var queries: Map<String, String>,
        var atlasIngest: AtlasIngest,
        var atlasId: String
) {
    class Builder(val gson: Gson, var atlasId: AtlasId) {
        companion object {
            const val SDK_ID = "ATK-20300"
            const val FPC_STATUS = "1"
            private const val SDK_NAME = "ATK"
            private const val SDK_VERSION = "20300"

            @JvmStatic
            inline fun build(gson: Gson, atlasId: AtlasId, f: Builder.() -> Unit)
                    : AtlasIngestRequest {
                return Builder(gson, atlasId).apply(f).build()
            }
        }

        /**
         * Taken once when the builder is created; System.nanoTime counts from an arbitrary origin,
         * so it orders calls within one run but is not wall-clock time.
         */
        var timestamp: String = System.nanoTime().toString()
        var ingest: AtlasIngest? = null

        private fun encode(rawString: String): String = URLEncoder.encode(rawString, "UTF-8")

        // 固定のクエリ項目をURLエンコードして返す
        private fun createEncodedQueryItems(): HashMap<String, String> {
            // Values are stored already encoded, so "%" is kept as "%25" until toString decodes
            // it.
            return hashMapOf(
                    "k" to encode("YOUR_API_KEY"),
                    "aqe" to encode("%")
            )
        }

        fun build(): AtlasIngestRequest {
            val queryItems = createEncodedQueryItems()

            return AtlasIngestRequest(
                    sdkId = SDK_ID,
                    timeStamp = timestamp,
                    fpcStatus = Builder.FPC_STATUS,
                    queries = queryItems,
                    atlasIngest = ingest ?: throw IllegalStateException("ingest cannot be null"),
                    atlasId = atlasId.id
            )
        }
    }

    override fun toString(): String {
        // queriesをデコードして連結
        val map = queries.map { encoded ->
            encoded.key + ":" + URLDecoder.decode(encoded.value, "UTF-8")
        }.joinToString()

        // Uses the shared Converters Gson, not the builder's gson instance.
        var ingestStr = Converters.gson.toJson(this.atlasIngest)
        return "sdkId:" + sdkId +
                ", timeStamp:" + timeStamp +
                ", atlasId:" + atlasId +
                ", fpcStatus:" + fpcStatus +
                ", queries:" + map +
                ", atlasIngest:" + ingestStr
    }
}
