/*
 * Room access to DBManager rows: insert, update, count, and look up by status.
 */
package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import org.norvivan.databaseutils.model.main.DBManager

@Dao
interface DBManagerDao {
    @Insert
    suspend fun addDatabase(dbManager: DBManager)

    @Update
    suspend fun updateDBManager(dbManager: DBManager)

    @Query("SELECT COUNT(1) AS 'count' FROM DBManager")
    suspend fun getDatabaseCount(): Int

    /**
     * Blocking, not suspend; Room rejects it on the main thread by default. Null when no row
     * matches.
     */
    @Query("SELECT * FROM DBManager WHERE status = :status")
    fun getDBManager(status: Int): DBManager?
}
