package org.norvivan.databaseutils.model.main

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A record of data which could not be uploaded, saved in the database.
 */
@Entity(tableName = "table_failed_data_uploads_v1")
data class DataUploadFailure(
  val reason: String,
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
