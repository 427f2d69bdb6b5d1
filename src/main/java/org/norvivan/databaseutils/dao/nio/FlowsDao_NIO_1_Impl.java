/*
 * Stores network flow records in three SQLite tables through Room and reads them back, with one
 * table each for TCP, UDP and other flows. Each table has an insertion adapter that binds an
 * entity to an INSERT OR REPLACE, a shared DELETE that empties it, and a paged SELECT that turns
 * cursor rows back into entities. Every public operation takes a Kotlin continuation and hands a
 * Callable to CoroutinesRoom.execute, so the caller suspends until the work finishes. Writes are
 * flagged as transactional and wrap their statement in begin, mark-successful and end; reads are
 * not. The adapters and delete statements are built once in the constructor and reused by every
 * later call on the same database.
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

import org.norvivan.databaseutils.model.nio.OtherFlow;
import org.norvivan.databaseutils.model.nio.TcpFlow;
import org.norvivan.databaseutils.model.nio.UdpFlow;

/**
 * Implements FlowsDao over the single RoomDatabase it is given. Apart from that database, its only
 * fields are the reusable adapters and statements, which are all final and set in the constructor.
 */
public final class FlowsDao_NIO_1_Impl implements FlowsDao {
  /**
   * Database that every adapter, shared statement and query runs against. The write methods also
   * call its beginTransaction, setTransactionSuccessful and endTransaction directly.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertTcpFlow. Its bind order must line up with the 25 columns named in its
   * query.
   */
  private final EntityInsertionAdapter<TcpFlow> __insertionAdapterOfTcpFlow;

  /**
   * Used only by insertUdpFlow. It binds 19 columns, not 25, so its bind indexes cannot be copied
   * from the TCP adapter.
   */
  private final EntityInsertionAdapter<UdpFlow> __insertionAdapterOfUdpFlow;

  /**
   * Used only by insertOtherFlow. It has the same 25-column layout as the TCP adapter but writes
   * to Flows_other.
   */
  private final EntityInsertionAdapter<OtherFlow> __insertionAdapterOfOtherFlow;

