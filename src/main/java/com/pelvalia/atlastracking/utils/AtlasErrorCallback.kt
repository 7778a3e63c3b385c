/*
 * Lets the host app receive log messages and exceptions from tracking.
 */
package com.pelvalia.atlastracking.utils

interface AtlasErrorCallback {
    fun addLog(message: String)
    fun reportException(e: Exception)
}
