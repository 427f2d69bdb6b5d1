package org.norvivan.databaseutils.model.nio

/**
 * tcpH may be null; id defaults to 0 yet counts in equality.
 */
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
  val id: Long = 0
)
