/*
 * Room queries over consent rows: add or replace users, set auth tokens, read the active token,
 * clear all.
 */
package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import org.norvivan.databaseutils.model.main.Consent

@Dao
interface ConsentDao {
    /**
     * An insert that collides with an existing key replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addNewUser(consent: Consent)

    /**
     * Updates every row with that mail; none match means no change.
     */
    @Query("UPDATE consent SET auth = :token WHERE mail = :mail")
    suspend fun updateAuth(mail: String, token: String)

    @Query("delete from " + "consent")
    suspend fun deleteRecords()

    /**
     * Reads only rows whose status is 1.
     */
    @Query("SELECT auth FROM consent where status == 1 ")
    suspend fun getAuth(): String

    /**
     * Runs whatever query the caller builds; its result must map to one string.
     */
    @RawQuery
    suspend fun getLoggedIn(query: SupportSQLiteQuery): String
}
