package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.norvivan.databaseutils.model.nio.Other
import org.norvivan.databaseutils.model.nio.Tcp
import org.norvivan.databaseutils.model.nio.Tls
import org.norvivan.databaseutils.model.nio.Udp

/**
 * DAO for accessing NIO
 * @see NIO
 */

@Dao
interface NetworkDao {
    /**
     * Gets all contents from the udp table
     */
    @Query("SELECT * FROM UDP LIMIT :limit OFFSET :offset")
    suspend fun getUdp(offset: Int, limit: Int): List<Udp>

    /**
     * Inserts new udp entry into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUdp(udp: Udp)

    /**
     * Clears the udp table
     */
    @Query("DELETE FROM UDP")
    suspend fun deleteUdp()


    /**
     * Gets all contents from the tcp table
     */
    @Query("SELECT * FROM TCP LIMIT :limit OFFSET :offset")
    suspend fun getTcp(offset: Int, limit: Int): List<Tcp>

    /**
     * Inserts new tcp entry into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTcp(tcp: Tcp)

    /**
     * Clears the tcp table
     */
    @Query("DELETE FROM TCP")
    suspend fun deleteTcp()

    /**
     * Gets all contents from the tls table
     */
    @Query("SELECT * FROM TLS LIMIT :limit OFFSET :offset")
    suspend fun getTls(offset: Int, limit: Int): List<Tls>

    /**
     * Inserts new tls entry into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTls(tls: Tls)

    /**
     * Clears the tls table
     */
    @Query("DELETE FROM TLS")
    suspend fun deleteTls()


    /**
     * Gets all contents from the other table
     */
    @Query("SELECT * FROM Other LIMIT :limit OFFSET :offset")
    suspend fun getOther(offset: Int, limit: Int): List<Other>

    /**
     * Inserts new other entry into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOther(other: Other)

    /**
     * Clears the other table
     */
    @Query("DELETE FROM Other")
    suspend fun deleteOther()
}
