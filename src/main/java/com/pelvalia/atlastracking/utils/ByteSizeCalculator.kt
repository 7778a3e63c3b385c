/*
 * Checks whether an ingest payload, serialized to JSON with the given Gson, reaches a limit in
 * megabytes.
 */
package com.pelvalia.atlastracking.utils

import android.util.Log
import com.google.gson.Gson
import com.pelvalia.atlastracking.model.AtlasIngest
import kotlin.text.Charsets

internal class ByteSizeCalculator(val limitMBSize: Double, private val gson: Gson) {
    fun isOverLimitSize(atlasIngest: AtlasIngest): Boolean {
        val atlasIngestString = gson.toJson(atlasIngest)
        val totalCharLength = atlasIngestString.toByteArray(charset = Charsets.UTF_8).size

        if (Logger.debugMode) {
            Log.println(Log.VERBOSE, "AtlasLogger", "This atlasIngest object size is :$totalCharLength byte")
        }

        // Uses >= and 1024-based megabytes: with limitMBSize 1.0 the limit is 1048576 bytes, so a
        // payload of exactly that size counts as over.
        return totalCharLength >= limitMBSize * 1024 * 1024
    }
}
