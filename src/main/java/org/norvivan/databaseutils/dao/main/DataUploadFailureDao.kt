/*
 * Room access that appends upload-failure rows and clears the whole table.
 */
package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import org.norvivan.databaseutils.model.main.DataUploadFailure

@Dao
interface DataUploadFailureDao {
    @Insert
    suspend fun addNewDataUploadFailure(dataUploadFailure: DataUploadFailure)

    /**
     * WHERE 1 = 1 matches every row.
     */
    @Query("DELETE FROM DataUploadFailure WHERE 1 = 1")
    suspend fun deleteRecords()
}
