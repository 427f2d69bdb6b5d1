package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the mail address, so each address holds at most one consent row.
 */
@Entity(tableName = "consent")
data class Consent(
    val auth: String,
    val status: Int,
    @PrimaryKey(autoGenerate = false)
    val mail: String
)
