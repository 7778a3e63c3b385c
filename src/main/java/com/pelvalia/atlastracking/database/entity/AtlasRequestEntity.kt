package com.pelvalia.atlastracking.database.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvalia.atlastracking.database.RequestDatabase
import com.pelvalia.atlastracking.model.AtlasIngestRequest

/**
 * A null id lets Room assign the key when the row is inserted.
 */
@Entity(tableName = RequestDatabase.TABLE_NAME)
data class AtlasRequestEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,
    var retryCount: Int,
    @Embedded
    val ingestRequest: AtlasIngestRequest
) {
    companion object {
        const val COLUMN_ID: String = "id"
    }

    override fun toString(): String {
        return "id:$id, retryCount:$retryCount, ingestRequest:$ingestRequest";
    }
}
