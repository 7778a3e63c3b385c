/*
 * Holds queued AtlasRequestEntity rows in a Room database that is opened once per process through
 * getInstance. The database file is named after TABLE_NAME, and Converters turn map and
 * AtlasIngest fields into text columns. Upgrading from version 1 drops the old table and recreates
 * it empty, so any requests still queued at that point are lost.
 */
package com.pelvalia.atlastracking.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelvalia.atlastracking.database.dao.RequestRoomDao
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import java.sql.SQLException

/**
 * 送信エンティティーを保持するDatabase
 */
@Database(
    entities = [AtlasRequestEntity::class],
    version = 2,
    exportSchema = false
)
@TypeConverters(Converters::class)
internal abstract class RequestDatabase : RoomDatabase() {

    /**
     * Databaseの操作DAOを返す
     *
     * @return dao
     */
    abstract fun getDao(): RequestRoomDao



    companion object {
        /** 送信エンティティーを保持するテーブル名 */
        const val TABLE_NAME = "atlas_request_entity"

        /**
         * Volatile so that a thread seeing a non-null INSTANCE outside the lock also sees the
         * fully built database.
         */
        @Volatile
        private var INSTANCE: RequestDatabase? = null

        fun getInstance(context: Context): RequestDatabase {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    // Re-read under the lock, because another thread may have built the database
                    // between the first check and entering synchronized.
                    instance = INSTANCE
                    if (instance == null) {
                        instance = buildDatabase(context)
                        INSTANCE = instance
                    }
                }
            }
            // Non-null here because both branches either found an existing instance or assigned a
            // new one.
            return instance!!
        }

        private fun buildDatabase(context: Context): RequestDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                RequestDatabase::class.java,
                TABLE_NAME
            ).addMigrations(migrate1to2())
                .build()
        }

        fun migrate1to2(): Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("DROP TABLE IF EXISTS `$TABLE_NAME`;")
                } catch (exception: SQLException) {
                    throw RuntimeException(exception)
                }
                try {
                    // These columns must match AtlasRequestEntity exactly, since Room checks the
                    // migrated schema against the entity and fails on a mismatch.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `$TABLE_NAME` " +
                            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "`retryCount` INTEGER NOT NULL, " +
                            "`sdkId` TEXT NOT NULL, " +
                            "`timeStamp` TEXT NOT NULL, " +
                            "`fpcStatus` TEXT NOT NULL, " +
                            "`queries` TEXT NOT NULL, " +
                            "`atlasIngest` TEXT NOT NULL, " +
                            "`atlasId` TEXT NOT NULL);"
                    )
                } catch (exception: SQLException) {
                    throw RuntimeException(exception)
                }
            }
        }
    }
}
