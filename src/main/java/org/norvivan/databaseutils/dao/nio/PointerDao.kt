package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import org.norvivan.databaseutils.model.nio.Pointer

/**
 * Pointer DAO for accessing NIO
 * @see NIO
 */

@Dao
interface PointerDao {

    /**
     * Gets pointer location: the column that pointerName names (bound as a value, matched by CASE);
     * any other name gives 0
     */
    @Query("SELECT CASE :pointerName WHEN 'TCP_pointer' THEN TCP_pointer WHEN 'UDP_pointer' THEN UDP_pointer WHEN 'TLS_pointer' THEN TLS_pointer WHEN 'Other_pointer' THEN Other_pointer WHEN 'Usage_pointer' THEN Usage_pointer WHEN 'System_pointer' THEN System_pointer WHEN 'Flows_tcp_pointer' THEN Flows_tcp_pointer WHEN 'Flows_udp_pointer' THEN Flows_udp_pointer WHEN 'Flows_other_pointer' THEN Flows_other_pointer WHEN 'AccessibilityInfo_pointer' THEN AccessibilityInfo_pointer END FROM pointer")
    suspend fun getPointer(pointerName: String): Int

    /**
     * Gets pointers locations
     */
    @Query("SELECT * FROM pointer")
    suspend fun getPointer(): List<Pointer>

    /**
     * Inserts new entries into database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPointer(pointer: Pointer)

    /**
     * Update query for single column
     */
    @RawQuery
    suspend fun updatePointer(sqLiteQuery: SupportSQLiteQuery): Int

    /**
     * Clears the table
     */
    @Query("DELETE FROM pointer")
    suspend fun deletePointer()
}
