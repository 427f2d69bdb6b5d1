package org.norvivan.databaseutils.model.main

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is generated, so a row built without one gets the next free key on insert.
 */
@Entity(tableName = "Accessibility")
data class Accessibility(
    @ColumnInfo(name = "Accessibility")
    val accessibility: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
)
