/*
 * Describes one Room row of the TLS table, holding source and destination endpoints plus
 * descriptive text fields.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only tcpH may be null, and the default id of 0 lets Room generate each primary key on insert.
 */
@Entity(tableName = "TLS")
data class Tls(
  val sIP: String,
  val sDom: String,
  val sPrt: Int,
  val dIP: String,
  val dDom: String,
  val dPrt: Int,
  val time: String,
  val app: String,
  val ipH: String,
  val tcpH: String?,
  val type: String,
  val dir: String,
  val conn: String,
  val pkt: String,
  @PrimaryKey(autoGenerate = true)
  val id: Long = 0
)
