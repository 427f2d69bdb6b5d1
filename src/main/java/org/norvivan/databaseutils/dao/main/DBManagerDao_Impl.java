/*
 * Tracks named databases, each with an integer status. It supports inserts, updates keyed by name,
 * a lookup by status and a row count. The constructor prepares one insertion adapter and one
 * update adapter. addDatabase and updateDBManager each wrap one adapter call in a transaction run
 * through CoroutinesRoom.execute. getDBManager instead reads synchronously on the calling thread,
 * while getDatabaseCount suspends and can be cancelled along with its coroutine.
 */
package org.norvivan.databaseutils.dao.main;

import android.database.Cursor;
import android.os.CancellationSignal;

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

import org.norvivan.databaseutils.model.main.DBManager;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBManagerDao_Impl implements DBManagerDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DBManager> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DBManager> updateAdapter;

  public DBManagerDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<DBManager>(db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes an insert that clashes with an existing unique key throw instead of
        // replacing the row, and the surrounding transaction then rolls back.
        return "INSERT OR ABORT INTO `DBManager` (`name`,`status`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBManager value) {
        stmt.bindString(1, value.getName());
        stmt.bindLong(2, value.getStatus());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBManager>(db) {
      @Override
      protected String createQuery() {
        // The name fills both SET and WHERE, so the name itself never changes: only the status of
        // the row with that name is rewritten, and an unknown name updates nothing.
        return "UPDATE OR ABORT `DBManager` SET `name` = ?,`status` = ? WHERE `name` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBManager value) {
        stmt.bindString(1, value.getName());
        stmt.bindLong(2, value.getStatus());
        stmt.bindString(3, value.getName());
      }
    };
  }

  @Override
  public Object addDatabase(final DBManager dbManager, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapter.insert(dbManager);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDBManager(final DBManager dbManager, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The transaction commits only if handle returns without error; otherwise endTransaction
          // rolls the update back.
          updateAdapter.handle(dbManager);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public DBManager getDBManager(int status) {
    // If several rows share the status, only the first one the cursor yields is returned, in no
    // defined order; no match gives null.
    final String _sql = "SELECT * from DBManager WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    // Fails fast if called inside a suspending transaction, because this read blocks the calling
    // thread.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final DBManager _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result = new DBManager(_tmpName,_tmpStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getDatabaseCount(Continuation<? super Integer> $completion) {
    // count(*) always returns exactly one row: with three stored databases this resumes with 3,
    // and with an empty table with 0. The else branch is only a fallback.
    final String _sql = "SELECT count(*) FROM DBManager";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine also cancel the count query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed, because name and status map straight to a string and an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
