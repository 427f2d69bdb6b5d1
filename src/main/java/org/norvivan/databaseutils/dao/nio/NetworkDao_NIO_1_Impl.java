/*
 * Stores and reads four kinds of network records (Tcp, Udp, Tls, Other) in four SQLite tables
 * through Room, one table per type. Each insert method runs one INSERT OR REPLACE inside a
 * transaction, each delete method empties one whole table, and each get method returns one page of
 * rows chosen by an offset and a count. All methods hand their work to CoroutinesRoom.execute as a
 * Callable, so callers use them as suspending calls that finish through the Continuation. The
 * single RoomDatabase and the adapters and statements built once in the constructor are shared by
 * every call on this object.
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

import org.norvivan.databaseutils.model.nio.Other;
import org.norvivan.databaseutils.model.nio.Tcp;
import org.norvivan.databaseutils.model.nio.Tls;
import org.norvivan.databaseutils.model.nio.Udp;

/**
 * Suppresses unchecked and deprecation warnings for the whole class; the code is the same with or
 * without it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkDao_NIO_1_Impl implements NetworkDao {
  // The one database every adapter, statement and query in this class is built on, and the one
  // each transaction is opened on.
  private final RoomDatabase __db;

  // One insertion adapter per entity type, built once in the constructor and reused by every
  // insert of that type.
  private final EntityInsertionAdapter<Tcp> __insertionAdapterOfTcp;

  private final EntityInsertionAdapter<Udp> __insertionAdapterOfUdp;

  private final EntityInsertionAdapter<Tls> __insertionAdapterOfTls;

  private final EntityInsertionAdapter<Other> __insertionAdapterOfOther;

  // One reusable DELETE statement per table; each is borrowed with acquire and handed back with
  // release around a single use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTls;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTcp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUdp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOther;

  // Builds every adapter and statement up front, so a call never has to construct its own SQL.
  public NetworkDao_NIO_1_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter pairs an SQL string from createQuery with a bind method that fills its
    // placeholders from one entity object.
    this.__insertionAdapterOfTcp = new EntityInsertionAdapter<Tcp>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so a caller passes 0 to leave the key unset. Any
        // other id is inserted as given. INSERT OR REPLACE makes a row with that id replace the
        // stored one.
        return "INSERT OR REPLACE INTO `TCP` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`tcpH`,`type`,`dir`,`conn`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Bind positions start at 1 and follow the column list in createQuery, so adding, removing
      // or reordering a column means renumbering every bind after it.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Tcp value) {
        stmt.bindString(1, value.getSIP());
        stmt.bindString(2, value.getSDom());
        stmt.bindLong(3, value.getSPrt());
        stmt.bindString(4, value.getDIP());
        stmt.bindString(5, value.getDDom());
        stmt.bindLong(6, value.getDPrt());
        stmt.bindString(7, value.getTime());
        stmt.bindString(8, value.getApp());
        stmt.bindString(9, value.getIpH());
        // tcpH is the only field here that can be null, and it is bound as SQL NULL. Every other
        // String getter is bound with no null check, so those fields are expected to hold values.
        if (value.getTcpH() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTcpH());
        }
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        // The id goes into the last placeholder, the one wrapped in nullif. A Tcp built with id 0
        // therefore gets a key chosen by the database, and one built with id 42 replaces any row
        // already stored with id 42.
        stmt.bindLong(14, value.getId());
      }
    };
    // Same pattern as the Tcp adapter, for the UDP table: fifteen placeholders, with UDPHLen in
    // place of tcpH and an extra UDPSum column before the id.
    this.__insertionAdapterOfUdp = new EntityInsertionAdapter<Udp>(__db) {
      @Override
      protected String createQuery() {
        // As in the Tcp query, nullif(?, 0) turns an id of 0 into NULL, and OR REPLACE lets a row
        // with an existing id overwrite the stored one.
        return "INSERT OR REPLACE INTO `UDP` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`UDPHLen`,`type`,`dir`,`conn`,`UDPSum`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Udp value) {
        stmt.bindString(1, value.getSIP());
        stmt.bindString(2, value.getSDom());
        stmt.bindLong(3, value.getSPrt());
        stmt.bindString(4, value.getDIP());
        stmt.bindString(5, value.getDDom());
        stmt.bindLong(6, value.getDPrt());
        stmt.bindString(7, value.getTime());
        stmt.bindString(8, value.getApp());
        stmt.bindString(9, value.getIpH());
        // UDPHLen is numeric and sits where the Tcp adapter binds tcpH. Unlike tcpH, it has no
        // null branch.
        stmt.bindLong(10, value.getUDPHLen());
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        // UDPSum is bound as a string, and there is no null check on it.
        stmt.bindString(14, value.getUDPSum());
        stmt.bindLong(15, value.getId());
      }
    };
    // Same layout as the Tcp adapter, plus a pkt column before the id, which moves the id to
    // position 15.
    this.__insertionAdapterOfTls = new EntityInsertionAdapter<Tls>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `TLS` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`tcpH`,`type`,`dir`,`conn`,`pkt`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Tls value) {
        stmt.bindString(1, value.getSIP());
        stmt.bindString(2, value.getSDom());
        stmt.bindLong(3, value.getSPrt());
        stmt.bindString(4, value.getDIP());
        stmt.bindString(5, value.getDDom());
        stmt.bindLong(6, value.getDPrt());
        stmt.bindString(7, value.getTime());
        stmt.bindString(8, value.getApp());
        stmt.bindString(9, value.getIpH());
        // As for Tcp, a null tcpH is stored as SQL NULL rather than passed to bindString.
        if (value.getTcpH() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTcpH());
        }
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        // pkt is bound as a string with no null check, so a Tls must carry a pkt value.
        stmt.bindString(14, value.getPkt());
        stmt.bindLong(15, value.getId());
      }
    };
    // The Other table has no header column after ipH. Because of that, type, dir and conn sit one
    // position earlier here than in the Tcp, Udp and Tls adapters.
    this.__insertionAdapterOfOther = new EntityInsertionAdapter<Other>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `Other` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`type`,`dir`,`conn`,`proto`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Other value) {
        stmt.bindString(1, value.getSIP());
        stmt.bindString(2, value.getSDom());
        stmt.bindLong(3, value.getSPrt());
        stmt.bindString(4, value.getDIP());
        stmt.bindString(5, value.getDDom());
        stmt.bindLong(6, value.getDPrt());
        stmt.bindString(7, value.getTime());
        stmt.bindString(8, value.getApp());
        stmt.bindString(9, value.getIpH());
        // Index 10 here is type, not a header field. Copying bind lines from another adapter
        // without renumbering would put values in the wrong columns.
        stmt.bindString(10, value.getType());
        stmt.bindString(11, value.getDir());
        stmt.bindString(12, value.getConn());
        // proto is a numeric column bound just before the id. With the id, that makes fourteen
        // placeholders.
        stmt.bindLong(13, value.getProto());
        stmt.bindLong(14, value.getId());
      }
    };
    // A DELETE with no WHERE clause, so running it removes every row of the TLS table. The three
    // statements after it do the same for TCP, UDP and Other.
    this.__preparedStmtOfDeleteTls = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TLS";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTcp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TCP";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUdp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UDP";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOther = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Other";
        return _query;
      }
    };
  }

  // Suspending insert of one Tcp row. The returned Object follows the Kotlin coroutine convention:
  // it is either the result or the marker that the call suspended and will resume through
  // continuation.
  @Override
  public Object insertTcp(final Tcp tcp, final Continuation<? super Unit> continuation) {
    // The true argument tells CoroutinesRoom that the Callable runs in a transaction; the Callable
    // then opens the transaction itself.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs between beginTransaction and endTransaction. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTcp.insert(tcp);
          // The transaction is marked successful only after the insert returns. Moving this line
          // above the insert would commit even when the insert fails.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction sits in finally so the transaction is closed on both the success and
          // the failure path. Without it, the database would be left inside an open transaction.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same steps as insertTcp, using the Udp adapter: one INSERT OR REPLACE, committed only if it
  // completes.
  @Override
  public Object insertUdp(final Udp udp, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUdp.insert(udp);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same steps as insertTcp, using the Tls adapter.
  @Override
  public Object insertTls(final Tls tls, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTls.insert(tls);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same steps as insertTcp, using the Other adapter.
  @Override
  public Object insertOther(final Other other, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOther.insert(other);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspending removal of every row in the TLS table. The other tables are not touched.
  @Override
  public Object deleteTls(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is borrowed before the transaction opens and handed back in the
        // outer finally, so it is returned even if the delete or the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTls.acquire();
        try {
          // The transaction is nested inside the acquire and release pair. It commits only when
          // executeUpdateDelete returns without throwing.
          __db.beginTransaction();
          try {
            // The count of removed rows that executeUpdateDelete returns is discarded, so callers
            // cannot tell an empty table from a full one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement here lets the next deleteTls call reuse it. This happens after
          // endTransaction has already run in the inner finally.
          __preparedStmtOfDeleteTls.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same acquire, transaction and release steps as deleteTls, applied to the TCP table.
  @Override
  public Object deleteTcp(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTcp.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteTcp.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps as deleteTls, applied to the UDP table.
  @Override
  public Object deleteUdp(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUdp.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteUdp.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same steps as deleteTls, applied to the Other table.
  @Override
  public Object deleteOther(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOther.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOther.release(_stmt);
        }
      }
    }, continuation);
  }

  // Suspending read of one page of TCP rows, each mapped to a Tcp object. An empty table, or an
  // offset past the last row, gives an empty list rather than null.
  @Override
  public Object getTcp(final int offset, final int limit,
      final Continuation<? super List<Tcp>> continuation) {
    // In SQLite, LIMIT a,b skips a rows and returns at most b. For example, offset 20 and limit 10
    // return rows 21 to 30. A negative limit returns every row after the offset. There is no ORDER
    // BY, so which rows fall on a page follows the order in which SQLite scans the table.
    final String _sql = "SELECT * FROM tcp LIMIT ?,?";
    // Takes a query object sized for exactly two arguments. It must be released once reading is
    // done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // The cancellation signal is handed to CoroutinesRoom.execute together with the Callable, so
    // the read is tied to the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a plain read that runs outside a transaction, unlike the inserts and
    // deletes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Tcp>>() {
      @Override
      public List<Tcp> call() throws Exception {
        // The false and null arguments ask for no cursor copy and pass no cancellation signal to
        // the query call itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once, before the loop. A row is then read by index, and
          // a missing column fails here rather than partway through the rows.
          final int _cursorIndexOfSIP = CursorUtil.getColumnIndexOrThrow(_cursor, "sIP");
          final int _cursorIndexOfSDom = CursorUtil.getColumnIndexOrThrow(_cursor, "sDom");
          final int _cursorIndexOfSPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "sPrt");
          final int _cursorIndexOfDIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dIP");
          final int _cursorIndexOfDDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dDom");
          final int _cursorIndexOfDPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "dPrt");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
          final int _cursorIndexOfIpH = CursorUtil.getColumnIndexOrThrow(_cursor, "ipH");
          final int _cursorIndexOfTcpH = CursorUtil.getColumnIndexOrThrow(_cursor, "tcpH");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
          final int _cursorIndexOfConn = CursorUtil.getColumnIndexOrThrow(_cursor, "conn");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is given the cursor's row count as its starting capacity, so adding one item
          // per row never has to grow it.
          final List<Tcp> _result = new ArrayList<Tcp>(_cursor.getCount());
          // moveToNext starts before the first row and returns false after the last, so every row
          // is read exactly once. An empty cursor skips the loop entirely.
          while(_cursor.moveToNext()) {
            final Tcp _item;
            final String _tmpSIP;
            _tmpSIP = _cursor.getString(_cursorIndexOfSIP);
            final String _tmpSDom;
            _tmpSDom = _cursor.getString(_cursorIndexOfSDom);
            final int _tmpSPrt;
            _tmpSPrt = _cursor.getInt(_cursorIndexOfSPrt);
            final String _tmpDIP;
            _tmpDIP = _cursor.getString(_cursorIndexOfDIP);
            final String _tmpDDom;
            _tmpDDom = _cursor.getString(_cursorIndexOfDDom);
            final int _tmpDPrt;
            _tmpDPrt = _cursor.getInt(_cursorIndexOfDPrt);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpApp;
            _tmpApp = _cursor.getString(_cursorIndexOfApp);
            final String _tmpIpH;
            _tmpIpH = _cursor.getString(_cursorIndexOfIpH);
            final String _tmpTcpH;
            // tcpH is checked with isNull first, so a NULL stored by the insert comes back as a
            // Java null and not as whatever getString would give.
            if (_cursor.isNull(_cursorIndexOfTcpH)) {
              _tmpTcpH = null;
            } else {
              _tmpTcpH = _cursor.getString(_cursorIndexOfTcpH);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDir;
            _tmpDir = _cursor.getString(_cursorIndexOfDir);
            final String _tmpConn;
            _tmpConn = _cursor.getString(_cursorIndexOfConn);
            final long _tmpId;
            // The id is read as a long, matching the bindLong used when the row was stored.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Constructor arguments follow the same column order as the insert binding. Changing
            // the Tcp constructor means changing this call in step with it.
            _item = new Tcp(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpTcpH,_tmpType,_tmpDir,_tmpConn,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both run even if mapping a row
          // throws, so neither is left open after a failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging and mapping as getTcp, for the TLS table, with one extra pkt column read before
  // the id.
  @Override
  public Object getTls(final int offset, final int limit,
      final Continuation<? super List<Tls>> continuation) {
    final String _sql = "SELECT * FROM tls LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Tls>>() {
      @Override
      public List<Tls> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSIP = CursorUtil.getColumnIndexOrThrow(_cursor, "sIP");
          final int _cursorIndexOfSDom = CursorUtil.getColumnIndexOrThrow(_cursor, "sDom");
          final int _cursorIndexOfSPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "sPrt");
          final int _cursorIndexOfDIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dIP");
          final int _cursorIndexOfDDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dDom");
          final int _cursorIndexOfDPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "dPrt");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
          final int _cursorIndexOfIpH = CursorUtil.getColumnIndexOrThrow(_cursor, "ipH");
          final int _cursorIndexOfTcpH = CursorUtil.getColumnIndexOrThrow(_cursor, "tcpH");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
          final int _cursorIndexOfConn = CursorUtil.getColumnIndexOrThrow(_cursor, "conn");
          // pkt is looked up like every other column, so a TLS table without it fails at this
          // line.
          final int _cursorIndexOfPkt = CursorUtil.getColumnIndexOrThrow(_cursor, "pkt");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<Tls> _result = new ArrayList<Tls>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tls _item;
            final String _tmpSIP;
            _tmpSIP = _cursor.getString(_cursorIndexOfSIP);
            final String _tmpSDom;
            _tmpSDom = _cursor.getString(_cursorIndexOfSDom);
            final int _tmpSPrt;
            _tmpSPrt = _cursor.getInt(_cursorIndexOfSPrt);
            final String _tmpDIP;
            _tmpDIP = _cursor.getString(_cursorIndexOfDIP);
            final String _tmpDDom;
            _tmpDDom = _cursor.getString(_cursorIndexOfDDom);
            final int _tmpDPrt;
            _tmpDPrt = _cursor.getInt(_cursorIndexOfDPrt);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpApp;
            _tmpApp = _cursor.getString(_cursorIndexOfApp);
            final String _tmpIpH;
            _tmpIpH = _cursor.getString(_cursorIndexOfIpH);
            final String _tmpTcpH;
            if (_cursor.isNull(_cursorIndexOfTcpH)) {
              _tmpTcpH = null;
            } else {
              _tmpTcpH = _cursor.getString(_cursorIndexOfTcpH);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDir;
            _tmpDir = _cursor.getString(_cursorIndexOfDir);
            final String _tmpConn;
            _tmpConn = _cursor.getString(_cursorIndexOfConn);
            final String _tmpPkt;
            // pkt is read with getString and no isNull check, unlike tcpH just above.
            _tmpPkt = _cursor.getString(_cursorIndexOfPkt);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new Tls(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpTcpH,_tmpType,_tmpDir,_tmpConn,_tmpPkt,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging and mapping as getTcp, for the UDP table, reading UDPHLen as an int and UDPSum as
  // a string.
  @Override
  public Object getUdp(final int offset, final int limit,
      final Continuation<? super List<Udp>> continuation) {
    final String _sql = "SELECT * FROM udp LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Udp>>() {
      @Override
      public List<Udp> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSIP = CursorUtil.getColumnIndexOrThrow(_cursor, "sIP");
          final int _cursorIndexOfSDom = CursorUtil.getColumnIndexOrThrow(_cursor, "sDom");
          final int _cursorIndexOfSPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "sPrt");
          final int _cursorIndexOfDIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dIP");
          final int _cursorIndexOfDDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dDom");
          final int _cursorIndexOfDPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "dPrt");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
          final int _cursorIndexOfIpH = CursorUtil.getColumnIndexOrThrow(_cursor, "ipH");
          // UDPHLen is read with getInt, where the Tcp read takes tcpH as a nullable string.
          final int _cursorIndexOfUDPHLen = CursorUtil.getColumnIndexOrThrow(_cursor, "UDPHLen");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
          final int _cursorIndexOfConn = CursorUtil.getColumnIndexOrThrow(_cursor, "conn");
          final int _cursorIndexOfUDPSum = CursorUtil.getColumnIndexOrThrow(_cursor, "UDPSum");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<Udp> _result = new ArrayList<Udp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Udp _item;
            final String _tmpSIP;
            _tmpSIP = _cursor.getString(_cursorIndexOfSIP);
            final String _tmpSDom;
            _tmpSDom = _cursor.getString(_cursorIndexOfSDom);
            final int _tmpSPrt;
            _tmpSPrt = _cursor.getInt(_cursorIndexOfSPrt);
            final String _tmpDIP;
            _tmpDIP = _cursor.getString(_cursorIndexOfDIP);
            final String _tmpDDom;
            _tmpDDom = _cursor.getString(_cursorIndexOfDDom);
            final int _tmpDPrt;
            _tmpDPrt = _cursor.getInt(_cursorIndexOfDPrt);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpApp;
            _tmpApp = _cursor.getString(_cursorIndexOfApp);
            final String _tmpIpH;
            _tmpIpH = _cursor.getString(_cursorIndexOfIpH);
            final int _tmpUDPHLen;
            _tmpUDPHLen = _cursor.getInt(_cursorIndexOfUDPHLen);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDir;
            _tmpDir = _cursor.getString(_cursorIndexOfDir);
            final String _tmpConn;
            _tmpConn = _cursor.getString(_cursorIndexOfConn);
            final String _tmpUDPSum;
            _tmpUDPSum = _cursor.getString(_cursorIndexOfUDPSum);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new Udp(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpUDPHLen,_tmpType,_tmpDir,_tmpConn,_tmpUDPSum,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging and mapping as getTcp, for the Other table, which has no header column after ipH
  // and ends with proto and id.
  @Override
  public Object getOther(final int offset, final int limit,
      final Continuation<? super List<Other>> continuation) {
    final String _sql = "SELECT * FROM other LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Other>>() {
      @Override
      public List<Other> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSIP = CursorUtil.getColumnIndexOrThrow(_cursor, "sIP");
          final int _cursorIndexOfSDom = CursorUtil.getColumnIndexOrThrow(_cursor, "sDom");
          final int _cursorIndexOfSPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "sPrt");
          final int _cursorIndexOfDIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dIP");
          final int _cursorIndexOfDDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dDom");
          final int _cursorIndexOfDPrt = CursorUtil.getColumnIndexOrThrow(_cursor, "dPrt");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfApp = CursorUtil.getColumnIndexOrThrow(_cursor, "app");
          final int _cursorIndexOfIpH = CursorUtil.getColumnIndexOrThrow(_cursor, "ipH");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "dir");
          final int _cursorIndexOfConn = CursorUtil.getColumnIndexOrThrow(_cursor, "conn");
          // proto is read as an int. This matches the numeric value bound by the Other insertion
          // adapter.
          final int _cursorIndexOfProto = CursorUtil.getColumnIndexOrThrow(_cursor, "proto");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<Other> _result = new ArrayList<Other>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Other _item;
            final String _tmpSIP;
            _tmpSIP = _cursor.getString(_cursorIndexOfSIP);
            final String _tmpSDom;
            _tmpSDom = _cursor.getString(_cursorIndexOfSDom);
            final int _tmpSPrt;
            _tmpSPrt = _cursor.getInt(_cursorIndexOfSPrt);
            final String _tmpDIP;
            _tmpDIP = _cursor.getString(_cursorIndexOfDIP);
            final String _tmpDDom;
            _tmpDDom = _cursor.getString(_cursorIndexOfDDom);
            final int _tmpDPrt;
            _tmpDPrt = _cursor.getInt(_cursorIndexOfDPrt);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpApp;
            _tmpApp = _cursor.getString(_cursorIndexOfApp);
            final String _tmpIpH;
            _tmpIpH = _cursor.getString(_cursorIndexOfIpH);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDir;
            _tmpDir = _cursor.getString(_cursorIndexOfDir);
            final String _tmpConn;
            _tmpConn = _cursor.getString(_cursorIndexOfConn);
            final int _tmpProto;
            _tmpProto = _cursor.getInt(_cursorIndexOfProto);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new Other(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpType,_tmpDir,_tmpConn,_tmpProto,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list, as every field in these four types is bound and read directly as a
  // string or a number, with no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
