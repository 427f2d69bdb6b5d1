/*
 * Builds and caches a second Room database, stored in the file NIO-2, with the same eleven entity
 * tables and the six NIO DAOs. Its INSTANCE is separate from the one in NIO_1, so the two classes
 * open two independent files. getInstance creates the database once under a lock and returns the
 * stored object afterwards; close shuts it. On first creation the callback writes the starting
 * pointer row asynchronously, so the table may briefly be empty.
 */
package org.norvivan.databaseutils.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.norvivan.databaseutils.model.nio.AccessibilityInfo
import org.norvivan.databaseutils.model.nio.Other
import org.norvivan.databaseutils.model.nio.OtherFlow
import org.norvivan.databaseutils.model.nio.Pointer
import org.norvivan.databaseutils.model.nio.System
import org.norvivan.databaseutils.model.nio.Tcp
import org.norvivan.databaseutils.model.nio.TcpFlow
import org.norvivan.databaseutils.model.nio.Tls
import org.norvivan.databaseutils.model.nio.Udp
import org.norvivan.databaseutils.model.nio.UdpFlow
import org.norvivan.databaseutils.model.nio.Usage
import org.norvivan.databaseutils.model.utils.DatabaseMigrations

/**
 * Database manager for NIO
 */
@Database(
    entities = [System::class, Pointer::class,
                Usage::class, Tcp::class, Udp::class,
                Other::class,
                Tls::class,
                AccessibilityInfo::class,
                UdpFlow::class,
                TcpFlow::class,
                OtherFlow::class
               ], version = 5, exportSchema = true
)

abstract class NIO_2 : RoomDatabase(), NIO {

    companion object {
        /**
         * Volatile so the reference written by the building thread is visible to threads that read
         * INSTANCE later.
         */
        @Volatile
        private var INSTANCE: NIO_2? = null

        /**
         * Singleton instance of database
         * @param context
         * @return instance of database
         */
        fun getInstance(context: Context): NIO_2 {
            // only allows one thread to create the instance at a time
            synchronized(this) {
                var localInstance = INSTANCE
                // Only versions 2, 3 and 4 have direct paths to version 5; for any other older
                // version, fallbackToDestructiveMigration recreates the tables empty instead of
                // failing.
                if (localInstance == null) {
                    localInstance =
                        Room.databaseBuilder(
                            context, NIO_2::class.java, "NIO-2"
                        )
                            .addMigrations(DatabaseMigrations.NIO_DATABASE_MIGRATION_2_5)
                            .addMigrations(DatabaseMigrations.NIO_DATABASE_MIGRATION_3_5)
                            .addMigrations(DatabaseMigrations.NIO_DATABASE_MIGRATION_4_5)
                            .addCallback(object : Callback() {
                                /**
                                 * Prepopulates database table with default values
                                 */
                                override fun onCreate(db: SupportSQLiteDatabase) {
                                    super.onCreate(db)
                                    // Calling getInstance again here is safe from deadlock because
                                    // JVM monitors are reentrant for the thread that already holds
                                    // the companion lock.
                                    prepopulatePointerTable(
                                        getInstance(
                                            context
                                        )
                                    )
                                }
                            }).fallbackToDestructiveMigration()
                            .build()
                    INSTANCE = localInstance
                }
                return localInstance
            }
        }

        /**
         * Closes instance
         * @throws IOException
         */
        @Throws(IOException::class)
        fun close() {
            val localInstance = INSTANCE
            // A null INSTANCE, meaning getInstance was never called, makes this a no-op; the
            // reference is not cleared after closing.
            localInstance?.close()
        }

        /**
         * Prepopulates database table with default values
         * @param database
         */
        fun prepopulatePointerTable(database: NIO_2) {
            val dao = database.pointerDao
            // Because the DAO call suspends, it is launched on a fresh Default-dispatcher scope
            // and the caller does not wait for the row to exist.
            CoroutineScope(Dispatchers.Default).launch {
                // One row whose ten pointer columns all start at zero; the REPLACE strategy swaps
                // out a conflicting row rather than throwing.
                dao.insertPointer(Pointer(0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
            }
        }
    }
}
