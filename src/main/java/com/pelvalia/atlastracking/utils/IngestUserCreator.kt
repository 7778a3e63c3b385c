/*
 * Builds the user section of an ingest payload from device context, display and network helpers,
 * and the request's WebView version, then adds the user status and preferences passed to each
 * create call.
 */
package com.pelvalia.atlastracking.utils

import android.content.Context
import com.pelvalia.atlastracking.model.AppUserStatus
import com.pelvalia.atlastracking.model.AtlasIngestUser
import com.pelvalia.atlastracking.model.AtlasRequestInfo

internal class IngestUserCreator(
    private val context: Context,
    private val displayUtil: DisplayInfoUtils,
    private val networkUtil: NetworkUtils,
    private val requestInfo: AtlasRequestInfo
) {

    fun create(appUserStatus: AppUserStatus?, preferences: Map<String, Any>?): AtlasIngestUser =
        AtlasIngestUser.Builder(context, displayUtil, networkUtil, requestInfo.webViewVersion).apply {
            // A null status skips setUserStatus, while preferences are assigned even when null.
            appUserStatus?.let {
                setUserStatus(it)
            }
            settingPreferences = preferences
        }.build()
}
