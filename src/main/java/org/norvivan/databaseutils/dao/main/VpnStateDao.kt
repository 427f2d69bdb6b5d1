package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import org.norvivan.databaseutils.model.main.VpnState

/**
 * Rows are successive states; the newest is the one with the highest id, which both the flow and
 * the id property read.
 */
@Dao
interface VpnStateDao {

    /** Insert new VPN state. */
    @Insert
    suspend fun insertVpnState(vpnState: VpnState)

    /**
     * Matches rows by primary key; nothing changes if that key isn't stored.
     */
    @Update
    suspend fun updateVpnState(vpnState: VpnState)

    /** Get a live read of VPN settings. */
    @Query("SELECT * FROM VpnState WHERE id = (SELECT MAX(id) FROM VpnState)")
    fun getVpnState(): Flow<VpnState?>

    /** Delete entry. */
    @Delete
    suspend fun deleteVpnState(vpnState: VpnState)

    /** Get ID of latest entry. This field is unique */
    @get: Query("SELECT MAX(id) from VpnState")
    val id: Long
}
