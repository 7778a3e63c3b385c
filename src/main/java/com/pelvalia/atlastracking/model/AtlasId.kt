package com.pelvalia.atlastracking.model

/**
 * The id that tags every request sent to Atlas (the path's atlasId).
 */
data class AtlasId(val id: String)
