/*
 * Writes, clears and reads rows of the AccessibilityInfo table through the RoomDatabase passed to
 * the constructor. The constructor builds a reusable insert adapter and a shared delete statement.
 * The three coroutine methods pass their work to CoroutinesRoom.execute, which resumes the given
 * Continuation with the result. getRecentAccessibilityRecord instead blocks on the calling thread.
 * Writes run between beginTransaction and endTransaction, so a thrown exception rolls them back,
 * and both reads close their cursor and release their query in a finally block.
 */
package org.norvivan.databaseutils.dao.nio;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.norvivan.databaseutils.model.nio.AccessibilityInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccessibilityInfoDao_NIO_2_Impl implements AccessibilityInfoDao {
  // All statements, transactions and queries in this class run against this one database.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE and fills its eight placeholders from an entity on each
  // insert.
  private final EntityInsertionAdapter<AccessibilityInfo> __insertionAdapterOfAccessibilityInfo;

  // A single DELETE statement reused across calls; each caller must acquire it and release it
  // afterwards so the next call can take it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccessibilityInfoTable;

  public AccessibilityInfoDao_NIO_2_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccessibilityInfo = new EntityInsertionAdapter<AccessibilityInfo>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a duplicate key replace the stored row. An id of 0 is sent as NULL
        // instead of 0, so the database fills the key. Any other id is stored as given.
        return "INSERT OR REPLACE INTO `AccessibilityInfo` (`payload`,`parser`,`parserVersion`,`verticalRanking`,`appName`,`eventTimeStamp`,`type`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final AccessibilityInfo entity) {
        // Indices 1 to 8 follow the column list in the INSERT text, so reordering either side
        // would send values into the wrong columns.
        statement.bindString(1, entity.getPayload());
        statement.bindString(2, entity.getParser());
        statement.bindLong(3, entity.getParserVersion());
        statement.bindString(4, entity.getVerticalRanking());
        statement.bindString(5, entity.getAppName());
        statement.bindString(6, entity.getEventTimeStamp());
        statement.bindString(7, entity.getType());
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAccessibilityInfoTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AccessibilityInfo";
        return _query;
      }
    };
  }

  @Override
  public Object insertAccessibilityInfo(final AccessibilityInfo accessibilityInfo,
      final Continuation<? super Unit> $completion) {
    // The true flag selects Room's transaction dispatcher for this write; the transaction itself
    // is opened inside the callable.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the
          // finally block rolls the write back.
          __insertionAdapterOfAccessibilityInfo.insert(accessibilityInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAccessibilityInfoTable(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it is returned even if beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccessibilityInfoTable.acquire();
        try {
          __db.beginTransaction();
          try {
            // The query has no WHERE clause, so every row is removed but the table itself stays.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAccessibilityInfoTable.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAccessibility(final int offset, final int limit,
      final Continuation<? super List<AccessibilityInfo>> $completion) {
    // In SQLite's "LIMIT a,b" form the first value is the offset and the second is the row count;
    // offset 20 with limit 10 skips 20 rows and returns at most the next 10.
    final String _sql = "SELECT * FROM AccessibilityInfo LIMIT ?,?";
    // Arguments are bound on the caller's thread. The query is released only in the callable's
    // finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false selects the plain query dispatcher, because nothing is written.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AccessibilityInfo>>() {
      @Override
      public List<AccessibilityInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, and an exception is
          // thrown if a column is absent; the order of columns from SELECT * does not matter.
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfParser = CursorUtil.getColumnIndexOrThrow(_cursor, "parser");
          final int _cursorIndexOfParserVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parserVersion");
          final int _cursorIndexOfVerticalRanking = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalRanking");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
          final int _cursorIndexOfEventTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTimeStamp");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized from the cursor's row count; a page past the end yields an empty list, not
          // null.
          final List<AccessibilityInfo> _result = new ArrayList<AccessibilityInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AccessibilityInfo _item;
            final String _tmpPayload;
            _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            final String _tmpParser;
            _tmpParser = _cursor.getString(_cursorIndexOfParser);
            final int _tmpParserVersion;
            _tmpParserVersion = _cursor.getInt(_cursorIndexOfParserVersion);
            final String _tmpVerticalRanking;
            _tmpVerticalRanking = _cursor.getString(_cursorIndexOfVerticalRanking);
            final String _tmpAppName;
            _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
            final String _tmpEventTimeStamp;
            _tmpEventTimeStamp = _cursor.getString(_cursorIndexOfEventTimeStamp);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Argument order must match the AccessibilityInfo constructor; id is read with
            // getLong, so the full 64-bit key is kept.
            _item = new AccessibilityInfo(_tmpPayload,_tmpParser,_tmpParserVersion,_tmpVerticalRanking,_tmpAppName,_tmpEventTimeStamp,_tmpType,_tmpId);
            _result.add(_item);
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
  public AccessibilityInfo getRecentAccessibilityRecord(final String appName) {
    // Sorting by eventTimeStamp descending and keeping one row picks the newest record for this
    // app.
    final String _sql = "SELECT * from AccessibilityInfo WHERE appName =? ORDER BY eventTimeStamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, appName);
    // Throws if called from a context that already holds a transaction begun by a suspending Room
    // call, because this blocking query would run outside that transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfParser = CursorUtil.getColumnIndexOrThrow(_cursor, "parser");
      final int _cursorIndexOfParserVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "parserVersion");
      final int _cursorIndexOfVerticalRanking = CursorUtil.getColumnIndexOrThrow(_cursor, "verticalRanking");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfEventTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTimeStamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final AccessibilityInfo _result;
      // When no row matches appName the cursor is empty and the method returns null, so callers
      // must handle null.
      if(_cursor.moveToFirst()) {
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        final String _tmpParser;
        _tmpParser = _cursor.getString(_cursorIndexOfParser);
        final int _tmpParserVersion;
        _tmpParserVersion = _cursor.getInt(_cursorIndexOfParserVersion);
        final String _tmpVerticalRanking;
        _tmpVerticalRanking = _cursor.getString(_cursorIndexOfVerticalRanking);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpEventTimeStamp;
        _tmpEventTimeStamp = _cursor.getString(_cursorIndexOfEventTimeStamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new AccessibilityInfo(_tmpPayload,_tmpParser,_tmpParserVersion,_tmpVerticalRanking,_tmpAppName,_tmpEventTimeStamp,_tmpType,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty list: every field maps to a plain string or number column, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
