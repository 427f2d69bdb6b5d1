/*
 * Maps one device snapshot to a row of the System table: location with its accuracy, battery
 * level, and charging, connectivity and mock-location states kept as strings.
 */
package org.norvivan.databaseutils.model.nio

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated id is a constructor property here, so it takes part in equals and copy.
 */
@Entity(tableName = "System")
data class System(
        val lat: Double,
        val lon: Double,

        val time: String,
        val locationAccuracyInMeters: Int,

        val batteryPercentage: Int,
        val isCharging: String,
        val cellularConnected: String,
        val wifiConnected: String,
        val isLocationMocked: String,

        val type: String = "device.info",
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0L
)
