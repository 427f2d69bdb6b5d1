package org.norvivan.databaseutils.model.nio

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One position per NIO table; each column may be NULL. id defaults to 0, which lets the database
 * choose the key on insert.
 */
@Entity(tableName = "pointer")
data class Pointer(
    @ColumnInfo(name = "TCP_pointer")
    val tcpPointer: Int?,
    @ColumnInfo(name = "UDP_pointer")
    val udpPointer: Int?,
    @ColumnInfo(name = "TLS_pointer")
    val tlsPointer: Int?,
    @ColumnInfo(name = "Other_pointer")
    val otherPointer: Int?,
    @ColumnInfo(name = "Usage_pointer")
    val usagePointer: Int?,
    @ColumnInfo(name = "System_pointer")
    val systemPointer: Int?,
    @ColumnInfo(name = "Flows_tcp_pointer")
    val tcpFlowsPointer: Int?,
    @ColumnInfo(name = "Flows_udp_pointer")
    val udpFlowsPointer: Int?,
    @ColumnInfo(name = "Flows_other_pointer")
    val otherFlowsPointer: Int?,
    @ColumnInfo(name = "AccessibilityInfo_pointer")
    val accessibilityInfoPointer: Int?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
