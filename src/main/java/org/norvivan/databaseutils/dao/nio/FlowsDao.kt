package org.norvivan.databaseutils.dao.nio

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.norvivan.databaseutils.model.nio.OtherFlow
import org.norvivan.databaseutils.model.nio.TcpFlow
import org.norvivan.databaseutils.model.nio.UdpFlow

/**
 * Flows DAO for accessing NIO
 * @see NIO
 */

@Dao
interface FlowsDao {
    /**
     * Gets all contents from the udp table
     */
    @Query("SELECT * FROM Flows_udp LIMIT :limit OFFSET :offset")
    suspend fun getUdpFlows(offset: Int, limit: Int): List<UdpFlow>

    /**
     * Inserts new udp flow into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUdpFlow(udpFlow: UdpFlow)

    /**
     * Clears the udp table
     */
    @Query("DELETE FROM Flows_udp")
    suspend fun deleteUdpFlows()


    /**
     * Gets all contents from the tcp table
     */
    @Query("SELECT * FROM Flows_tcp LIMIT :limit OFFSET :offset")
    suspend fun getTcpFlows(offset: Int, limit: Int): List<TcpFlow>

    /**
     * Inserts new tcp flow into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTcpFlow(tcpFlow: TcpFlow)

    /**
     * Clears the tcp table
     */
    @Query("DELETE FROM Flows_tcp")
    suspend fun deleteTcpFlows()

    /**
     * Gets all contents from the other table
     */
    @Query("SELECT * FROM Flows_other LIMIT :limit OFFSET :offset")
    suspend fun getOtherFlows(offset: Int, limit: Int): List<OtherFlow>

    /**
     * Inserts new other flow into the database
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOtherFlow(otherFlow: OtherFlow)

    /**
     * Clears the other table
     */
    @Query("DELETE FROM Flows_other")
    suspend fun deleteOtherFlows()
}
