/*
 * Room table keeping one config string per version, whose key callers supply.
 */
package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "AccessibilityConfig")
data class AccessibilityConfig(
    @PrimaryKey(autoGenerate = false)
    val version: Int,
    val config: String
)
