/*
 * Builds the app's single Room database and hands its DAOs and a MainRepository to Dagger. Each
 * DAO provider reads a property of the one MainDatabase, so every DAO shares that instance. The
 * database provider needs three of those DAOs to seed default rows. It takes them as Provider
 * handles, which are resolved only when Room's creation callback fires. Seeding then runs on IO
 * coroutines outside the callback.
 */
package org.norvivan.databaseutils.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.norvivan.databaseutils.dao.main.AccessibilityConfigDao
import org.norvivan.databaseutils.dao.main.AccessibilityDao
import org.norvivan.databaseutils.dao.main.ConsentDao
import org.norvivan.databaseutils.dao.main.DBManagerDao
import org.norvivan.databaseutils.dao.main.DataUploadFailureDao
import org.norvivan.databaseutils.dao.main.VpnStateDao
import org.norvivan.databaseutils.database.MainDatabase
import org.norvivan.databaseutils.model.main.Accessibility
import org.norvivan.databaseutils.model.main.DBManager
import org.norvivan.databaseutils.model.main.VpnState
import org.norvivan.databaseutils.model.utils.DatabaseMigrations
import org.norvivan.databaseutils.repository.MainRepository

@Module
object MainDatabaseModule {
    /**
     * The DAOs come from the database this method builds, so asking for them directly would form a
     * dependency cycle. Provider.get() is deferred until onCreate.
     */
    @Singleton
    @Provides
    fun provideMainDatabase(@ApplicationContext context: Context,
                            dbManagerDaoProvider: Provider<DBManagerDao>,
                            vpnStateDaoProvider: Provider<VpnStateDao>,
                            accessibilityDaoProvider: Provider<AccessibilityDao>): MainDatabase {
        // The file is named "NIO". Versions 2, 3 and 4 each have a direct path to 5. Versions
        // without a registered path fall back to dropping and recreating the tables.
        return Room.databaseBuilder(
            context,
            MainDatabase::class.java,
            "NIO"
        )
            .addMigrations(DatabaseMigrations.MAIN_DATABASE_MIGRATION_2_5)
            .addMigrations(DatabaseMigrations.MAIN_DATABASE_MIGRATION_3_5)
            .addMigrations(DatabaseMigrations.MAIN_DATABASE_MIGRATION_4_5)
            .addCallback(object : RoomDatabase.Callback() {
                // Room calls this only when the database file is first created, not on later opens
                // or migrations.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // This lookup resolves to the dbManagerDao of the database already built,
                    // since the callback runs after build() returns.
                    prePopulateDbManager(dbManagerDaoProvider.get())
                    prePopulateVpnState(vpnStateDaoProvider.get())
                    prePopulateAccessibility(accessibilityDaoProvider.get())
                }
            })
            .fallbackToDestructiveMigration()
            .build()
    }

    // Prepopulate DBManager
    private fun prePopulateDbManager(dbManagerDao: DBManagerDao) {
        // The launched inserts finish after onCreate returns, so a query right after first open
        // may still find empty tables.
        CoroutineScope(Dispatchers.IO).launch {
            // The count check means two rows are added only to an empty table: ("NIO-1", 1) and
            // ("NIO-2", 0).
            if(dbManagerDao.getDatabaseCount() == 0){
                dbManagerDao.addDatabase(DBManager("NIO-1", 1))

                // add next db
                dbManagerDao.addDatabase(DBManager("NIO-2",0))
            }
        }
    }

    // Prepopulate vpnState
    private fun prePopulateVpnState(vpnStateDao: VpnStateDao) {
        // This insert has no existence check and relies on onCreate running only once.
        CoroutineScope(Dispatchers.IO).launch {
            vpnStateDao.insertVpnState(VpnState("DISCONNECTED") )
        }
    }

    // Prepopulate Accessibility
    private fun prePopulateAccessibility(accessibilityDao: AccessibilityDao) {
        // This seeds the single default Accessibility row with false.
        CoroutineScope(Dispatchers.IO).launch {
            accessibilityDao.insertAccessibility(Accessibility(false))
        }
    }

    /**
     * Every DAO provider below returns a property of the singleton MainDatabase.
     */
    @Singleton
    @Provides
    fun provideConsentDao(database: MainDatabase): ConsentDao {
        return database.consentDao
    }

    @Singleton
    @Provides
    fun provideVpnStateDao(database: MainDatabase): VpnStateDao {
        return database.vpnStateDao
    }

    @Singleton
    @Provides
    fun provideAccessibilityDao(database: MainDatabase): AccessibilityDao {
        return database.accessibilityDao
    }

    @Singleton
    @Provides
    fun provideDbManagerDao(database: MainDatabase): DBManagerDao {
        return database.dbManagerDao
    }

    @Singleton
    @Provides
    fun provideDataUploadFailureDao(database: MainDatabase): DataUploadFailureDao {
        return database.dataUploadFailureDao
    }

    @Singleton
    @Provides
    fun provideAccessibilityConfigDao(database: MainDatabase): AccessibilityConfigDao {
        return database.accessibilityConfigDao
    }

    @Singleton
    @Provides
    fun provideMainRepository(
        consentDao: ConsentDao,
        dbManagerDao: DBManagerDao,
        dataUploadFailureDao: DataUploadFailureDao,
        accessibilityDao: AccessibilityDao,
        vpnStateDao: VpnStateDao,
        accessibilityConfigDao: AccessibilityConfigDao
    ): MainRepository {
        // The constructor takes dataUploadFailureDao before dbManagerDao, which is a different
        // order from this method's parameters.
        return MainRepository(consentDao, dataUploadFailureDao, dbManagerDao, accessibilityDao, vpnStateDao, accessibilityConfigDao)
    }
}
