/*
 * Defines a Room entity whose rows in table TCP store source and destination endpoints plus text
 * fields; only tcpH may be null.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 0, an insert made without setting it lets Room generate the key.
 */
@Entity(tableName = "TCP")
data class Tcp(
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
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
