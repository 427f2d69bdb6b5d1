package org.norvivan.databaseutils.model.nio

/**
 * Here id is a constructor property, so equals compares it too.
 */
data class Usage(
    /** Model for Usage event as understood by the NIO API. **/

    val stTime: Long,
    val endTime: Long,
    val pkg: String,
    val app: String,
    val launchCT: Int,
    val fgTime: Long,
    val type: String,
    val id: Long = 0
)
