package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the auth string, so each auth value holds at most one consent row.
 */
@Entity(tableName = "table_consent_v1")
data class Consent(
    @PrimaryKey(autoGenerate = false)
    val auth: String,
    val status: Int,
    val mail: String
)
