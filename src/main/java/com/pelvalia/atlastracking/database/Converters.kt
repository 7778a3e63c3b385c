/*
 * Lets Room store string maps and AtlasIngest objects as JSON text columns, converting in both
 * directions with one shared Gson instance.
 */
package com.pelvalia.atlastracking.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvalia.atlastracking.model.AtlasIngest

/**
 * Roomでモデルクラスを保存するために型変換するクラス
 */
object Converters {
    val gson = Gson()

    @JvmStatic
    @TypeConverter
    fun mapToJson(value: Map<String, String>): String {
        return gson.toJson(value)
    }

    @JvmStatic
    @TypeConverter
    fun jsonToMap(value: String): Map<String, String> {
        // A TypeToken supplies the full HashMap<String, String> type, which a plain class literal
        // cannot carry through generic erasure.
        return gson.fromJson(value, object : TypeToken<HashMap<String, String>>() {}.type)
    }

    @JvmStatic
    @TypeConverter
    fun atlasIngestToJson(value: AtlasIngest): String {
        return gson.toJson(value)
    }

    @JvmStatic
    @TypeConverter
    fun jsonToAtlasIngest(value: String): AtlasIngest {
        return gson.fromJson(value, AtlasIngest::class.java)
    }
}
