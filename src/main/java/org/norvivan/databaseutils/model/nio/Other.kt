package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A packet of a protocol other than TCP or UDP; proto holds its IP protocol number. Equality
 * compares every field, including id, which defaults to 0 when omitted.
 */
@Entity(tableName = "Other")
data class Other(
    val sIP: String,
    val sDom: String,
    val sPrt: Int,
    val dIP: String,
    val dDom: String,
    val dPrt: Int,
    val time: String,
    val app: String,
    val ipH: String,
    val type: String,
    val dir: String,
    val conn: String,
    val proto: Int,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
