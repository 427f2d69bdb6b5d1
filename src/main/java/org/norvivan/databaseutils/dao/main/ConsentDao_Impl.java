/*
 * Stores consent records, each made of an auth token, a status number and a mail string, and reads
 * back the token of the record whose status is 1. Inserts go through an adapter. The bulk delete
 * and the token update use shared compiled statements, built once in the constructor and borrowed
 * per call. Every method runs its work through CoroutinesRoom.execute, so callers suspend, and
 * each write method opens its own transaction. getLoggedIn runs whatever query the caller passes
 * and reads only the first column of the first row.
 */
package org.norvivan.databaseutils.dao.main;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.norvivan.databaseutils.model.main.Consent;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsentDao_Impl implements ConsentDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Consent> insertionAdapter;

  // Compiled once, borrowed per call with acquire, then handed back with release so a later call
  // can reuse it.
  private final SharedSQLiteStatement deleteRecordsStatement;

  private final SharedSQLiteStatement updateAuthStatement;

  public ConsentDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<Consent>(db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a record that clashes with an existing unique key replace the old row
        // instead of throwing.
        return "INSERT OR REPLACE INTO `consent` (`auth`,`status`,`mail`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Consent value) {
        stmt.bindString(1, value.getAuth());
        stmt.bindLong(2, value.getStatus());
        stmt.bindString(3, value.getMail());
      }
    };
    this.deleteRecordsStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every consent row is removed.
        final String _query = "DELETE FROM consent";
        return _query;
      }
    };
    this.updateAuthStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Rewrites the token of every row with a matching mail. A mail that matches no row changes
        // nothing and raises no error.
        final String _query = "UPDATE consent SET auth = ? WHERE mail = ?";
        return _query;
      }
    };
  }

  @Override
  public Object addNewUser(final Consent consent, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapter.insert(consent);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRecords(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is borrowed before the transaction and released in the outer finally, so
        // it goes back even if the transaction throws.
        final SupportSQLiteStatement _stmt = deleteRecordsStatement.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          deleteRecordsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAuth(final String mail, final String token, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = updateAuthStatement.acquire();
        int _argIndex = 1;
        // Positions follow the placeholders, the reverse of the parameter order: token fills auth
        // at 1 and mail fills the WHERE at 2.
        _stmt.bindString(_argIndex, token);
        _argIndex = 2;
        _stmt.bindString(_argIndex, mail);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          updateAuthStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAuth(Continuation<? super String> $completion) {
    // There is no ORDER BY, so if several rows have status 1 the token returned is from whichever
    // row SQLite yields first.
    final String _sql = "Select auth from consent where status = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final String _result;
          // Resumes with null both when no row has status 1 and when the matching auth column is
          // NULL.
          if(_cursor.moveToFirst()) {
            if(_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLoggedIn(final SupportSQLiteQuery query, Continuation<? super String> $completion) {
    // Lets cancelling the calling coroutine also cancel the caller's query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        // The caller owns this query and it does not come from the pool, so only the cursor is
        // closed here. A query that returns no rows gives null.
        final Cursor _cursor = DBUtil.query(db, query, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            if(_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
