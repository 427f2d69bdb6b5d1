/*
 * Rebuilds the tables of two Room databases when they are upgraded from version 2, 3 or 4 to
 * version 5. Six Migration objects each call a fixed set of per-table helper functions on the
 * database handle that Room passes in. Most helpers follow the same steps: create a table with a
 * _new suffix and the version-5 schema, copy the old rows into it, drop the old table, and rename
 * the new one into its place. Some helpers first query sqlite_master and copy only if the old
 * table exists. Without that check, the table must already exist or the copy fails.
 */
package org.norvivan.databaseutils.model.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Holds the migrations and helpers as one object. The only state is the six Migration values. Each
 * helper works only through the db it is given.
 */
object DatabaseMigrations {

        /**
         * The main database from version 4 to 5. The 3→5 and 2→5 objects below call the same five
         * helpers, so a database at version 2, 3 or 4 gets the same rebuild. Room picks the object
         * whose start version matches the stored one.
         */
        val MAIN_DATABASE_MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Migrate existing tables
                migrateConsentTable(db)
                // migrateDBManagerTable, migrateConsentTable and migrateDataUploadFailureTable
                // read from their old tables without checking that they exist. If any of those
                // tables is missing, that helper's INSERT throws and the migration stops.
                migrateDBManagerTable(db)
                migrateDataUploadFailureTable(db)
                // These two helpers create their table when it is missing, so they also work on a
                // database that never had VpnState or Accessibility.
                migrateVpnStateTable(db)
                migrateAccessibilityTable(db)
            }
    }

    /**
     * Its body is the same as the 4→5 body. A change to the main-database steps must be made in
     * all three objects.
     */
    val MAIN_DATABASE_MIGRATION_3_5: Migration = object : Migration(3, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Migrate existing tables
            migrateConsentTable(db)
            migrateDBManagerTable(db)
            migrateDataUploadFailureTable(db)
            migrateVpnStateTable(db)
            migrateAccessibilityTable(db)
        }
    }

    /**
     * The same five calls again, for a database still at version 2.
     */
    val MAIN_DATABASE_MIGRATION_2_5: Migration = object : Migration(2, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Migrate existing tables
            migrateConsentTable(db)
            migrateDBManagerTable(db)
            migrateDataUploadFailureTable(db)
            migrateVpnStateTable(db)
            migrateAccessibilityTable(db)
        }
    }

    // NIO Database Migration

    val NIO_DATABASE_MIGRATION_4_5: Migration = object : Migration(4, 5) {
        // The NIO database from version 4 to 5. The 3→5 and 2→5 objects below call the same eleven
        // helpers in the same order. Each helper touches only its own table pair, so no shown call
        // depends on an earlier one.
        override fun migrate(db: SupportSQLiteDatabase) {
            migrateFlowsTcpTable(db)
            migrateFlowsUdpTable(db)
            migrateFlowsOtherTable(db)
            // The UDP, TCP, TLS, Other and Usage helpers copy without an existence check, so those
            // five tables must exist. Also, their CREATE TABLE has no IF NOT EXISTS, so a leftover
            // *_new table from an earlier failed run makes them throw.
            migrateUdpTable(db)
            migrateTcpTable(db)
            migrateTlsTable(db)
            migrateOtherTable(db)
            migrateSystemTable(db)
            migrateAccessibilityInfoTable(db)
            migratePointerTable(db)
            migrateUsageTable(db)
        }
    }

    /**
     * Same sequence as the 4→5 NIO migration. Keep all three in step when adding a table.
     */
    val NIO_DATABASE_MIGRATION_3_5: Migration = object : Migration(3, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            migrateFlowsTcpTable(db)
            migrateFlowsUdpTable(db)
            migrateFlowsOtherTable(db)
            migrateUdpTable(db)
            migrateTcpTable(db)
            migrateTlsTable(db)
            migrateOtherTable(db)
            migrateSystemTable(db)
            migrateAccessibilityInfoTable(db)
            migratePointerTable(db)
            migrateUsageTable(db)
        }
    }

    /**
     * Same sequence again, for a NIO database at version 2.
     */
    val NIO_DATABASE_MIGRATION_2_5: Migration = object : Migration(2, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            migrateFlowsTcpTable(db)
            migrateFlowsUdpTable(db)
            migrateFlowsOtherTable(db)
            migrateUdpTable(db)
            migrateTcpTable(db)
            migrateTlsTable(db)
            migrateOtherTable(db)
            migrateSystemTable(db)
            migrateAccessibilityInfoTable(db)
            migratePointerTable(db)
            migrateUsageTable(db)
        }
    }

    /**
     * Helper function to migrate the consent table from multiple versions to another.
     */
    fun migrateConsentTable(db: SupportSQLiteDatabase) {
        // The table is rebuilt instead of altered, because SQLite's ALTER TABLE cannot change
        // column constraints such as NOT NULL or the primary key. IF NOT EXISTS reuses a
        // consent_new left over from an earlier run.
        db.execSQL("CREATE TABLE IF NOT EXISTS consent_new ( auth TEXT NOT NULL, status INTEGER NOT NULL, mail TEXT PRIMARY KEY NOT NULL) ")

        // mail is the primary key of the new table. If two old rows share a mail value, or any old
        // row has a NULL in auth, status or mail, this INSERT fails.
        db.execSQL("INSERT INTO consent_new(auth, status, mail) SELECT auth, status, mail FROM consent")

        // The old table is dropped only after its rows are copied. The rename then gives the new
        // table the name that Room's entity expects.
        db.execSQL("DROP TABLE consent")

        db.execSQL("ALTER TABLE consent_new RENAME TO consent")
    }

    fun migrateDataUploadFailureTable(db: SupportSQLiteDatabase) {
        // id is an INTEGER PRIMARY KEY, so it becomes SQLite's rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS DataUploadFailure_new ( id INTEGER PRIMARY KEY NOT NULL, reason TEXT NOT NULL, first_row INTEGER NOT NULL, time TEXT NOT NULL, response TEXT NOT NULL, backoff INTEGER NOT NULL, randomBackoff INTEGER NOT NULL, lastSent INTEGER NOT NULL, currentTime INTEGER NOT NULL) ")

        // id is left out of both column lists, so SQLite gives each copied row a new id, one more
        // than the largest so far, starting at 1. Old ids are not kept. Columns are matched by
        // position between the two lists, which share the same order.
        db.execSQL("INSERT INTO DataUploadFailure_new(reason, first_row, time, backoff, randomBackoff, lastSent, currentTime, response) SELECT reason, first_row, time, backoff, randomBackoff, lastSent, currentTime, response FROM DataUploadFailure")

        db.execSQL("DROP TABLE DataUploadFailure")

        db.execSQL("ALTER TABLE DataUploadFailure_new RENAME TO DataUploadFailure")
    }

    fun migrateDBManagerTable(db: SupportSQLiteDatabase) {
        // name is the primary key. Duplicate or NULL names in the old DBManager table make the
        // copy below fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS DBManager_new ( name TEXT NOT NULL PRIMARY KEY, status INTEGER NOT NULL) ")

        db.execSQL("INSERT INTO DBManager_new(name, status) SELECT name, status FROM DBManager")

        db.execSQL("DROP TABLE DBManager")

        db.execSQL("ALTER TABLE DBManager_new RENAME TO DBManager")
    }

    fun migrateVpnStateTable(db: SupportSQLiteDatabase) {
        // Check if VpnState table exists
        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='VpnState'")
        // moveToFirst returns false when the query matches no row, so tableExists is true only if
        // a table named exactly VpnState is in sqlite_master. The cursor is closed before any
        // further statements run.
        val tableExists = cursor.moveToFirst()
        cursor.close()

        // Create temp table structure
        db.execSQL("CREATE TABLE IF NOT EXISTS VpnState_new (id INTEGER PRIMARY KEY NOT NULL,State TEXT NOT NULL)")

        // Only migrate data if the original table existed
        if (tableExists) {
            // Only State is copied, and every row gets a new id. When the old table is missing,
            // this step and the DROP are skipped. The empty VpnState_new is still renamed, which
            // creates the table.
            db.execSQL("INSERT INTO VpnState_new(State) SELECT State FROM VpnState")
            db.execSQL("DROP TABLE VpnState")
        }

        // Rename temp table to final name
        db.execSQL("ALTER TABLE VpnState_new RENAME TO VpnState")
    }

    fun migrateAccessibilityTable(db: SupportSQLiteDatabase) {
        // Check if Accessibility table exists
        val cursor = db.query(
            "SELECT name FROM sqlite_master WHERE type='table' AND name='Accessibility'"
        )
        // This is the same existence check as in migrateVpnStateTable, closing the cursor right
        // after reading it.
        val tableExists = cursor.moveToFirst()
        cursor.close()

        // Create temp table structure
        db.execSQL("CREATE TABLE IF NOT EXISTS Accessibility_new (id INTEGER PRIMARY KEY NOT NULL,Accessibility INTEGER NOT NULL)")

        // Only migrate data if the original table existed
        if (tableExists) {
            // The source table and the copied column are both named Accessibility. The old ids are
            // dropped and renumbered in the new table.
            db.execSQL("INSERT INTO Accessibility_new (Accessibility) SELECT Accessibility FROM Accessibility")
            db.execSQL("DROP TABLE Accessibility")
        }

        // Rename temp table to final name
        db.execSQL("ALTER TABLE Accessibility_new RENAME TO Accessibility")
    }

    // NIO Database Migration Helper Functions

    fun migrateTcpTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL(
            """
            CREATE TABLE TCP_new (
                id INTEGER PRIMARY KEY NOT NULL,
                sIP TEXT NOT NULL,
                sDom TEXT NOT NULL,
                sPrt INTEGER NOT NULL,
                dIP TEXT NOT NULL,
                dDom TEXT NOT NULL,
                dPrt INTEGER NOT NULL,
                time TEXT NOT NULL,
                app TEXT NOT NULL,
                ipH TEXT NOT NULL,
                tcpH TEXT,
                type TEXT NOT NULL,
                dir TEXT NOT NULL,
                conn TEXT NOT NULL
            );
        """
        )

        // SQLite table names are case-insensitive, so tcp_new here is the TCP_new table created
        // above. tcpH is the only column allowed to be NULL. A NULL in any other copied column
        // makes this INSERT fail.
        db.execSQL("INSERT INTO tcp_new(sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, tcpH) SELECT sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, tcpH FROM TCP")

        // TCP is dropped only after the copy succeeds. If the INSERT throws, the old table is
        // still there.
        db.execSQL("DROP TABLE TCP")
        db.execSQL("ALTER TABLE tcp_new RENAME TO TCP")
    }

    fun migrateTlsTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE tls_new (id INTEGER PRIMARY KEY NOT NULL,sIP TEXT NOT NULL,sDom TEXT NOT NULL,sPrt INTEGER NOT NULL,dIP TEXT NOT NULL,dDom TEXT NOT NULL,dPrt INTEGER NOT NULL,time TEXT NOT NULL,app TEXT NOT NULL,ipH TEXT NOT NULL,tcpH TEXT,type TEXT NOT NULL,dir TEXT NOT NULL,conn TEXT NOT NULL,pkt TEXT NOT NULL)")
        // This follows the same steps as the TCP table, with one extra NOT NULL column, pkt. The
        // old TLS table must already have pkt, or the SELECT fails.
        db.execSQL("INSERT INTO tls_new(sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, tcpH, pkt) SELECT sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, tcpH, pkt FROM TLS")
        db.execSQL("DROP TABLE TLS")
        db.execSQL("ALTER TABLE tls_new RENAME TO TLS")
    }

    fun migrateOtherTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE other_new (id INTEGER PRIMARY KEY NOT NULL,sIP TEXT NOT NULL,sDom TEXT NOT NULL,sPrt INTEGER NOT NULL,dIP TEXT NOT NULL,dDom TEXT NOT NULL,dPrt INTEGER NOT NULL,time TEXT NOT NULL,app TEXT NOT NULL,ipH TEXT NOT NULL,type TEXT NOT NULL,dir TEXT NOT NULL,conn TEXT NOT NULL,proto INTEGER NOT NULL)")

        // proto must already exist in the old Other table. Unlike TCP and TLS, this schema has no
        // tcpH column.
        db.execSQL("INSERT INTO other_new(sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, proto) SELECT sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, proto FROM Other")

        db.execSQL("DROP TABLE Other")
        db.execSQL("ALTER TABLE other_new RENAME TO Other")
    }

    /**
     * The target table is created before the existence check, unlike in VpnState and
     * Accessibility. CREATE TABLE has no IF NOT EXISTS, so a leftover System_new makes this step
     * throw.
     */
    fun migrateSystemTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE System_new (id INTEGER PRIMARY KEY NOT NULL,lat REAL NOT NULL,lon REAL NOT NULL,time TEXT NOT NULL,type TEXT NOT NULL,locationAccuracyInMeters INTEGER NOT NULL,batteryPercentage INTEGER NOT NULL,isCharging TEXT NOT NULL,cellularConnected TEXT NOT NULL,wifiConnected TEXT NOT NULL,isLocationMocked TEXT NOT NULL)")

        // Check if System table exists.
        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='System'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        if (tableExists) {
            // All ten data columns are copied and id is renumbered. The flags isCharging,
            // cellularConnected, wifiConnected and isLocationMocked are TEXT NOT NULL, so old rows
            // with NULLs in any of them fail the copy.
            db.execSQL("INSERT INTO System_new(lat, lon, time, type, locationAccuracyInMeters, batteryPercentage, isCharging, cellularConnected, wifiConnected, isLocationMocked) SELECT lat, lon, time, type, locationAccuracyInMeters, batteryPercentage, isCharging, cellularConnected, wifiConnected, isLocationMocked FROM System")
            db.execSQL("DROP TABLE System")
        }
        db.execSQL("ALTER TABLE System_new RENAME TO System")
    }

    /**
     * parserVersion is the only INTEGER data column. The rest are TEXT NOT NULL.
     */
    fun migrateAccessibilityInfoTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE AccessibilityInfo_new (id INTEGER PRIMARY KEY NOT NULL,payload TEXT NOT NULL,parser TEXT NOT NULL,parserVersion INTEGER NOT NULL,verticalRanking TEXT NOT NULL,appName TEXT NOT NULL,type TEXT NOT NULL,eventTimeStamp TEXT NOT NULL)")

        // Check if AccessibilityInfo table exists
        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='AccessibilityInfo'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        if (tableExists) {
            // This runs only when AccessibilityInfo exists. Otherwise the new empty table is
            // renamed in and no rows are carried over.
            db.execSQL("INSERT INTO AccessibilityInfo_new(payload, parser, parserVersion,verticalRanking, appName, type, eventTimeStamp) SELECT payload, parser, parserVersion, verticalRanking, appName, type, eventTimeStamp FROM AccessibilityInfo")
            db.execSQL("DROP TABLE AccessibilityInfo")
        }
        db.execSQL("ALTER TABLE AccessibilityInfo_new RENAME TO AccessibilityInfo")
    }

    /**
     * Only this table uses AUTOINCREMENT, so SQLite tracks its largest id in sqlite_sequence. All
     * pointer columns are nullable.
     */
    fun migratePointerTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE pointer_new (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TCP_pointer INTEGER,UDP_pointer INTEGER,TLS_pointer INTEGER,Other_pointer INTEGER,Usage_pointer INTEGER,System_pointer INTEGER,Flows_tcp_pointer INTEGER,Flows_udp_pointer INTEGER,Flows_other_pointer INTEGER,AccessibilityInfo_pointer INTEGER)")

        // Check if pointer table exists
        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='pointer'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        if (tableExists) {
            // Insert with zeros for System_pointer, AccessibilityInfo_pointer and the Flows pointer columns
            db.execSQL("INSERT INTO pointer_new (System_pointer, Other_pointer, TCP_pointer, UDP_pointer, TLS_pointer, Usage_pointer, AccessibilityInfo_pointer, Flows_tcp_pointer, Flows_udp_pointer, Flows_other_pointer) SELECT 0 AS System_pointer, Other_pointer, TCP_pointer, UDP_pointer, TLS_pointer, Usage_pointer, 0 AS AccessibilityInfo_pointer, 0 AS Flows_tcp_pointer, 0 AS Flows_udp_pointer, 0 AS Flows_other_pointer FROM pointer")

            // Drop the old table
            db.execSQL("DROP TABLE pointer")
        }
        // If the old pointer table was missing, an empty pointer table results and every pointer
        // column starts with no rows.
        db.execSQL("ALTER TABLE pointer_new RENAME TO pointer")
    }

    fun migrateUsageTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE usage_new (id INTEGER PRIMARY KEY NOT NULL,stTime INTEGER NOT NULL,endTime INTEGER NOT NULL,pkg TEXT NOT NULL,app TEXT NOT NULL,type TEXT NOT NULL,fgTime INTEGER NOT NULL,launchCT INTEGER NOT NULL)")

        // stTime, endTime, fgTime and launchCT are copied as integers. The old Usage table must
        // exist, because nothing checks for it here.
        db.execSQL("INSERT INTO usage_new(stTime, endTime, pkg, app, type, fgTime, launchCT) SELECT stTime, endTime, pkg, app, type, fgTime, launchCT FROM Usage")
        db.execSQL("DROP TABLE Usage")
        db.execSQL("ALTER TABLE usage_new RENAME TO Usage")
    }

    fun migrateUdpTable(db: SupportSQLiteDatabase) {
        // Create temp table structure
        db.execSQL("CREATE TABLE udp_new (id INTEGER PRIMARY KEY NOT NULL,sIP TEXT NOT NULL,sDom TEXT NOT NULL,sPrt INTEGER NOT NULL,dIP TEXT NOT NULL,dDom TEXT NOT NULL,dPrt INTEGER NOT NULL,time TEXT NOT NULL,app TEXT NOT NULL,ipH TEXT NOT NULL,UDPSum TEXT NOT NULL,type TEXT NOT NULL,dir TEXT NOT NULL,conn TEXT NOT NULL,UDPHLen INTEGER NOT NULL)")

        // UDPSum and UDPHLen are carried over. They take the place of the TCP and TLS tables' tcpH
        // and sit at the end of both column lists.
        db.execSQL("INSERT INTO udp_new(sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, UDPSum, UDPHLen) SELECT sIP, sDom, sPrt, dIP, dDom, dPrt, time, app, ipH, type, dir, conn, UDPSum, UDPHLen FROM UDP")

        db.execSQL("DROP TABLE UDP")
        db.execSQL("ALTER TABLE udp_new RENAME TO UDP")
    }

    fun migrateFlowsTcpTable(db: SupportSQLiteDatabase) {
        // dstDom, srcDom, appName and endTime may be NULL. Every other column, including the six
        // TCP flag counters, is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS Flows_tcp_new (id INTEGER PRIMARY KEY NOT NULL,srcIP TEXT NOT NULL,dstIP TEXT NOT NULL,srcPort INTEGER NOT NULL,dstPort INTEGER NOT NULL,dstDom TEXT,srcDom TEXT,appName TEXT,connectivity TEXT NOT NULL,direction TEXT NOT NULL,protocol INTEGER NOT NULL,totalLength INTEGER NOT NULL,totalPayload INTEGER NOT NULL,maxLength INTEGER NOT NULL,minLength INTEGER NOT NULL, totalPackets INTEGER NOT NULL,totalSYN INTEGER NOT NULL,totalACK INTEGER NOT NULL,totalFIN INTEGER NOT NULL,totalRST INTEGER NOT NULL,totalURG INTEGER NOT NULL,totalPSH INTEGER NOT NULL,startTime TEXT NOT NULL,endTime TEXT,type TEXT NOT NULL)")

        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='Flows_tcp'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        if (tableExists) {
            // id is omitted, so flows are renumbered. All 24 data columns are copied by name, and
            // the two lists must stay in the same order.
            db.execSQL("""
                INSERT INTO Flows_tcp_new (
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, totalSYN, totalACK, totalFIN, totalRST, totalURG, totalPSH,
                    startTime, endTime, type
                )
                SELECT 
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, totalSYN, totalACK, totalFIN, totalRST, totalURG, totalPSH,
                    startTime, endTime, type
                FROM Flows_tcp
                """)
            db.execSQL("DROP TABLE Flows_tcp")
        }

        db.execSQL("ALTER TABLE Flows_tcp_new RENAME TO Flows_tcp")
    }

    fun migrateFlowsUdpTable(db: SupportSQLiteDatabase) {
        // This matches the Flows_tcp schema without the six flag counter columns (totalSYN through
        // totalPSH).
        db.execSQL("CREATE TABLE IF NOT EXISTS Flows_udp_new (id INTEGER PRIMARY KEY NOT NULL,srcIP TEXT NOT NULL,dstIP TEXT NOT NULL,srcPort INTEGER NOT NULL,dstPort INTEGER NOT NULL,dstDom TEXT,srcDom TEXT,appName TEXT,connectivity TEXT NOT NULL,direction TEXT NOT NULL,protocol INTEGER NOT NULL,totalLength INTEGER NOT NULL,totalPayload INTEGER NOT NULL,maxLength INTEGER NOT NULL,minLength INTEGER NOT NULL, totalPackets INTEGER NOT NULL,startTime TEXT NOT NULL,endTime TEXT,type TEXT NOT NULL)")

        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='Flows_udp'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        // Only migrate data if the original table existed, then drop it
        if (tableExists) {
            // This copies the same columns as the TCP flow table minus the flag counters. It runs
            // only when Flows_udp existed, and drops the old table afterwards.
            db.execSQL("""
                INSERT INTO Flows_udp_new (
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, startTime, endTime, type
                )
                SELECT 
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, startTime, endTime, type
                FROM Flows_udp
                """)
            db.execSQL("DROP TABLE Flows_udp")
        }

        db.execSQL("ALTER TABLE Flows_udp_new RENAME TO Flows_udp")
    }

    fun migrateFlowsOtherTable(db: SupportSQLiteDatabase) {
        // The column set is the same as Flows_tcp, including the SYN, ACK, FIN, RST, URG and PSH
        // counters, so an old Flows_other table must have those columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS Flows_other_new (id INTEGER PRIMARY KEY NOT NULL,srcIP TEXT NOT NULL,dstIP TEXT NOT NULL,srcPort INTEGER NOT NULL,dstPort INTEGER NOT NULL,dstDom TEXT,srcDom TEXT,appName TEXT,connectivity TEXT NOT NULL,direction TEXT NOT NULL,protocol INTEGER NOT NULL,totalLength INTEGER NOT NULL,totalPayload INTEGER NOT NULL,maxLength INTEGER NOT NULL,minLength INTEGER NOT NULL, totalPackets INTEGER NOT NULL,totalSYN INTEGER NOT NULL,totalACK INTEGER NOT NULL,totalFIN INTEGER NOT NULL,totalRST INTEGER NOT NULL,totalURG INTEGER NOT NULL,totalPSH INTEGER NOT NULL,startTime TEXT NOT NULL,endTime TEXT,type TEXT NOT NULL)")

        val cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name='Flows_other'")
        val tableExists = cursor.moveToFirst()
        cursor.close()

        if (tableExists) {
            db.execSQL("""
                INSERT INTO Flows_other_new (
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, totalSYN, totalACK, totalFIN, totalRST, totalURG, totalPSH,
                    startTime, endTime, type
                )
                SELECT 
                    srcIP, dstIP, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, totalSYN, totalACK, totalFIN, totalRST, totalURG, totalPSH,
                    startTime, endTime, type
                FROM Flows_other
                """)
            db.execSQL("DROP TABLE Flows_other")
        }

        // The rename runs whether or not Flows_other existed. A database without it gets an empty
        // Flows_other table with the version-5 schema.
        db.execSQL("ALTER TABLE Flows_other_new RENAME TO Flows_other")
    }
}
