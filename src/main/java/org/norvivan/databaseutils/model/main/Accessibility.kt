package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is never generated, so rows built without one all share key 0.
 */
@Entity(tableName = "table_accessibility")
data class Accessibility(
    val accessibility: Boolean = false,
    @PrimaryKey(autoGenerate = false)
    val id: Long = 0
)
