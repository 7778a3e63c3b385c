package com.pelvalia.atlastracking.model

import com.google.gson.annotations.SerializedName

/**
 * リクエストに含まれるingestのJSON
 */
data class AtlasIngest(
        @SerializedName(value = "action")
        val action: String,

        @SerializedName(value = "category")
        val category: String,

        @SerializedName(value = "context")
        val ingestContext: AtlasIngestContext?,

        @SerializedName(value = "user")
        val ingestUser: AtlasIngestUser?
) {

    /**
     * Creates an Ingest Event
     *
     * @param action The specific type within the category being tracked.
     * @param category Category is a top level grouping of action typically grouped by UI widget.
     */
    class Builder(
            private var action: String,
            private var category: String,
            private var ingestContext: AtlasIngestContext? = null,
            private var ingestUser: AtlasIngestUser? = null
    ) {
        /**
         * Creates an Ingest with the arguments supplied to this
         * builder.
         */
        fun build() = AtlasIngest(action = action, category = category, ingestContext = ingestContext, ingestUser = ingestUser)
    }
}
