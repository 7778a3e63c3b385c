/*
 * Holds the identity and client details attached to tracking requests: the id, user agent, app
 * version, product family and name, and WebView version. A nested Builder holds the same fields as
 * mutable properties. Its build() copies their current values into a new AtlasRequestInfo, so
 * later changes to the builder do not affect objects already built.
 */
package com.pelvalia.atlastracking.model

import android.os.Build
import com.pelvalia.atlastracking.utils.WebViewVersion

data class AtlasRequestInfo(
    val atlasId: AtlasId,
    val userAgent: String,
    var appVersion: String,
    var productFamily: String,
    var productName: String,
    val webViewVersion: WebViewVersion
) {

    class Builder(
        var atlasId: AtlasId,
        var userAgent: String = String.format(
            "%s/%s (Android/%s;%s/%s)",
            "nikkeiappli-Android-ATK",
            "20300",
            Build.VERSION.RELEASE,
            Build.MODEL,
            Build.DEVICE
        ),
        var appVersion: String,
        var productFamily: String,
        var productName: String,
        var webViewVersion: WebViewVersion
    ) {

        fun build() = AtlasRequestInfo(atlasId, userAgent, appVersion, productFamily, productName, webViewVersion)

        companion object {
            // Lets Java callers write Builder.newBuilder(...) without going through Companion.
            @JvmStatic
            fun newBuilder(
                atlasId: AtlasId,
                userAgent: String,
                appVersion: String,
                productFamily: String,
                productName: String,
                webViewVersion: WebViewVersion
            ) = Builder(atlasId, userAgent, appVersion, productFamily, productName, webViewVersion)
        }
    }
}
