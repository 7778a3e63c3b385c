package com.pelvalia.atlastracking.model

/**
 * アプリのユーザー状態
 */
data class AppUserStatus(
        val userId: String?,
        val userStatus: String,
        val authMethod: String,
        val isNikkeiIdEnabled: Boolean,
        val skus: List<String>,
        val appAdId: String?,
        val externalIds: Map<String, String>?,
        val customObject: Map<String, Any>?,
        val nkOpt: String?
)
