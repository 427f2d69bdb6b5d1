package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Here id is a constructor property, so equals compares it too.
 */
@Entity(tableName = "Usage")
data class Usage(
    /** Model for Usage event as understood by the NIO API. **/

    val stTime: Long,
    val endTime: Long,
    val pkg: String,
    val app: String,
    val launchCT: Int,
    val fgTime: Long,
    val type: String,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
