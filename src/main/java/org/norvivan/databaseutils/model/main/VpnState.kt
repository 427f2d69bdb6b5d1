package org.norvivan.databaseutils.model.main

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored VPN state; status is kept in the column State. The id is generated, so a row built
 * without one gets the next free key on insert.
 */
@Entity(tableName = "VpnState")
data class VpnState(
    @ColumnInfo(name = "State")
    val status: String,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
