/*
 * Persists versioned configuration strings and reads back the one with the highest version, either
 * once through a suspending call or continuously as a Flow. The constructor builds one insertion
 * adapter bound to the database, and insertConfig reuses it for every write. Both reads run the
 * same query: sort by version, descending, and keep one row. Writes and one-shot reads are handed
 * to CoroutinesRoom.execute, so callers suspend while the work runs off their thread. The Flow
 * re-queries whenever the accessibilityconfig table changes.
 */
package org.norvivan.databaseutils.dao.main;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.norvivan.databaseutils.model.main.AccessibilityConfig;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccessibilityConfigDao_Impl implements AccessibilityConfigDao {
  private final RoomDatabase db;

  // Reused for every insert; its compiled statement is bound afresh for each entity, with version
  // at position 1 and config at position 2.
  private final EntityInsertionAdapter<AccessibilityConfig> insertionAdapter;

  public AccessibilityConfigDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<AccessibilityConfig>(db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a write that clashes with an existing unique key remove the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `AccessibilityConfig` (`version`,`config`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AccessibilityConfig value) {
        stmt.bindLong(1, value.getVersion());
        stmt.bindString(2, value.getConfig());
      }
    };
  }

  @Override
  public Object insertConfig(final AccessibilityConfig accessibilityConfig,
      Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the SQLite row id of the new row. The transaction is marked successful only
          // after the insert, so a thrown error rolls it back in endTransaction.
          Long _result = insertionAdapter.insertAndReturnId(accessibilityConfig);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatestConfig(Continuation<? super AccessibilityConfig> $completion) {
    // Sorting by version descending and keeping one row picks the newest: with versions 3, 5 and 4
    // stored, the row with version 5 is returned.
    final String _sql = "SELECT * FROM accessibilityconfig ORDER BY version DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<AccessibilityConfig>() {
      @Override
      public AccessibilityConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final AccessibilityConfig _result;
          // An empty table yields no row, so the call resumes with null rather than throwing.
          if(_cursor.moveToFirst()) {
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpConfig;
            _tmpConfig = _cursor.getString(_cursorIndexOfConfig);
            _result = new AccessibilityConfig(_tmpVersion,_tmpConfig);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This read runs only once, so the pooled query object can be released straight after
          // it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<AccessibilityConfig> getLiveConfig() {
    final String _sql = "SELECT * FROM accessibilityconfig ORDER BY version DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable is re-run each time the accessibilityconfig table is invalidated, so collectors
    // get the newest config after every write, and null while the table is empty.
    return CoroutinesRoom.createFlow(db, false, new String[]{"accessibilityconfig"}, new Callable<AccessibilityConfig>() {
      @Override
      public AccessibilityConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final AccessibilityConfig _result;
          if(_cursor.moveToFirst()) {
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpConfig;
            _tmpConfig = _cursor.getString(_cursorIndexOfConfig);
            _result = new AccessibilityConfig(_tmpVersion,_tmpConfig);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every re-run of the Flow shares this query object, so it is returned to the pool only when
      // the callable is finalized, not after each read.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, because both columns map straight to an int and a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
