/*
 * Room entity holding one UDP flow record in table Flows_udp: endpoints, optional domains and app,
 * length and packet totals, and string start and end times.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Omitted totalPackets defaults to 0 and type to "netflow.udp".
 */
@Entity(tableName = "Flows_udp")
data class UdpFlow(
    /** UdpFlow as understood by nio API **/

    val srcIP: String,
    val dstIP: String,
    val srcPort: Int,
    val dstPort: Int,
    val dstDom: String?,
    val srcDom: String?,
    val appName: String?,
    val connectivity: String,
    val direction: String,
    val protocol: Int,
    val totalLength: Int,
    val totalPayload: Int,
    val maxLength: Int,
    val minLength: Int,
    val totalPackets: Int = 0,
    val startTime: String,
    val endTime: String?,
    val type: String = "netflow.udp"
) {
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it; Room
     * treats 0 as unset and assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
