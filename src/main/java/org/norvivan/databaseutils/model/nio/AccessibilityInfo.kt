package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Screen content read by an accessibility parser. payload is stored as text; id defaults to 0,
 * which lets the database choose the key on insert.
 */
@Entity(tableName = "AccessibilityInfo")
data class AccessibilityInfo(
    val payload: String,
    val parser: String,
    val parserVersion: Int,
    val verticalRanking: String,
    val appName: String,
    val eventTimeStamp: String,
    val type: String,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
