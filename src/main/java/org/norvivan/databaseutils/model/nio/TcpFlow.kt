/*
 * Defines a Room entity for table Flows_tcp, where each row holds one flow's endpoints, length and
 * payload totals, maximum and minimum lengths, packet count and per-flag counts.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row is built without type unless the caller overrides it, so most rows carry netflow.tcp.
 */
@Entity(tableName = "Flows_tcp")
data class TcpFlow(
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
    val totalPackets: Int,
    val totalSYN: Int,
    val totalACK: Int,
    val totalFIN: Int,
    val totalRST: Int,
    val totalURG: Int,
    val totalPSH: Int,

	val startTime: String,
	val endTime: String?,
	val type: String = "netflow.tcp",
) {
	/**
	 * id is declared in the body, so the data class's equals, hashCode, toString and copy ignore
	 * it; left at 0, Room generates the key on insert.
	 */
	@PrimaryKey(autoGenerate = true)
	var id: Int = 0
}
