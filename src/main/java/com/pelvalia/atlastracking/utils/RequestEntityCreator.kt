/*
 * Turns tracking inputs into AtlasRequestEntity values that start with retryCount 0. The create
 * overloads chain together. The builder version fills in the app version, product family and
 * product name from requestInfo, builds the context and passes it to the context version. That
 * version builds an AtlasIngest and hands it to the ingest version, which wraps it in an
 * AtlasIngestRequest built with gson and atlasId.
 */
package com.pelvalia.atlastracking.utils

import com.google.gson.Gson
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import com.pelvalia.atlastracking.model.AtlasIngest
import com.pelvalia.atlastracking.model.AtlasIngestContext
import com.pelvalia.atlastracking.model.AtlasIngestRequest
import com.pelvalia.atlastracking.model.AtlasIngestUser
import com.pelvalia.atlastracking.model.AtlasRequestInfo

internal class RequestEntityCreator(
    private val gson: Gson,
    private val requestInfo: AtlasRequestInfo
) {

    fun create(ingest: AtlasIngest): AtlasRequestEntity =
        AtlasRequestEntity(
            retryCount = 0,
            ingestRequest = AtlasIngestRequest.Builder(
                gson,
                requestInfo.atlasId
            ).apply { this.ingest = ingest }
                .build()
        )

    fun create(
        action:String,
        category: String,
        ingestContext: AtlasIngestContext,
        ingestUser: AtlasIngestUser,
    ): AtlasRequestEntity {
        val ingest = AtlasIngest.Builder(
            action = action,
            category = category,
            ingestContext = ingestContext,
            ingestUser = ingestUser
        ).build()
        return create(ingest)
    }

    fun create(
        action:String,
        category: String,
        ingestContextBuilder: AtlasIngestContext.Builder,
        ingestUser: AtlasIngestUser,
    ): AtlasRequestEntity {
        // This mutates the caller's builder in place and overwrites any values already set for
        // these three fields.
        ingestContextBuilder.appVersion = requestInfo.appVersion
        ingestContextBuilder.productFamily = requestInfo.productFamily
        ingestContextBuilder.product = requestInfo.productName
        val ingestContext = ingestContextBuilder.build()
        return create(
            action = action,
            category = category,
            ingestContext = ingestContext,
            ingestUser = ingestUser
        )
    }
}
