/*
 * Sends log text to Android's Log under one fixed tag, but only while debugMode is true. Every
 * public level method funnels into log, which runs the message lambda and appends the throwable's
 * stack trace after a newline, or uses the trace alone when the message is null. ASSERT goes to
 * Log.wtf and the other levels go to Log.println.
 */
package com.pelvalia.atlastracking.utils

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

object Logger {

    private const val TAG = "AtlasLogger"
    /**
     * Defaults to false, so nothing is written until a caller sets it to true.
     */
    var debugMode: Boolean = false

    private fun log(logPriority: Int, throwable: Throwable? = null, message: () -> String?) {
        // Returning before message() runs means disabled logging never builds the string.
        if (debugMode.not()) return
        val outMsg: String? = message()?.let {
            if (throwable != null) it + "\n" + throwable.stackTraceString() else it
        } ?: throwable?.stackTraceString()
        // When both the message and the throwable are null, nothing is written.
        outMsg?.let {
            if (logPriority == Log.ASSERT)
                Log.wtf(TAG, it) else Log.println(logPriority, TAG, it)
        }
    }

    fun Throwable.stackTraceString(): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun assert(throwable: Throwable? = null, message: () -> String?) {
        log(Log.ASSERT, throwable, message)
    }

    fun error(throwable: Throwable? = null) {
        log(Log.ERROR, throwable) { null }
    }

    fun error(throwable: Throwable? = null, message: () -> String?) {
        log(Log.ERROR, throwable, message)
    }

    fun warn(throwable: Throwable? = null, message: () -> String?) {
        log(Log.WARN, throwable, message)
    }

    fun info(throwable: Throwable? = null, message: () -> String?) {
        log(Log.INFO, throwable, message)
    }

    fun debug(throwable: Throwable? = null, message: () -> String?) {
        log(Log.DEBUG, throwable, message)
    }

    fun verbose(throwable: Throwable? = null, message: () -> String?) {
        log(Log.VERBOSE, throwable, message)
    }
}
