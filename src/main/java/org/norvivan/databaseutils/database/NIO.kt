package org.norvivan.databaseutils.database

import org.norvivan.databaseutils.dao.nio.AccessibilityInfoDao
import org.norvivan.databaseutils.dao.nio.FlowsDao
import org.norvivan.databaseutils.dao.nio.NetworkDao
import org.norvivan.databaseutils.dao.nio.PointerDao
import org.norvivan.databaseutils.dao.nio.SystemDao
import org.norvivan.databaseutils.dao.nio.UsageDao

/**
 * Database manager for NIO
 */
interface NIO{
    /**
     * Gets DAO for pointer database
     * @see PointerDao
     */
    abstract val pointerDao: PointerDao

    /**
     * Gets DAO for flow database
     * @see FlowsDao
     */
    abstract val flowsDao: FlowsDao

    /**
     * Gets DAO for network info
     * @see NetworkDao
     */
    abstract val networkDao: NetworkDao

    /**
     * Gets DAO for system info
     * @see SystemDao
     */
    abstract val systemDao: SystemDao

    /**
     * Gets DAO for usage info
     * @see UsageDao
     */
    abstract val usageDao: UsageDao

    /**
     * Gets DAO for accessibility info
     * @see AccessibilityInfoDao
     */
    abstract val accessibilityInfoDao: AccessibilityInfoDao
}
