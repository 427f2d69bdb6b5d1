/*
 * Keeps a history of boolean accessibility settings, each row tagged with a numeric id, with
 * insert, delete and update alongside reads of the newest row. Three adapters built in the
 * constructor hold the compiled statements. Each write method wraps one adapter call in its own
 * transaction run through CoroutinesRoom.execute, so callers suspend until it commits. The boolean
 * is written as 1 or 0 and read back as true for any non-zero value. getAccessibility streams the
 * row with the largest id and re-emits after table changes, while getId reads that largest id
 * synchronously on the calling thread.
 */
package org.norvivan.databaseutils.dao.main;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.norvivan.databaseutils.model.main.Accessibility;

/**
 * Stores one boolean flag with its id. Reads use the newest row, the one with the highest id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccessibilityDao_Impl implements AccessibilityDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Accessibility> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Accessibility> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Accessibility> updateAdapter;

  public AccessibilityDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<Accessibility>(db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity with id 0 is inserted without an
        // explicit id; any other id is written as given. OR ABORT makes a clash with an existing
        // key throw, and the surrounding transaction then rolls back.
        return "INSERT OR ABORT INTO `Accessibility` (`Accessibility`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Accessibility value) {
        final int _tmp;
        // true is stored as 1 and false as 0.
        _tmp = value.getAccessibility() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        stmt.bindLong(2, value.getId());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Accessibility>(db) {
      @Override
      protected String createQuery() {
        // Only the id is used to find the row; the flag of the passed entity plays no part in the
        // delete.
        return "DELETE FROM `Accessibility` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Accessibility value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Accessibility>(db) {
      @Override
      protected String createQuery() {
        // The id is bound both as the new value and as the match, so a row keeps its id and only
        // its flag changes. An entity whose id matches no row updates nothing.
        return "UPDATE OR REPLACE `Accessibility` SET `Accessibility` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Accessibility value) {
        final int _tmp;
        _tmp = value.getAccessibility() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public Object insertAccessibility(final Accessibility accessibility, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The transaction is marked successful only after the insert returns, so an aborted
          // insert leaves the table unchanged.
          insertionAdapter.insert(accessibility);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAccessibility(final Accessibility accessibility,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Deleting the row with the largest id makes getAccessibility fall back to the next
          // highest id, or to null if no rows remain.
          deletionAdapter.handle(accessibility);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAccessibility(final Accessibility accessibility,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          updateAdapter.handle(accessibility);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<Accessibility> getAccessibility() {
    // Only the row with the highest id, the newest state, is read. An empty table emits null.
    final String _sql = "SELECT * FROM accessibility WHERE id = (SELECT MAX(id) FROM accessibility)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow observes the Accessibility table, so each insert, update or delete re-runs the
    // query and emits the current newest row.
    return CoroutinesRoom.createFlow(db, false, new String[]{"Accessibility"}, new Callable<Accessibility>() {
      @Override
      public Accessibility call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfAccessibility = CursorUtil.getColumnIndexOrThrow(_cursor, "Accessibility");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final Accessibility _result;
          if(_cursor.moveToFirst()) {
            final boolean _tmpAccessibility;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccessibility);
            // Any non-zero stored value reads as true: 2 becomes true and 0 becomes false.
            _tmpAccessibility = _tmp != 0;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result = new Accessibility(_tmpAccessibility,_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object serves every re-run of the Flow, so it is released only when this
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long getId() {
    // With ids 1, 2 and 7 stored this returns 7. On an empty table MAX still gives a single row
    // holding NULL, which getLong reads as 0, the same value as the no-row fallback.
    final String _sql = "SELECT MAX(id) from accessibility";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast with an exception if called from within a suspending transaction, because this
    // method reads synchronously on the calling thread.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
