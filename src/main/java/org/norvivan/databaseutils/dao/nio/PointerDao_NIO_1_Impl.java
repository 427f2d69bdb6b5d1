/*
 * Stores a table of ten nullable integer columns plus an id, and reads it back in three ways: all
 * rows, one column chosen by name, or a query the caller builds. Insert and delete-all run as
 * coroutine writes inside explicit transactions. The reads run on Room's query dispatcher with a
 * cancellation signal. The constructor builds a reusable INSERT OR REPLACE adapter and a shared
 * DELETE statement, which is borrowed by acquire and release on each use. A null field is bound as
 * SQL NULL, and a NULL cell is read back as null, so unset values survive a round trip unchanged.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.norvivan.databaseutils.model.nio.Pointer;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PointerDao_NIO_1_Impl implements PointerDao {
  // All statements, transactions and queries in this class run against this database.
  private final RoomDatabase __db;

  // Compiled insert whose bind step fills eleven placeholders, the id last.
  private final EntityInsertionAdapter<Pointer> __insertionAdapterOfPointer;

  // One DELETE statement shared across calls; each use must acquire it and then release it.
  private final SharedSQLiteStatement __preparedStmtOfDeletePointer;

  public PointerDao_NIO_1_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPointer = new EntityInsertionAdapter<Pointer>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE overwrites the row with the same key. An id of 0 becomes NULL, so the database
        // fills the key. The column list order fixes the bind indices used below.
        return "INSERT OR REPLACE INTO `pointer` (`TCP_pointer`,`UDP_pointer`,`TLS_pointer`,`Other_pointer`,`Usage_pointer`,`System_pointer`,`Flows_tcp_pointer`,`Flows_udp_pointer`,`Flows_other_pointer`,`AccessibilityInfo_pointer`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final Pointer entity) {
        // Each of the ten Integer fields takes this branch. A null field becomes SQL NULL, because
        // unboxing a null Integer for bindLong would throw NullPointerException.
        if (entity.getTcpPointer() == null) {
          statement.bindNull(1);
        } else {
          // The non-null Integer is unboxed and widened to long for bindLong.
          statement.bindLong(1, entity.getTcpPointer());
        }
        if (entity.getUdpPointer() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getUdpPointer());
        }
        if (entity.getTlsPointer() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTlsPointer());
        }
        if (entity.getOtherPointer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getOtherPointer());
        }
        if (entity.getUsagePointer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getUsagePointer());
        }
        if (entity.getSystemPointer() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getSystemPointer());
        }
        if (entity.getTcpFlowsPointer() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTcpFlowsPointer());
        }
        if (entity.getUdpFlowsPointer() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getUdpFlowsPointer());
        }
        if (entity.getOtherFlowsPointer() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getOtherFlowsPointer());
        }
        if (entity.getAccessibilityInfoPointer() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getAccessibilityInfoPointer());
        }
        // id is a primitive long and needs no null check; it fills the nullif slot, which is
        // listed last in the INSERT text.
        statement.bindLong(11, entity.getId());
      }
    };
    this.__preparedStmtOfDeletePointer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pointer";
        return _query;
      }
    };
  }

  @Override
  public Object insertPointer(final Pointer pointer, final Continuation<? super Unit> $completion) {
    // true selects Room's transaction dispatcher; the transaction itself is opened inside the
    // callable.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
          // write back.
          __insertionAdapterOfPointer.insert(pointer);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePointer(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the transaction and released in the outer finally, so the shared
        // statement is returned even if the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePointer.acquire();
        try {
          __db.beginTransaction();
          try {
            // No WHERE clause, so every row in the table is removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePointer.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns one column's value, chosen by the name given, from the row the cursor reads first.
  @Override
  public Object getPointer(final String pointerName, final Continuation<? super Integer> $completion) {
    // CASE compares the bound name with each listed column name and yields that column's cell. For
    // example, "UDP_pointer" returns the UDP_pointer value. A name that matches no branch yields
    // NULL. The name is bound as a value, not spliced into the SQL, so only these ten columns can
    // be selected.
    final String _sql = "SELECT CASE ? WHEN 'TCP_pointer' THEN TCP_pointer WHEN 'UDP_pointer' THEN UDP_pointer WHEN 'TLS_pointer' THEN TLS_pointer WHEN 'Other_pointer' THEN Other_pointer WHEN 'Usage_pointer' THEN Usage_pointer WHEN 'System_pointer' THEN System_pointer WHEN 'Flows_tcp_pointer' THEN Flows_tcp_pointer WHEN 'Flows_udp_pointer' THEN Flows_udp_pointer WHEN 'Flows_other_pointer' THEN Flows_other_pointer WHEN 'AccessibilityInfo_pointer' THEN AccessibilityInfo_pointer END FROM pointer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, pointerName);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Only the first row is read. An empty table returns 0, so callers cannot tell an empty
          // table from a stored 0.
          if(_cursor.moveToFirst()) {
            final int _tmp;
            // Index 0 is the CASE result, the only column the query selects.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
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

  // Overload that returns every row with all eleven columns.
  @Override
  public Object getPointer(final Continuation<? super List<Pointer>> $completion) {
    final String _sql = "SELECT * FROM pointer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Pointer>>() {
      @Override
      public List<Pointer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTcpPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "TCP_pointer");
          final int _cursorIndexOfUdpPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "UDP_pointer");
          final int _cursorIndexOfTlsPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "TLS_pointer");
          final int _cursorIndexOfOtherPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "Other_pointer");
          final int _cursorIndexOfUsagePointer = CursorUtil.getColumnIndexOrThrow(_cursor, "Usage_pointer");
          final int _cursorIndexOfSystemPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "System_pointer");
          final int _cursorIndexOfTcpFlowsPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "Flows_tcp_pointer");
          final int _cursorIndexOfUdpFlowsPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "Flows_udp_pointer");
          final int _cursorIndexOfOtherFlowsPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "Flows_other_pointer");
          final int _cursorIndexOfAccessibilityInfoPointer = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessibilityInfo_pointer");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized from the cursor's row count; an empty table yields an empty list.
          final List<Pointer> _result = new ArrayList<Pointer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Pointer _item;
            final Integer _tmpTcpPointer;
            // The isNull check keeps a NULL cell as null. Reading with getInt alone would lose the
            // difference between NULL and a number.
            if (_cursor.isNull(_cursorIndexOfTcpPointer)) {
              _tmpTcpPointer = null;
            } else {
              _tmpTcpPointer = _cursor.getInt(_cursorIndexOfTcpPointer);
            }
            final Integer _tmpUdpPointer;
            if (_cursor.isNull(_cursorIndexOfUdpPointer)) {
              _tmpUdpPointer = null;
            } else {
              _tmpUdpPointer = _cursor.getInt(_cursorIndexOfUdpPointer);
            }
            final Integer _tmpTlsPointer;
            if (_cursor.isNull(_cursorIndexOfTlsPointer)) {
              _tmpTlsPointer = null;
            } else {
              _tmpTlsPointer = _cursor.getInt(_cursorIndexOfTlsPointer);
            }
            final Integer _tmpOtherPointer;
            if (_cursor.isNull(_cursorIndexOfOtherPointer)) {
              _tmpOtherPointer = null;
            } else {
              _tmpOtherPointer = _cursor.getInt(_cursorIndexOfOtherPointer);
            }
            final Integer _tmpUsagePointer;
            if (_cursor.isNull(_cursorIndexOfUsagePointer)) {
              _tmpUsagePointer = null;
            } else {
              _tmpUsagePointer = _cursor.getInt(_cursorIndexOfUsagePointer);
            }
            final Integer _tmpSystemPointer;
            if (_cursor.isNull(_cursorIndexOfSystemPointer)) {
              _tmpSystemPointer = null;
            } else {
              _tmpSystemPointer = _cursor.getInt(_cursorIndexOfSystemPointer);
            }
            final Integer _tmpTcpFlowsPointer;
            if (_cursor.isNull(_cursorIndexOfTcpFlowsPointer)) {
              _tmpTcpFlowsPointer = null;
            } else {
              _tmpTcpFlowsPointer = _cursor.getInt(_cursorIndexOfTcpFlowsPointer);
            }
            final Integer _tmpUdpFlowsPointer;
            if (_cursor.isNull(_cursorIndexOfUdpFlowsPointer)) {
              _tmpUdpFlowsPointer = null;
            } else {
              _tmpUdpFlowsPointer = _cursor.getInt(_cursorIndexOfUdpFlowsPointer);
            }
            final Integer _tmpOtherFlowsPointer;
            if (_cursor.isNull(_cursorIndexOfOtherFlowsPointer)) {
              _tmpOtherFlowsPointer = null;
            } else {
              _tmpOtherFlowsPointer = _cursor.getInt(_cursorIndexOfOtherFlowsPointer);
            }
            final Integer _tmpAccessibilityInfoPointer;
            if (_cursor.isNull(_cursorIndexOfAccessibilityInfoPointer)) {
              _tmpAccessibilityInfoPointer = null;
            } else {
              _tmpAccessibilityInfoPointer = _cursor.getInt(_cursorIndexOfAccessibilityInfoPointer);
            }
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Argument order must match the Pointer constructor, with the id last.
            _item = new Pointer(_tmpTcpPointer,_tmpUdpPointer,_tmpTlsPointer,_tmpOtherPointer,_tmpUsagePointer,_tmpSystemPointer,_tmpTcpFlowsPointer,_tmpUdpFlowsPointer,_tmpOtherFlowsPointer,_tmpAccessibilityInfoPointer,_tmpId);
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

  // Runs a query the caller builds and returns the first column of its first row as an int.
  @Override
  public Object updatePointer(final SupportSQLiteQuery sqLiteQuery,
      final Continuation<? super Integer> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false selects the query dispatcher, so no transaction is opened around the caller's query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The caller's query runs exactly as given. If it returns no rows the result is 0.
        final Cursor _cursor = DBUtil.query(__db, sqLiteQuery, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the caller owns the query object, unlike the
          // RoomSQLiteQuery instances that the other reads release.
          _cursor.close();
        }
      }
    }, $completion);
  }

  // Empty list: every column is a plain integer, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