  /**
   * Each delete statement is acquired and released around one use, so the same compiled DELETE can
   * serve repeated calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTcpFlows;

  /**
   * Shared DELETE for Flows_udp, used only by deleteUdpFlows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUdpFlows;

  /**
   * Shared DELETE for Flows_other, used only by deleteOtherFlows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherFlows;

  /**
   * All six helpers are bound to the database passed in here, so this object must not outlive or
   * switch databases.
   */
  public FlowsDao_NIO_1_Impl(RoomDatabase __db) {
    this.__db = __db;
    // TCP insert. The column list and bind indexes 1 to 25 are positional, so adding, removing or
    // reordering a column means changing both the query string and every index in bind.
    this.__insertionAdapterOfTcpFlow = new EntityInsertionAdapter<TcpFlow>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is stored as NULL through nullif, so a new row leaves its key to the table.
        // If id is the integer primary key, SQLite then assigns the next rowid. Any other id is
        // written as given. A duplicate id replaces the stored row.
        return "INSERT OR REPLACE INTO `Flows_tcp` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`totalSYN`,`totalACK`,`totalFIN`,`totalRST`,`totalURG`,`totalPSH`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TcpFlow value) {
        // Strings without a null branch (srcIP, dstIP, connectivity, direction, startTime, type)
        // are bound directly, so their getters are expected to return a value. Only dstDom,
        // srcDom, appName and endTime get an isNull-style branch, and these are the same four
        // columns the read methods check with isNull.
        stmt.bindString(1, value.getSrcIP());
        stmt.bindString(2, value.getDstIP());
        stmt.bindLong(3, value.getSrcPort());
        stmt.bindLong(4, value.getDstPort());
        // Optional domain and app name fields. A null field is written as SQL NULL, not as a
        // string.
        if (value.getDstDom() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDstDom());
        }
        if (value.getSrcDom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSrcDom());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppName());
        }
        // Connectivity and direction are written as text at positions 8 and 9, right after the
        // three nullable columns.
        stmt.bindString(8, value.getConnectivity());
        stmt.bindString(9, value.getDirection());
        // Protocol and the size and packet totals are bound as integers through bindLong, and the
        // getters' values are widened to long.
        stmt.bindLong(10, value.getProtocol());
        stmt.bindLong(11, value.getTotalLength());
        stmt.bindLong(12, value.getTotalPayload());
        stmt.bindLong(13, value.getMaxLength());
        stmt.bindLong(14, value.getMinLength());
        stmt.bindLong(15, value.getTotalPackets());
        // The six TCP flag counters fill positions 16 to 21. The UDP table has none of these, so
        // its later indexes sit six lower.
        stmt.bindLong(16, value.getTotalSYN());
        stmt.bindLong(17, value.getTotalACK());
        stmt.bindLong(18, value.getTotalFIN());
        stmt.bindLong(19, value.getTotalRST());
        stmt.bindLong(20, value.getTotalURG());
        stmt.bindLong(21, value.getTotalPSH());
        // startTime is bound without a null branch, while endTime just below may be null, so a
        // flow can be stored before it has an end time.
        stmt.bindString(22, value.getStartTime());
        if (value.getEndTime() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getEndTime());
        }
        stmt.bindString(24, value.getType());
        // Position 25 is the nullif slot, so getId() decides between a new row and replacing an
        // existing one, as the query above describes.
        stmt.bindLong(25, value.getId());
      }
    };
    // UDP insert with 19 columns. It has the TCP layout with totalSYN through totalPSH removed.
    this.__insertionAdapterOfUdpFlow = new EntityInsertionAdapter<UdpFlow>(__db) {
      @Override
      protected String createQuery() {
        // Because the six flag columns are gone, startTime, endTime, type and id move to positions
        // 16 to 19. id still goes through nullif(?, 0), and a clash on the key replaces the stored
        // row.
        return "INSERT OR REPLACE INTO `Flows_udp` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, UdpFlow value) {
        stmt.bindString(1, value.getSrcIP());
        stmt.bindString(2, value.getDstIP());
        stmt.bindLong(3, value.getSrcPort());
        stmt.bindLong(4, value.getDstPort());
        if (value.getDstDom() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDstDom());
        }
        if (value.getSrcDom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSrcDom());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppName());
        }
        stmt.bindString(8, value.getConnectivity());
        stmt.bindString(9, value.getDirection());
        stmt.bindLong(10, value.getProtocol());
        stmt.bindLong(11, value.getTotalLength());
        stmt.bindLong(12, value.getTotalPayload());
        stmt.bindLong(13, value.getMaxLength());
        stmt.bindLong(14, value.getMinLength());
        stmt.bindLong(15, value.getTotalPackets());
        // Index 16 is startTime here, while in the TCP and other adapters it is totalSYN, so the
        // indexes cannot be swapped between adapters.
        stmt.bindString(16, value.getStartTime());
        // endTime may be null here as well, and it sits at 17.
        if (value.getEndTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEndTime());
        }
        stmt.bindString(18, value.getType());
        // id fills the nullif slot at position 19, the last placeholder in this query.
        stmt.bindLong(19, value.getId());
      }
    };
    // Other flows use the same 25 columns and bind order as TCP flows, written to Flows_other. A
    // change to one of these two adapters usually needs the same change in the other.
    this.__insertionAdapterOfOtherFlow = new EntityInsertionAdapter<OtherFlow>(__db) {
      @Override
      protected String createQuery() {
        // Same nullif(?, 0) rule for id as in the TCP insert, at position 25.
        return "INSERT OR REPLACE INTO `Flows_other` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`totalSYN`,`totalACK`,`totalFIN`,`totalRST`,`totalURG`,`totalPSH`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, OtherFlow value) {
        stmt.bindString(1, value.getSrcIP());
        stmt.bindString(2, value.getDstIP());
        stmt.bindLong(3, value.getSrcPort());
        stmt.bindLong(4, value.getDstPort());
        if (value.getDstDom() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDstDom());
        }
        if (value.getSrcDom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSrcDom());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppName());
        }
        stmt.bindString(8, value.getConnectivity());
        stmt.bindString(9, value.getDirection());
        stmt.bindLong(10, value.getProtocol());
        stmt.bindLong(11, value.getTotalLength());
        stmt.bindLong(12, value.getTotalPayload());
        stmt.bindLong(13, value.getMaxLength());
        stmt.bindLong(14, value.getMinLength());
        stmt.bindLong(15, value.getTotalPackets());
        // The flag counters are bound even for this table, at the same positions 16 to 21 as for
        // TCP.
        stmt.bindLong(16, value.getTotalSYN());
        stmt.bindLong(17, value.getTotalACK());
        stmt.bindLong(18, value.getTotalFIN());
        stmt.bindLong(19, value.getTotalRST());
        stmt.bindLong(20, value.getTotalURG());
        stmt.bindLong(21, value.getTotalPSH());
        stmt.bindString(22, value.getStartTime());
        if (value.getEndTime() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getEndTime());
        }
        stmt.bindString(24, value.getType());
        // id fills the nullif slot at position 25.
        stmt.bindLong(25, value.getId());
      }
    };
    // None of the three DELETE statements has a WHERE clause, so running one removes every row of
    // its table. On an already empty table it simply deletes nothing.
    this.__preparedStmtOfDeleteTcpFlows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Flows_tcp";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUdpFlows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Flows_udp";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOtherFlows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Flows_other";
        return _query;
      }
    };
  }

  /**
   * Writes one TCP flow and suspends the caller until it is done. The true argument tells
   * CoroutinesRoom that the callable runs as a transaction, and the callable returns Unit on
   * success.
   */
  @Override
  public Object insertTcpFlow(final TcpFlow tcpFlow,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction opens before the insert, so setTransactionSuccessful can mark it for
        // commit. If insert throws, that mark is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTcpFlow.insert(tcpFlow);
          // Reached only when insert returned normally. This is the one place that decides between
          // commit and rollback.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure alike, so the transaction is always closed. An
          // exception from insert still propagates out of call to the caller.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Same transaction pattern as insertTcpFlow, using the 19-column UDP adapter.
   */
  @Override
  public Object insertUdpFlow(final UdpFlow udpFlow,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insertion fails, setTransactionSuccessful below is skipped and endTransaction
        // discards the partial work.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUdpFlow.insert(udpFlow);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Same transaction pattern as insertTcpFlow, writing to Flows_other.
   */
  @Override
  public Object insertOtherFlow(final OtherFlow otherFlow,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insertion fails, the success mark is never set and the finally block ends the
        // transaction without committing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOtherFlow.insert(otherFlow);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Empties Flows_tcp in one statement. The row count returned by executeUpdateDelete is
   * discarded, so callers only learn whether the call succeeded.
   */
  @Override
  public Object deleteTcpFlows(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally,
        // after endTransaction. That way it goes back to its owner even when the delete or the
        // commit fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTcpFlows.acquire();
        try {
          __db.beginTransaction();
          try {
            // Deletes all rows. The mark just below is reached only if this returns without
            // throwing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release must follow every acquire. Leaving it out would keep the shared statement
          // taken by this call.
          __preparedStmtOfDeleteTcpFlows.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Same structure as deleteTcpFlows, emptying Flows_udp.
   */
  @Override
  public Object deleteUdpFlows(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire and release are paired across the nested try blocks, in the same order as in
        // deleteTcpFlows.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUdpFlows.acquire();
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
          __preparedStmtOfDeleteUdpFlows.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Same structure as deleteTcpFlows, emptying Flows_other.
   */
  @Override
  public Object deleteOtherFlows(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire and release are paired the same way as in the other two delete methods.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOtherFlows.acquire();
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
          __preparedStmtOfDeleteOtherFlows.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns one page of TCP flows. The query arguments are bound before CoroutinesRoom.execute is
   * called, and the cursor is read inside the callable. The false argument marks this as a read
   * that does not run as a transaction.
   */
  @Override
  public Object getTcpFlows(final int offset, final int limit,
      final Continuation<? super List<TcpFlow>> continuation) {
    // SQLite reads LIMIT a,b as offset a and count b. Example: offset 20 and limit 10 skip 20 rows
    // and return up to 10, the 21st to 30th in SQLite's scan order, since the query has no ORDER
    // BY. An offset past the last row gives an empty list.
    final String _sql = "SELECT * FROM Flows_tcp LIMIT ?,?";
    // Pooled query object with room for two arguments. It is released in the finally block after
    // the cursor closes, and must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Argument 1 is the offset and argument 2 the limit, matching the LIMIT ?,? order. Swapping
    // them would swap the start of the page and its size.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // This signal is handed to CoroutinesRoom.execute along with the callable. The query call
    // inside passes null as its own signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TcpFlow>>() {
      @Override
      public List<TcpFlow> call() throws Exception {
        // Runs the bound SELECT. The false argument is the flag for copying the cursor, so it is
        // not copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per call, not once per row. A missing column
          // makes getColumnIndexOrThrow throw before any row is read, so a schema change must keep
          // these names.
          final int _cursorIndexOfSrcIP = CursorUtil.getColumnIndexOrThrow(_cursor, "srcIP");
          final int _cursorIndexOfDstIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dstIP");
          final int _cursorIndexOfSrcPort = CursorUtil.getColumnIndexOrThrow(_cursor, "srcPort");
          final int _cursorIndexOfDstPort = CursorUtil.getColumnIndexOrThrow(_cursor, "dstPort");
          final int _cursorIndexOfDstDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dstDom");
          final int _cursorIndexOfSrcDom = CursorUtil.getColumnIndexOrThrow(_cursor, "srcDom");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
          final int _cursorIndexOfConnectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "connectivity");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLength");
          final int _cursorIndexOfTotalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPayload");
          final int _cursorIndexOfMaxLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLength");
          final int _cursorIndexOfMinLength = CursorUtil.getColumnIndexOrThrow(_cursor, "minLength");
          final int _cursorIndexOfTotalPackets = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPackets");
          final int _cursorIndexOfTotalSYN = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSYN");
          final int _cursorIndexOfTotalACK = CursorUtil.getColumnIndexOrThrow(_cursor, "totalACK");
          final int _cursorIndexOfTotalFIN = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFIN");
          final int _cursorIndexOfTotalRST = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRST");
          final int _cursorIndexOfTotalURG = CursorUtil.getColumnIndexOrThrow(_cursor, "totalURG");
          final int _cursorIndexOfTotalPSH = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPSH");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Sized up front from the row count of the page. An empty result still returns an empty
          // list, not null.
          final List<TcpFlow> _result = new ArrayList<TcpFlow>(_cursor.getCount());
          // Each pass builds one entity from the current row, so the list keeps the cursor's row
          // order.
          while(_cursor.moveToNext()) {
            final String _tmpSrcIP;
            _tmpSrcIP = _cursor.getString(_cursorIndexOfSrcIP);
            final String _tmpDstIP;
            _tmpDstIP = _cursor.getString(_cursorIndexOfDstIP);
            final int _tmpSrcPort;
            _tmpSrcPort = _cursor.getInt(_cursorIndexOfSrcPort);
            final int _tmpDstPort;
            _tmpDstPort = _cursor.getInt(_cursorIndexOfDstPort);
            final String _tmpDstDom;
            // Nullable text columns are checked with isNull first, so a stored NULL becomes a Java
            // null without calling getString on it.
            if (_cursor.isNull(_cursorIndexOfDstDom)) {
              _tmpDstDom = null;
            } else {
              _tmpDstDom = _cursor.getString(_cursorIndexOfDstDom);
            }
            final String _tmpSrcDom;
            if (_cursor.isNull(_cursorIndexOfSrcDom)) {
              _tmpSrcDom = null;
            } else {
              _tmpSrcDom = _cursor.getString(_cursorIndexOfSrcDom);
            }
            final String _tmpAppName;
            if (_cursor.isNull(_cursorIndexOfAppName)) {
              _tmpAppName = null;
            } else {
              _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
            }
            final String _tmpConnectivity;
            _tmpConnectivity = _cursor.getString(_cursorIndexOfConnectivity);
            final String _tmpDirection;
            _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            final int _tmpProtocol;
            // Protocol and all counters are read back with getInt as int values, while the adapter
            // writes them with bindLong.
            _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol);
            final int _tmpTotalLength;
            _tmpTotalLength = _cursor.getInt(_cursorIndexOfTotalLength);
            final int _tmpTotalPayload;
            _tmpTotalPayload = _cursor.getInt(_cursorIndexOfTotalPayload);
            final int _tmpMaxLength;
            _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
            final int _tmpMinLength;
            _tmpMinLength = _cursor.getInt(_cursorIndexOfMinLength);
            final int _tmpTotalPackets;
            _tmpTotalPackets = _cursor.getInt(_cursorIndexOfTotalPackets);
            final int _tmpTotalSYN;
            _tmpTotalSYN = _cursor.getInt(_cursorIndexOfTotalSYN);
            final int _tmpTotalACK;
            _tmpTotalACK = _cursor.getInt(_cursorIndexOfTotalACK);
            final int _tmpTotalFIN;
            _tmpTotalFIN = _cursor.getInt(_cursorIndexOfTotalFIN);
            final int _tmpTotalRST;
            _tmpTotalRST = _cursor.getInt(_cursorIndexOfTotalRST);
            final int _tmpTotalURG;
            _tmpTotalURG = _cursor.getInt(_cursorIndexOfTotalURG);
            final int _tmpTotalPSH;
            _tmpTotalPSH = _cursor.getInt(_cursorIndexOfTotalPSH);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // The constructor takes the 24 non-id columns in table order. id is not a constructor
            // argument, so it is set separately just below.
            final TcpFlow _item = new TcpFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpTotalSYN,_tmpTotalACK,_tmpTotalFIN,_tmpTotalRST,_tmpTotalURG,_tmpTotalPSH,_tmpStartTime,_tmpEndTime,_tmpType);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            // Copies the stored key onto the entity. Passing the entity back to insertTcpFlow then
            // carries this id into the nullif slot rather than 0.
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first and then the pooled statement is released. Both happen even
          // if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Same paging, binding and mapping as getTcpFlows, applied to Flows_udp with 19 columns and no
   * flag counters.
   */
  @Override
  public Object getUdpFlows(final int offset, final int limit,
      final Continuation<? super List<UdpFlow>> continuation) {
    // Same LIMIT offset,count form. For example, offset 0 and limit 50 return at most the first 50
    // UDP rows.
    final String _sql = "SELECT * FROM Flows_udp LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // Handed to CoroutinesRoom.execute, as in getTcpFlows.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UdpFlow>>() {
      @Override
      public List<UdpFlow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column makes these lookups throw before any row is read.
          final int _cursorIndexOfSrcIP = CursorUtil.getColumnIndexOrThrow(_cursor, "srcIP");
          final int _cursorIndexOfDstIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dstIP");
          final int _cursorIndexOfSrcPort = CursorUtil.getColumnIndexOrThrow(_cursor, "srcPort");
          final int _cursorIndexOfDstPort = CursorUtil.getColumnIndexOrThrow(_cursor, "dstPort");
          final int _cursorIndexOfDstDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dstDom");
          final int _cursorIndexOfSrcDom = CursorUtil.getColumnIndexOrThrow(_cursor, "srcDom");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
          final int _cursorIndexOfConnectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "connectivity");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLength");
          final int _cursorIndexOfTotalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPayload");
          final int _cursorIndexOfMaxLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLength");
          final int _cursorIndexOfMinLength = CursorUtil.getColumnIndexOrThrow(_cursor, "minLength");
          final int _cursorIndexOfTotalPackets = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPackets");
          // UDP rows have no flag columns, so startTime comes directly after totalPackets.
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // An empty page yields an empty list.
          final List<UdpFlow> _result = new ArrayList<UdpFlow>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpSrcIP;
            _tmpSrcIP = _cursor.getString(_cursorIndexOfSrcIP);
            final String _tmpDstIP;
            _tmpDstIP = _cursor.getString(_cursorIndexOfDstIP);
            final int _tmpSrcPort;
            _tmpSrcPort = _cursor.getInt(_cursorIndexOfSrcPort);
            final int _tmpDstPort;
            _tmpDstPort = _cursor.getInt(_cursorIndexOfDstPort);
            final String _tmpDstDom;
            if (_cursor.isNull(_cursorIndexOfDstDom)) {
              _tmpDstDom = null;
            } else {
              _tmpDstDom = _cursor.getString(_cursorIndexOfDstDom);
            }
            final String _tmpSrcDom;
            if (_cursor.isNull(_cursorIndexOfSrcDom)) {
              _tmpSrcDom = null;
            } else {
              _tmpSrcDom = _cursor.getString(_cursorIndexOfSrcDom);
            }
            final String _tmpAppName;
            if (_cursor.isNull(_cursorIndexOfAppName)) {
              _tmpAppName = null;
            } else {
              _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
            }
            final String _tmpConnectivity;
            _tmpConnectivity = _cursor.getString(_cursorIndexOfConnectivity);
            final String _tmpDirection;
            _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            final int _tmpProtocol;
            _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol);
            final int _tmpTotalLength;
            _tmpTotalLength = _cursor.getInt(_cursorIndexOfTotalLength);
            final int _tmpTotalPayload;
            _tmpTotalPayload = _cursor.getInt(_cursorIndexOfTotalPayload);
            final int _tmpMaxLength;
            _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
            final int _tmpMinLength;
            _tmpMinLength = _cursor.getInt(_cursorIndexOfMinLength);
            final int _tmpTotalPackets;
            _tmpTotalPackets = _cursor.getInt(_cursorIndexOfTotalPackets);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // UdpFlow takes 18 values, and its id is set afterwards, as for TCP.
            final UdpFlow _item = new UdpFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpStartTime,_tmpEndTime,_tmpType);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the pooled query are both freed whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Same paging, binding and mapping as getTcpFlows, applied to Flows_other with the full 25
   * columns including the flag counters.
   */
  @Override
  public Object getOtherFlows(final int offset, final int limit,
      final Continuation<? super List<OtherFlow>> continuation) {
    // Same LIMIT offset,count form, with offset bound first and limit second.
    final String _sql = "SELECT * FROM Flows_other LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // Handed to CoroutinesRoom.execute, as in getTcpFlows.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OtherFlow>>() {
      @Override
      public List<OtherFlow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Uses the same column set and lookup order as the TCP read.
          final int _cursorIndexOfSrcIP = CursorUtil.getColumnIndexOrThrow(_cursor, "srcIP");
          final int _cursorIndexOfDstIP = CursorUtil.getColumnIndexOrThrow(_cursor, "dstIP");
          final int _cursorIndexOfSrcPort = CursorUtil.getColumnIndexOrThrow(_cursor, "srcPort");
          final int _cursorIndexOfDstPort = CursorUtil.getColumnIndexOrThrow(_cursor, "dstPort");
          final int _cursorIndexOfDstDom = CursorUtil.getColumnIndexOrThrow(_cursor, "dstDom");
          final int _cursorIndexOfSrcDom = CursorUtil.getColumnIndexOrThrow(_cursor, "srcDom");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
          final int _cursorIndexOfConnectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "connectivity");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
          final int _cursorIndexOfTotalLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLength");
          final int _cursorIndexOfTotalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPayload");
          final int _cursorIndexOfMaxLength = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLength");
          final int _cursorIndexOfMinLength = CursorUtil.getColumnIndexOrThrow(_cursor, "minLength");
          final int _cursorIndexOfTotalPackets = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPackets");
          final int _cursorIndexOfTotalSYN = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSYN");
          final int _cursorIndexOfTotalACK = CursorUtil.getColumnIndexOrThrow(_cursor, "totalACK");
          final int _cursorIndexOfTotalFIN = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFIN");
          final int _cursorIndexOfTotalRST = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRST");
          final int _cursorIndexOfTotalURG = CursorUtil.getColumnIndexOrThrow(_cursor, "totalURG");
          final int _cursorIndexOfTotalPSH = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPSH");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // An empty page yields an empty list.
          final List<OtherFlow> _result = new ArrayList<OtherFlow>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpSrcIP;
            _tmpSrcIP = _cursor.getString(_cursorIndexOfSrcIP);
            final String _tmpDstIP;
            _tmpDstIP = _cursor.getString(_cursorIndexOfDstIP);
            final int _tmpSrcPort;
            _tmpSrcPort = _cursor.getInt(_cursorIndexOfSrcPort);
            final int _tmpDstPort;
            _tmpDstPort = _cursor.getInt(_cursorIndexOfDstPort);
            final String _tmpDstDom;
            if (_cursor.isNull(_cursorIndexOfDstDom)) {
              _tmpDstDom = null;
            } else {
              _tmpDstDom = _cursor.getString(_cursorIndexOfDstDom);
            }
            final String _tmpSrcDom;
            if (_cursor.isNull(_cursorIndexOfSrcDom)) {
              _tmpSrcDom = null;
            } else {
              _tmpSrcDom = _cursor.getString(_cursorIndexOfSrcDom);
            }
            final String _tmpAppName;
            if (_cursor.isNull(_cursorIndexOfAppName)) {
              _tmpAppName = null;
            } else {
              _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
            }
            final String _tmpConnectivity;
            _tmpConnectivity = _cursor.getString(_cursorIndexOfConnectivity);
            final String _tmpDirection;
            _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            final int _tmpProtocol;
            _tmpProtocol = _cursor.getInt(_cursorIndexOfProtocol);
            final int _tmpTotalLength;
            _tmpTotalLength = _cursor.getInt(_cursorIndexOfTotalLength);
            final int _tmpTotalPayload;
            _tmpTotalPayload = _cursor.getInt(_cursorIndexOfTotalPayload);
            final int _tmpMaxLength;
            _tmpMaxLength = _cursor.getInt(_cursorIndexOfMaxLength);
            final int _tmpMinLength;
            _tmpMinLength = _cursor.getInt(_cursorIndexOfMinLength);
            final int _tmpTotalPackets;
            _tmpTotalPackets = _cursor.getInt(_cursorIndexOfTotalPackets);
            final int _tmpTotalSYN;
            _tmpTotalSYN = _cursor.getInt(_cursorIndexOfTotalSYN);
            final int _tmpTotalACK;
            _tmpTotalACK = _cursor.getInt(_cursorIndexOfTotalACK);
            final int _tmpTotalFIN;
            _tmpTotalFIN = _cursor.getInt(_cursorIndexOfTotalFIN);
            final int _tmpTotalRST;
            _tmpTotalRST = _cursor.getInt(_cursorIndexOfTotalRST);
            final int _tmpTotalURG;
            _tmpTotalURG = _cursor.getInt(_cursorIndexOfTotalURG);
            final int _tmpTotalPSH;
            _tmpTotalPSH = _cursor.getInt(_cursorIndexOfTotalPSH);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // OtherFlow takes the same 24 constructor values as TcpFlow, and its id is set
            // separately.
            final OtherFlow _item = new OtherFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpTotalSYN,_tmpTotalACK,_tmpTotalFIN,_tmpTotalRST,_tmpTotalURG,_tmpTotalPSH,_tmpStartTime,_tmpEndTime,_tmpType);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the pooled query are both freed whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Reports the type converter classes this DAO depends on. The list is empty because every column
   * is bound and read as a plain string or integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
