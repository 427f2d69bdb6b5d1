/*
 * Stores and reads back packet records in four tables, `TCP`, `UDP`, `TLS` and `Other`, through
 * Room on one shared RoomDatabase. Each table has an insert that writes one row in its own
 * transaction, a delete that empties the table, and a paged read that maps rows back to the model
 * class. Writes go through CoroutinesRoom.execute in transaction mode and reads go through it
 * outside a transaction, so each public method is a suspending call whose result arrives through
 * the given continuation. Insert and delete statements are built once in the constructor and
 * reused across calls. Each read takes a pooled RoomSQLiteQuery and releases it once its cursor is
 * done.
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
 * Silences unchecked and deprecation warnings for the whole class, so new code added here gets no
 * such warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkDao_NIO_2_Impl implements NetworkDao {
  // Every adapter, shared statement and query below is bound to this database, and the
  // transactions in the write methods run on it, so all four tables share its connection and
  // locking.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE for `TCP`, built from createQuery on first use and reused
  // for later inserts, with one Tcp bound per call.
  private final EntityInsertionAdapter<Tcp> __insertionAdapterOfTcp;

  // Same role as the TCP adapter, for `UDP` rows.
  private final EntityInsertionAdapter<Udp> __insertionAdapterOfUdp;

  // Same role as the TCP adapter, for `TLS` rows.
  private final EntityInsertionAdapter<Tls> __insertionAdapterOfTls;

  // Same role as the TCP adapter, for `Other` rows.
  private final EntityInsertionAdapter<Other> __insertionAdapterOfOther;

  // Reusable statement that empties `TLS`; every acquire must be matched by a release so the
  // compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTls;

  // Reusable statement that empties `TCP`, with the same acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTcp;

  // Reusable statement that empties `UDP`, with the same acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUdp;

  // Reusable statement that empties `Other`, with the same acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOther;

  // Builds the adapters and statements but runs no SQL. Each query string is compiled only when
  // its statement is first acquired, so an SQL or column error shows up on the first insert or
  // delete, not here.
  public NetworkDao_NIO_2_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTcp = new EntityInsertionAdapter<Tcp>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 reaches the table as NULL through nullif, so a caller passes 0 for a row that
        // has no id yet. Any other id is written as given. OR REPLACE makes a clashing id replace
        // the existing row.
        return "INSERT OR REPLACE INTO `TCP` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`tcpH`,`type`,`dir`,`conn`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Positions are 1-based and follow the column list in createQuery: `conn` goes to 13 and the
      // id to 14, the ? inside nullif. Only `tcpH` is null-checked; the other strings go straight
      // to bindString, which on Android throws on a null, so those getters must return non-null
      // values.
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
        // `tcpH` is the one nullable column here; it is stored as SQL NULL, and getTcp's isNull
        // check turns it back into a Java null.
        if (value.getTcpH() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTcpH());
        }
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        // The id is bound as a long to the last placeholder. Moving it, or adding a column before
        // it without renumbering, would put the id into the wrong column.
        stmt.bindLong(14, value.getId());
      }
    };
    this.__insertionAdapterOfUdp = new EntityInsertionAdapter<Udp>(__db) {
      @Override
      protected String createQuery() {
        // Fifteen placeholders: `UDPHLen` at 10 and `UDPSum` at 14 push the id to position 15. The
        // id keeps the same nullif and OR REPLACE handling as the TCP insert.
        return "INSERT OR REPLACE INTO `UDP` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`UDPHLen`,`type`,`dir`,`conn`,`UDPSum`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Unlike the Tcp binding, no column here has a null check. Every string getter, `UDPSum`
      // included, must return non-null, and `UDPHLen` is bound as a number.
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
        // `UDPHLen` is written as a long and read back in getUdp with getInt, so it keeps its
        // value only within int range.
        stmt.bindLong(10, value.getUDPHLen());
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        stmt.bindString(14, value.getUDPSum());
        stmt.bindLong(15, value.getId());
      }
    };
    this.__insertionAdapterOfTls = new EntityInsertionAdapter<Tls>(__db) {
      @Override
      protected String createQuery() {
        // Same columns as `TCP` plus `pkt` at 14, which moves the id to position 15.
        return "INSERT OR REPLACE INTO `TLS` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`tcpH`,`type`,`dir`,`conn`,`pkt`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds as for Tcp: `tcpH` may be null and becomes SQL NULL. `pkt` and the other strings are
      // bound with no check, so they must be non-null.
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
        if (value.getTcpH() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTcpH());
        }
        stmt.bindString(11, value.getType());
        stmt.bindString(12, value.getDir());
        stmt.bindString(13, value.getConn());
        stmt.bindString(14, value.getPkt());
        stmt.bindLong(15, value.getId());
      }
    };
    this.__insertionAdapterOfOther = new EntityInsertionAdapter<Other>(__db) {
      @Override
      protected String createQuery() {
        // No `tcpH` column here. `proto` sits at 13 and the id at 14.
        return "INSERT OR REPLACE INTO `Other` (`sIP`,`sDom`,`sPrt`,`dIP`,`dDom`,`dPrt`,`time`,`app`,`ipH`,`type`,`dir`,`conn`,`proto`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Every value is bound without a null check. The two ports, `proto` and the id are numbers,
      // and the rest are strings.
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
        stmt.bindString(10, value.getType());
        stmt.bindString(11, value.getDir());
        stmt.bindString(12, value.getConn());
        // `proto` is written as a long, but getOther reads it back with getInt, so it round-trips
        // only within int range.
        stmt.bindLong(13, value.getProto());
        stmt.bindLong(14, value.getId());
      }
    };
    // No WHERE clause, so executing this removes every row of `TLS`; the table itself remains.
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

  // Passing true runs the callable in a transaction context off the calling thread. The Object
  // returned is either the finished result or a suspension marker, and in the second case Unit
  // reaches the caller through the continuation.
  @Override
  public Object insertTcp(final Tcp row, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
        // back. The exception then propagates to the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTcp.insert(row);
          // This must stay after the insert and before endTransaction; without it, endTransaction
          // discards the write even on success.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same insert-in-transaction flow as insertTcp, using the `UDP` adapter; a row whose id already
  // exists replaces it.
  @Override
  public Object insertUdp(final Udp row, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUdp.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same insert-in-transaction flow as insertTcp, using the `TLS` adapter.
  @Override
  public Object insertTls(final Tls row, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTls.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same insert-in-transaction flow as insertTcp, using the `Other` adapter.
  @Override
  public Object insertOther(final Other row, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOther.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Empties `TLS` in one transaction and completes with Unit. How many rows were removed is not
  // reported.
  @Override
  public Object deleteTls(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts. The outer finally releases it
        // even if beginTransaction itself throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTls.acquire();
        try {
          __db.beginTransaction();
          try {
            // Returns the number of rows removed, which is dropped here. An already empty table
            // still commits normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its SharedSQLiteStatement so the next delete can reuse the
          // compiled query.
          __preparedStmtOfDeleteTls.release(_stmt);
        }
      }
    }, continuation);
  }

  // Same acquire, transaction and release sequence as deleteTls, clearing every row of `TCP`.
  @Override
  public Object deleteTcp(Continuation<? super Unit> continuation) {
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

  // Same acquire, transaction and release sequence as deleteTls, clearing every row of `UDP`.
  @Override
  public Object deleteUdp(Continuation<? super Unit> continuation) {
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

  // Same acquire, transaction and release sequence as deleteTls, clearing every row of `Other`.
  @Override
  public Object deleteOther(Continuation<? super Unit> continuation) {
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

  // In SQLite, LIMIT a,b means skip a rows and return at most b. With offset 20 and maxResults 10
  // a page holds the 21st to 30th rows, fewer near the end, and none past it. There is no ORDER
  // BY, so which rows fall on a page follows SQLite's scan order.
  @Override
  public Object getTcp(final int offset, final int maxResults,
      Continuation<? super List<Tcp>> continuation) {
    // Table names are case-insensitive in SQLite, so `tcp` here matches the `TCP` table written by
    // insertTcp.
    final String _sql = "SELECT * FROM tcp LIMIT ?,?";
    // Takes a query object with two argument slots from Room's pool. It is bound here, before the
    // callable runs, and released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxResults);
    // Handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction, unlike the inserts and deletes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Tcp>>() {
      @Override
      public List<Tcp> call() throws Exception {
        // false asks for the cursor as returned rather than copied, and no cancellation signal is
        // passed to the query itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, so the column order from
          // SELECT * does not matter. A column the table lacks throws before any row is read.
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
          // Sized from the row count. A page with no rows yields an empty list, never null.
          final List<Tcp> _result = new ArrayList<Tcp>(_cursor.getCount());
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
            // `tcpH` is tested with isNull because it is the nullable column; the other strings
            // are read with getString directly.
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
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Arguments follow the Tcp constructor's parameter order, the same order as the insert
            // binding. A reordered constructor would silently swap same-typed fields.
            _item = new Tcp(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpTcpH,_tmpType,_tmpDir,_tmpConn,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released. Both sit in finally, so an
          // exception mid-loop still frees them.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging as getTcp against `TLS`. The result also carries `pkt`, and `tcpH` may come back
  // null.
  @Override
  public Object getTls(final int offset, final int maxResults,
      Continuation<? super List<Tls>> continuation) {
    final String _sql = "SELECT * FROM tls LIMIT ?,?";
    // Pooled query with two slots, bound to offset and then count, and released after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxResults);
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
          // `pkt` must be present in `TLS`, or the lookup throws before any row is mapped.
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
            // Only `tcpH` gets a null check here, matching the single null check in the Tls
            // binding.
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
            _tmpPkt = _cursor.getString(_cursorIndexOfPkt);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // The argument order must match the Tls constructor, with `pkt` just before the id.
            _item = new Tls(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpTcpH,_tmpType,_tmpDir,_tmpConn,_tmpPkt,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor first, then the pooled query, so both are freed even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging as getTcp against `UDP`, mapping `UDPHLen` and `UDPSum` in place of `tcpH`.
  @Override
  public Object getUdp(final int offset, final int maxResults,
      Continuation<? super List<Udp>> continuation) {
    final String _sql = "SELECT * FROM udp LIMIT ?,?";
    // Two argument slots, offset first and count second, matching the order of the placeholders in
    // LIMIT.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxResults);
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
          // `UDPHLen` and `UDPSum` are looked up by name, so their names must match the `UDP`
          // table's columns exactly.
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
            // Read as an int, though the insert binds it as a long.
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
            // The argument order must match the Udp constructor, with `UDPHLen` after `ipH` and
            // `UDPSum` before the id.
            _item = new Udp(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpUDPHLen,_tmpType,_tmpDir,_tmpConn,_tmpUDPSum,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Released in the same order as the other reads: cursor first, then the pooled query.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same paging as getTcp against `Other`, adding the numeric `proto` column.
  @Override
  public Object getOther(final int offset, final int maxResults,
      Continuation<? super List<Other>> continuation) {
    final String _sql = "SELECT * FROM other LIMIT ?,?";
    // Two-slot pooled query, released in the finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxResults);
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
          // `proto` is resolved by name along with the shared columns; this table has no `tcpH`
          // column to look up.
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
            // Read as an int, although insertOther binds it as a long.
            _tmpProto = _cursor.getInt(_cursorIndexOfProto);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // The argument order must match the Other constructor, with `proto` before the id.
            _item = new Other(_tmpSIP,_tmpSDom,_tmpSPrt,_tmpDIP,_tmpDDom,_tmpDPrt,_tmpTime,_tmpApp,_tmpIpH,_tmpType,_tmpDir,_tmpConn,_tmpProto,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor first, then the pooled query; both run even when a row fails to map.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every column maps directly to a String, int or long, so no type
  // converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
