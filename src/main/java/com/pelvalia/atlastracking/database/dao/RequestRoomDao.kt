package com.pelvalia.atlastracking.database.dao

import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity

/**
 * Adds no members: each RequestDao method is redeclared with an identical signature.
 */
interface RequestRoomDao: RequestDao {
    override fun getAll(): List<AtlasRequestEntity>

    override fun deleteOldRows()

    override fun insert(request: AtlasRequestEntity)

    override fun update(request: AtlasRequestEntity)

    override fun delete(request: AtlasRequestEntity)

    override fun deleteAll()
}
