/*
 * Describes one Room row of the UDP table, with the same fields as Tls except UDPHLen and UDPSum
 * in place of tcpH and pkt.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every column here is non-null, and the default id of 0 lets Room generate each primary key on
 * insert.
 */
@Entity(tableName = "UDP")
data class Udp(
  val sIP: String,
  val sDom: String,
  val sPrt: Int,
  val dIP: String,
  val dDom: String,
  val dPrt: Int,
  val time: String,
  val app: String,
  val ipH: String,
  val UDPHLen: Int,
  val type: String,
  val dir: String,
  val conn: String,
  val UDPSum: String,
  @PrimaryKey(autoGenerate = true)
  val id: Long = 0
)
