package com.pelvalia.atlastracking.database.entity

import com.pelvalia.atlastracking.model.AtlasIngestRequest

/**
 * id defaults to null; retryCount is the only mutable field.
 */
data class AtlasRequestEntity(
    val id: Long? = null,
    var retryCount: Int,
    val ingestRequest: AtlasIngestRequest
) {
    companion object {
        const val COLUMN_ID: String = "id"
    }

    override fun toString(): String {
        return "id:$id, retryCount:$retryCount, ingestRequest:$ingestRequest";
    }
}
