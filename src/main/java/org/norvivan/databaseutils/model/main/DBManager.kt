/*
 * Room table holding one integer status per name, keyed by that name.
 */
package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "DBManager")
data class DBManager(
    @PrimaryKey
    val name: String,
    val status: Int
)
