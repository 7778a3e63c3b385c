/*
 * Room implementation of RequestDao, where Room generates each method from its annotation against
 * the atlas_request_entity table.
 */
package com.pelvalia.atlastracking.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity

@Dao
interface RequestRoomDao: RequestDao {
    @Query("SELECT * FROM atlas_request_entity ORDER BY id")
    override fun getAll(): List<AtlasRequestEntity>

    /** Keeps the newest 1000 rows. */
    @Query("DELETE FROM atlas_request_entity WHERE id NOT IN (SELECT id FROM atlas_request_entity ORDER BY id DESC LIMIT 1000)")
    override fun deleteOldRows()

    /**
     * With REPLACE, an entity whose id already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun insert(request: AtlasRequestEntity)

    @Update
    override fun update(request: AtlasRequestEntity)

    @Delete
    override fun delete(request: AtlasRequestEntity)

    @Query("DELETE FROM atlas_request_entity")
    override fun deleteAll()
}
