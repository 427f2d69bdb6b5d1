package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the caller-supplied version, so each version holds at most one config.
 */
@Entity(tableName = "table_accessibility_config_v1")
data class AccessibilityConfig(
    @PrimaryKey(autoGenerate = false)
    val version: Int,
    val config: String
)
