package org.norvivan.databaseutils.model.nio

/**
 * Equality compares every field, including id, which defaults to 0 when omitted.
 */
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
  val id: Long = 0
)
