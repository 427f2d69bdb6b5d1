/*
 * Builds and caches one Room database stored in the file NIO-1, exposing the six DAOs declared by
 * NIO over eleven entity tables. Callers get it through getInstance, which builds it once under a
 * lock and stores it in INSTANCE; close shuts that stored object. When Room first creates the
 * file, the onCreate callback seeds the pointer table with one row on a background coroutine, so a
 * pointer read made before that insert finishes can find the table empty.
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

abstract class NIO_1 : RoomDatabase(), NIO {

    companion object {
        /**
         * Volatile so a thread reading INSTANCE sees the object published by the thread that built
         * it.
         */
        @Volatile
        private var INSTANCE: NIO_1? = null

        /**
         * Singleton instance of database
         * @param context
         * @return instance of database
         */
        fun getInstance(context: Context): NIO_1 {
            // only allows one thread to create the instance at a time
            synchronized(this) {
                var localInstance = INSTANCE
                // Migrations jump straight from version 2, 3 or 4 to 5; a version with no
                // registered path has its tables dropped and recreated by
                // fallbackToDestructiveMigration, losing the stored rows.
                if (localInstance == null) {
                    localInstance =
                        Room.databaseBuilder(
                            context, NIO_1::class.java, "NIO-1"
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
                                    // The companion lock is reentrant, so this nested getInstance
                                    // call cannot deadlock even if Room runs onCreate while the
                                    // synchronized block is held.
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
            // Does nothing when getInstance has never run; INSTANCE keeps its reference after the
            // database is closed.
            localInstance?.close()
        }

        /**
         * Prepopulates database table with default values
         * @param database
         */
        fun prepopulatePointerTable(database: NIO_1) {
            val dao = database.pointerDao
            // insertPointer is a suspend call, so it runs on a new coroutine on the Default
            // dispatcher and this method returns before the row is written.
            CoroutineScope(Dispatchers.Default).launch {
                // Sets all ten pointer columns to zero; with REPLACE, a conflicting row is
                // replaced instead of raising an error.
                dao.insertPointer(Pointer(0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
            }
        }
    }
}
