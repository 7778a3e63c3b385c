/*
 * Declares the storage operations on queued tracking request entities: read all, trim old rows,
 * insert, update and delete.
 */
package com.pelvalia.atlastracking.database.dao

import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity

interface RequestDao {
    fun getAll(): List<AtlasRequestEntity>

    fun deleteOldRows()

    fun insert(request: AtlasRequestEntity)

    fun update(request: AtlasRequestEntity)

    fun delete(request: AtlasRequestEntity)

    fun deleteAll()
}
