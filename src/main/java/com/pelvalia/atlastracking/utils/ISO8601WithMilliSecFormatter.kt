package com.pelvalia.atlastracking.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ISO 8601 date-time with milliseconds and the zone offset, e.g. 2026-12-17T15:07:42.123+09:00.
 */
class ISO8601WithMilliSecFormatter {
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)

    fun formatLong(millis: Long): String = format.format(Date(millis))

    fun nowString(): String = formatLong(System.currentTimeMillis())
}
