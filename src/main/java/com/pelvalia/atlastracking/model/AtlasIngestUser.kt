/*
 * Gathers user, device, display, network and app-install details into a Gson-serializable record
 * whose JSON keys come from the SerializedName annotations. The Builder reads orientation,
 * timezone, timestamp, screen size, connection and package install and update times while it is
 * being constructed, so those values reflect when the builder was created, not when build() runs.
 * User fields arrive later, either through setUserStatus or by direct assignment. build() joins
 * the SKUs into one string and copies settingPreferences into the nested app builder before
 * finishing it. The companion build helpers run a configuration lambda on a new builder and return
 * the result.
 */
package com.pelvalia.atlastracking.model

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.google.gson.annotations.SerializedName
import com.pelvalia.atlastracking.utils.DisplayInfoUtils
import com.pelvalia.atlastracking.utils.ISO8601WithMilliSecFormatter
import com.pelvalia.atlastracking.utils.NetworkUtils
import com.pelvalia.atlastracking.utils.WebViewVersion

import java.util.TimeZone

/**
 * Here skus is already a single comma-joined string, and app is the finished nested object rather
 * than its builder.
 */
data class AtlasIngestUser(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("user_status") val userStatus: String,
    @SerializedName("auth_method") val authMethod: String,
    @SerializedName("is_nikkei_id_enabled") val isNikkeiIdEnabled: Boolean,
    @SerializedName("skus") val skus: String,
    @SerializedName("app_ad_id") val appAdId: String?,
    @SerializedName("layout") val layout: String,
    @SerializedName("timezone") val timezone: Int,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("screen_height") val screenHeight: Int,
    @SerializedName("screen_width") val screenWidth: Int,
    @SerializedName("connection") val connection: String,
    @SerializedName("app") val app: Builder.AtlasIngestApp,
    @SerializedName("external_ids") val externalIds: Map<String, String>?,
    @SerializedName("custom_object") val customObject: Map<String, Any>?,
    @SerializedName("nk_opt") val nkOpt: String?,
) {
    class Builder(
        context: Context,
        displayInfoUtils: DisplayInfoUtils,
        networkUtils: NetworkUtils,
        webViewVersion: WebViewVersion,
    ) {
        var userId: String? = null
        var userStatus: String = ""
        var authMethod = ""
        var isNikkeiIdEnabled = false
        var skus: List<String> = listOf()
        var appAdId: String? = ""
        /**
         * Any orientation value other than portrait or landscape, such as undefined, becomes
         * "unknown".
         */
        val layout: String = when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "unknown"
        }
        /**
         * rawOffset is in milliseconds and ignores daylight saving. Integer division truncates
         * toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
         */
        val timezone: Int = TimeZone.getDefault().let { it.rawOffset / (1000 * 60 * 60) }
        /**
         * Captured once at construction, so a builder that is kept and built later still reports
         * this earlier time.
         */
        val timestamp = ISO8601WithMilliSecFormatter().nowString()
        val screenWidth: Int
        val screenHeight: Int
        val connection: String
        val app: AtlasIngestApp.Builder
        var externalIds: Map<String, String>? = null
        var customObject: Map<String, Any>? = null
        /**
         * Private, so setUserStatus is the only way to set it from outside.
         */
        private var nkOpt: String? = null
        /**
         * Not copied into the user record; build() hands it to the app builder's preferences
         * instead.
         */
        var settingPreferences: Map<String, Any>? = null

        /**
         * The vals declared without initializers are assigned exactly once in this block.
         */
        init {
            displayInfoUtils.getDisplaySize().let {
                screenWidth = it.x
                screenHeight = it.y
            }
            connection = networkUtils.getConnectionStatus()

            // A single formatter converts both epoch-millisecond package times into strings.
            ISO8601WithMilliSecFormatter().let { formatter ->
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                app = AtlasIngestApp.Builder(
                    "Android",
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    networkUtils.getCarrierName(),
                    formatter.formatLong(packageInfo.firstInstallTime),
                    formatter.formatLong(packageInfo.lastUpdateTime),
                    webViewVersion,
                )
            }
        }

        /**
         * Overwrites every user field from appUserStatus, including with nulls, so it replaces any
         * values set before it. It returns this builder for chaining.
         */
        fun setUserStatus(appUserStatus: AppUserStatus) = apply {
            userId = appUserStatus.userId
            userStatus = appUserStatus.userStatus
            authMethod = appUserStatus.authMethod
            isNikkeiIdEnabled = appUserStatus.isNikkeiIdEnabled
            skus = appUserStatus.skus
            appAdId = appUserStatus.appAdId
            externalIds = appUserStatus.externalIds
            customObject = appUserStatus.customObject
            nkOpt = appUserStatus.nkOpt
        }

        /**
         * skus are joined with commas, so ["a","b"] becomes "a,b" and an empty list becomes "".
         */
        fun build(): AtlasIngestUser = AtlasIngestUser(
            userId,
            userStatus,
            authMethod,
            isNikkeiIdEnabled,
            skus.joinToString(","),
            appAdId,
            layout,
            timezone,
            timestamp,
            screenHeight,
            screenWidth,
            connection,
            app.apply {
                // Mutates the stored app builder, so a later build() call picks up whatever
                // settingPreferences holds at that time.
                preferences = settingPreferences
            }.build(),
            externalIds,
            customObject,
            nkOpt,
        )

        companion object {
            @JvmStatic
            inline fun build(
                context: Context,
                displayInfoUtils: DisplayInfoUtils,
                networkUtils: NetworkUtils,
                webViewVersion: WebViewVersion,
                f: Builder.() -> Unit,
            ): AtlasIngestUser {
                // f runs after init, so it can change the mutable fields but not the vals captured
                // during construction.
                return Builder(context, displayInfoUtils, networkUtils, webViewVersion).apply { f() }.build()
            }
        }

        data class AtlasIngestApp(
            @SerializedName("os") val os: String,
            @SerializedName("os_version") val osVersion: String,
            @SerializedName("device") val device: String,
            @SerializedName("network_career") val networkCareer: String?,
            @SerializedName("installed_at") val installedAt: String,
            @SerializedName("updated_at") val updatedAt: String,
            @SerializedName("browser_version") val browserVersion: String?,
            @SerializedName("preferences") val preferences: Map<String, Any>?,
        ) {
            /**
             * Holds the device values captured by the outer builder. Only the name of
             * webViewVersion reaches the finished record.
             */
            class Builder(
                val os: String,
                val osVersion: String,
                val device: String,
                val networkCareer: String?,
                val installedAt: String,
                val updatedAt: String,
                val webViewVersion: WebViewVersion,
            ) {
                /**
                 * Null unless set. The outer build() overwrites it with settingPreferences before
                 * building.
                 */
                var preferences: Map<String, Any>? = null

                fun build(): AtlasIngestApp = AtlasIngestApp(
                    os,
                    osVersion,
                    device,
                    networkCareer,
                    installedAt,
                    updatedAt,
                    webViewVersion.name,
                    preferences,
                )

                companion object {
                    @JvmStatic
                    inline fun build(
                        os: String,
                        osVersion: String,
                        device: String,
                        networkCareer: String?,
                        installedAt: String,
                        updatedAt: String,
                        webViewVersion: WebViewVersion,
                        f: Builder.() -> Unit,
                    ): AtlasIngestApp {
                        // Lets callers build the app record on its own, applying f before build().
                        return Builder(
                            os,
                            osVersion,
                            device,
                            networkCareer,
                            installedAt,
                            updatedAt,
                            webViewVersion,
                        ).apply {
                            f()
                        }.build()
                    }
                }
            }
        }
    }
}
