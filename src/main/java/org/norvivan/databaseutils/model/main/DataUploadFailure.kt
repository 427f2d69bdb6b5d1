package org.norvivan.databaseutils.model.main

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A record of data which could not be uploaded, saved in the database.
 */
@Entity(tableName = "DataUploadFailure")
data class DataUploadFailure(
  val reason: String,
  @ColumnInfo(name = "first_row")
  val firstRow: Int,
  val time: String,
  val backoff: Int,
  val randomBackoff: Int,
  val lastSent: Long,
  val currentTime: Long,
  val response: String,
  @PrimaryKey(autoGenerate = true)
  val id: Long = 0
)
