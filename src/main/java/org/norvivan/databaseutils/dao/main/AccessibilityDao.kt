package org.norvivan.databaseutils.dao.main

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

import org.norvivan.databaseutils.model.main.Accessibility

/**
 * Rows are successive states; the newest is the one with the highest id, which both the flow and
 * the id property read.
 */
@Dao
interface AccessibilityDao {

    /** Insert new accessibility state. */
    @Insert
    suspend fun insertAccessibility(accessibility: Accessibility)

    /**
     * Matches rows by primary key; nothing changes if that key isn't stored.
     */
    @Update
    suspend fun updateAccessibility(accessibility: Accessibility)

    /** Get a live read of accessibility settings. */
    @Query("SELECT * FROM accessibility WHERE id = (SELECT MAX(id) FROM accessibility)")
    fun getAccessibility(): Flow<Accessibility?>

    /** Delete entry. */
    @Delete
    suspend fun deleteAccessibility(accessibility: Accessibility)

    /** Get ID of latest entry. This field is unique */
    @get: Query("SELECT MAX(id) from accessibility")
    val id: Long
}
