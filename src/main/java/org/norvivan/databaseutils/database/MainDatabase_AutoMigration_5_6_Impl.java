/*
 * Upgrades the main database from schema version 5 to 6 by adding the AccessibilityConfig table,
 * leaving existing tables and rows untouched.
 */
package org.norvivan.databaseutils.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class MainDatabase_AutoMigration_5_6_Impl extends Migration {
  public MainDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `AccessibilityConfig` (`version` INTEGER NOT NULL, `config` TEXT NOT NULL, PRIMARY KEY(`version`))");
  }
}
