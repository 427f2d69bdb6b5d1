/*
 * Stores, clears and pages through network flow records kept in three tables, Flows_tcp, Flows_udp
 * and Flows_other, on a Room database. The constructor builds one insertion adapter and one shared
 * DELETE statement per table, and every later call reuses them through the final fields. Each
 * public method wraps its work in a Callable and hands it to CoroutinesRoom.execute, which runs it
 * and delivers the result through the Continuation. Inserts and deletes run inside a transaction
 * on __db. Reads bind an offset and a limit into a pooled query, walk the cursor by column name,
 * rebuild the entity objects and then set their id.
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
 * Implements FlowsDao with one insert, one delete-all and one paged read for each of the three
 * flow tables. Apart from the database reference, its only state is the adapters and statement
 * holders created once in the constructor.
 */
public final class FlowsDao_NIO_2_Impl implements FlowsDao {
  /**
   * Database that every adapter, shared statement, transaction and cursor in this class goes
   * through. The constructor passes this same instance to each adapter and statement holder, so
   * they all compile their SQL against it.
   */
  private final RoomDatabase __db;

  /**
   * Supplies the INSERT SQL for Flows_tcp and binds a TcpFlow into it. insertTcpFlow calls insert
   * on it inside a transaction.
   */
  private final EntityInsertionAdapter<TcpFlow> __insertionAdapterOfTcpFlow;

  /**
   * Same role as the TCP adapter, but for Flows_udp. Its column list and bind order are shorter,
   * so it is kept separate rather than shared.
   */
  private final EntityInsertionAdapter<UdpFlow> __insertionAdapterOfUdpFlow;

  /**
   * Insertion adapter for Flows_other. It uses the same 25 columns and the same bind positions as
   * the TCP adapter, but takes an OtherFlow.
   */
  private final EntityInsertionAdapter<OtherFlow> __insertionAdapterOfOtherFlow;

  /**
   * Holder for the statement that empties Flows_tcp. deleteTcpFlows acquires a compiled statement
   * from it and releases it afterwards, so the statement can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTcpFlows;

  /**
   * Holder for the statement that empties Flows_udp. It is used by deleteUdpFlows with the same
   * acquire and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUdpFlows;

  /**
   * Holder for the statement that empties Flows_other. It is used by deleteOtherFlows with the
   * same acquire and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOtherFlows;

  /**
   * Only wires the adapters and statement holders to the database. The SQL text comes from each
   * createQuery override when a statement is compiled, so building this object runs no SQL by
   * itself.
   */
  public FlowsDao_NIO_2_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTcpFlow = new EntityInsertionAdapter<TcpFlow>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder order here is the bind order below. There are 24 plain placeholders and a
        // 25th for id wrapped in nullif, so an id of 0 is written as NULL and any other id is
        // written as given. OR REPLACE makes a duplicate non-zero id replace the existing row.
        return "INSERT OR REPLACE INTO `Flows_tcp` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`totalSYN`,`totalACK`,`totalFIN`,`totalRST`,`totalURG`,`totalPSH`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final TcpFlow entity) {
        // srcIP, dstIP, connectivity, direction, startTime and type are bound straight from their
        // getters with no null branch. Only dstDom, srcDom, appName and endTime have an explicit
        // path that writes SQL NULL.
        statement.bindString(1, entity.getSrcIP());
        statement.bindString(2, entity.getDstIP());
        // Ports and all the counters are int getters widened to long for bindLong. For example, a
        // port of 443 is stored as the integer 443.
        statement.bindLong(3, entity.getSrcPort());
        statement.bindLong(4, entity.getDstPort());
        // A null dstDom is bound with bindNull, so the column holds SQL NULL rather than a string.
        // The read side checks isNull and turns that back into a Java null.
        if (entity.getDstDom() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDstDom());
        }
        if (entity.getSrcDom() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSrcDom());
        }
        if (entity.getAppName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAppName());
        }
        statement.bindString(8, entity.getConnectivity());
        statement.bindString(9, entity.getDirection());
        statement.bindLong(10, entity.getProtocol());
        statement.bindLong(11, entity.getTotalLength());
        statement.bindLong(12, entity.getTotalPayload());
        statement.bindLong(13, entity.getMaxLength());
        statement.bindLong(14, entity.getMinLength());
        statement.bindLong(15, entity.getTotalPackets());
        statement.bindLong(16, entity.getTotalSYN());
        statement.bindLong(17, entity.getTotalACK());
        statement.bindLong(18, entity.getTotalFIN());
        statement.bindLong(19, entity.getTotalRST());
        statement.bindLong(20, entity.getTotalURG());
        statement.bindLong(21, entity.getTotalPSH());
        statement.bindString(22, entity.getStartTime());
        if (entity.getEndTime() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getEndTime());
        }
        statement.bindString(24, entity.getType());
        // The id goes into the 25th placeholder, the one wrapped in nullif. It must stay last,
        // because the placeholders map to the column list by position.
        statement.bindLong(25, entity.getId());
      }
    };
    this.__insertionAdapterOfUdpFlow = new EntityInsertionAdapter<UdpFlow>(__db) {
      @Override
      protected String createQuery() {
        // The UDP statement has 19 placeholders. It uses the TCP column list without the six flag
        // counts totalSYN to totalPSH, so startTime, endTime, type and id move to positions 16 to
        // 19. The id is still wrapped in nullif, so an id of 0 is written as NULL, and OR REPLACE
        // lets a duplicate non-zero id overwrite the existing row.
        return "INSERT OR REPLACE INTO `Flows_udp` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final UdpFlow entity) {
        // Positions 1 to 15 match the TCP binding exactly. Only the positions after totalPackets
        // differ, because there are no flag counts.
        statement.bindString(1, entity.getSrcIP());
        statement.bindString(2, entity.getDstIP());
        statement.bindLong(3, entity.getSrcPort());
        statement.bindLong(4, entity.getDstPort());
        if (entity.getDstDom() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDstDom());
        }
        if (entity.getSrcDom() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSrcDom());
        }
        if (entity.getAppName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAppName());
        }
        statement.bindString(8, entity.getConnectivity());
        statement.bindString(9, entity.getDirection());
        statement.bindLong(10, entity.getProtocol());
        statement.bindLong(11, entity.getTotalLength());
        statement.bindLong(12, entity.getTotalPayload());
        statement.bindLong(13, entity.getMaxLength());
        statement.bindLong(14, entity.getMinLength());
        statement.bindLong(15, entity.getTotalPackets());
        // startTime is at 16 here, not 22, because UdpFlow has no flag-count columns between
        // totalPackets and startTime.
        statement.bindString(16, entity.getStartTime());
        // A null endTime becomes SQL NULL at position 17. The getUdpFlows read maps NULL back to a
        // Java null.
        if (entity.getEndTime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getEndTime());
        }
        statement.bindString(18, entity.getType());
        // The id sits at position 19, which is the nullif(?, 0) placeholder in this statement.
        statement.bindLong(19, entity.getId());
      }
    };
    this.__insertionAdapterOfOtherFlow = new EntityInsertionAdapter<OtherFlow>(__db) {
      @Override
      protected String createQuery() {
        // This statement has the same 25-column list, the same placeholder count and the same
        // nullif on id as the Flows_tcp statement; only the target table differs. Any column added
        // to one must also be added here, or the bind positions will no longer match.
        return "INSERT OR REPLACE INTO `Flows_other` (`srcIP`,`dstIP`,`srcPort`,`dstPort`,`dstDom`,`srcDom`,`appName`,`connectivity`,`direction`,`protocol`,`totalLength`,`totalPayload`,`maxLength`,`minLength`,`totalPackets`,`totalSYN`,`totalACK`,`totalFIN`,`totalRST`,`totalURG`,`totalPSH`,`startTime`,`endTime`,`type`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final OtherFlow entity) {
        // Bind positions mirror the TCP adapter one for one. Positions 16 to 21 carry the six flag
        // counts and 22 to 25 carry startTime, endTime, type and id.
        statement.bindString(1, entity.getSrcIP());
        statement.bindString(2, entity.getDstIP());
        statement.bindLong(3, entity.getSrcPort());
        statement.bindLong(4, entity.getDstPort());
        if (entity.getDstDom() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDstDom());
        }
        if (entity.getSrcDom() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSrcDom());
        }
        if (entity.getAppName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAppName());
        }
        statement.bindString(8, entity.getConnectivity());
        statement.bindString(9, entity.getDirection());
        statement.bindLong(10, entity.getProtocol());
        statement.bindLong(11, entity.getTotalLength());
        statement.bindLong(12, entity.getTotalPayload());
        statement.bindLong(13, entity.getMaxLength());
        statement.bindLong(14, entity.getMinLength());
        statement.bindLong(15, entity.getTotalPackets());
        statement.bindLong(16, entity.getTotalSYN());
        statement.bindLong(17, entity.getTotalACK());
        statement.bindLong(18, entity.getTotalFIN());
        statement.bindLong(19, entity.getTotalRST());
        statement.bindLong(20, entity.getTotalURG());
        statement.bindLong(21, entity.getTotalPSH());
        statement.bindString(22, entity.getStartTime());
        if (entity.getEndTime() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getEndTime());
        }
        statement.bindString(24, entity.getType());
        statement.bindLong(25, entity.getId());
      }
    };
    // DELETE with no WHERE clause removes every row of Flows_tcp. The same holds for the UDP and
    // other statements below.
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

  @Override
  public Object insertTcpFlow(final TcpFlow tcpFlow, final Continuation<? super Unit> $completion)
      {
    // The true argument asks for the Callable to run as a transactional write. The Callable still
    // opens its own transaction explicitly before inserting. The Unit result reaches the caller
    // through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful must come after the insert and before endTransaction. If the
        // insert throws, for example on a constraint failure, that call is skipped and endTransaction
        // rolls the write back.
        __db.beginTransaction();
        try {
          // Because the statement uses OR REPLACE, inserting two flows with the same non-zero id
          // leaves one row holding the second flow's values. Flows with id 0 get NULL for id
          // instead.
          __insertionAdapterOfTcpFlow.insert(tcpFlow);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertUdpFlow(final UdpFlow udpFlow, final Continuation<? super Unit> $completion)
      {
    // Runs the same transactional pattern as insertTcpFlow. setTransactionSuccessful is called
    // only after insert returns, so a thrown insert rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the UDP adapter, so a UdpFlow is bound into the 19-placeholder Flows_udp
          // statement.
          __insertionAdapterOfUdpFlow.insert(udpFlow);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOtherFlow(final OtherFlow otherFlow,
      final Continuation<? super Unit> $completion) {
    // Runs the same transactional pattern as insertTcpFlow, applied to Flows_other.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the OtherFlow adapter, whose binding matches the TCP layout of 25 positions.
          __insertionAdapterOfOtherFlow.insert(otherFlow);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteTcpFlows(final Continuation<? super Unit> $completion) {
    // Empties Flows_tcp as a single transactional write and completes with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released in the outer
        // finally. It therefore goes back to its holder even if beginTransaction, the delete or
        // endTransaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTcpFlows.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, but the count is not used;
            // callers only get Unit. On an already empty table, the delete removes nothing and
            // still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // endTransaction commits only if setTransactionSuccessful ran first; otherwise the
            // delete is rolled back.
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteTcpFlows.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteUdpFlows(final Continuation<? super Unit> $completion) {
    // Runs the same acquire, transaction and release nesting as deleteTcpFlows, targeting
    // Flows_udp.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the try, so a failure here skips both the transaction and the release.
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
    }, $completion);
  }

  @Override
  public Object deleteOtherFlows(final Continuation<? super Unit> $completion) {
    // Runs the same acquire, transaction and release nesting as deleteTcpFlows, targeting
    // Flows_other.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
    }, $completion);
  }

  /**
   * Returns one page of Flows_tcp rows as TcpFlow objects. An offset past the last row yields an
   * empty list.
   */
  @Override
  public Object getTcpFlows(final int offset, final int limit,
      final Continuation<? super List<TcpFlow>> $completion) {
    // In SQLite, LIMIT a,b takes the offset first and the row count second, so offset 20 and limit
    // 10 return up to ten rows after skipping twenty. There is no ORDER BY, so which rows form a
    // page follows SQLite's scan order. A negative limit means no upper bound in SQLite.
    final String _sql = "SELECT * FROM Flows_tcp LIMIT ?,?";
    // Takes a query object with two argument slots from Room's pool. It is released only in the
    // finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments are 1-based and must follow the placeholder order: offset goes to 1 and limit to
    // 2. Swapping them would turn the page size into the skip count.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // This signal is passed to execute, so cancelling the calling coroutine can cancel the running
    // read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument marks this as a read that runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TcpFlow>>() {
      @Override
      public List<TcpFlow> call() throws Exception {
        // Runs the bound query on __db. The cursor is closed and the query released in the finally
        // block, whether or not row mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before the loop, so the SELECT * column
          // order does not matter. getColumnIndexOrThrow throws if a column is missing, which
          // makes a schema mismatch fail before any row is read.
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
          // The list is sized from the cursor's row count. An empty result returns an empty list,
          // never null.
          final List<TcpFlow> _result = new ArrayList<TcpFlow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TcpFlow _item;
            final String _tmpSrcIP;
            // Non-nullable text columns are read without an isNull check. Only dstDom, srcDom,
            // appName and endTime are mapped to null when the stored value is NULL.
            _tmpSrcIP = _cursor.getString(_cursorIndexOfSrcIP);
            final String _tmpDstIP;
            _tmpDstIP = _cursor.getString(_cursorIndexOfDstIP);
            final int _tmpSrcPort;
            // Values written with bindLong are read back with getInt. Any stored value above the
            // int range would not survive this read unchanged.
            _tmpSrcPort = _cursor.getInt(_cursorIndexOfSrcPort);
            final int _tmpDstPort;
            _tmpDstPort = _cursor.getInt(_cursorIndexOfDstPort);
            final String _tmpDstDom;
            // isNull is checked first so a NULL column becomes a Java null, matching the bindNull
            // branch on insert.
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
            // The constructor takes 24 values in declaration order, and id is not among them.
            // Reordering the parameters of TcpFlow would silently swap values of the same type
            // here.
            _item = new TcpFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpTotalSYN,_tmpTotalACK,_tmpTotalFIN,_tmpTotalRST,_tmpTotalURG,_tmpTotalPSH,_tmpStartTime,_tmpEndTime,_tmpType);
            // The id is applied after construction because the constructor does not take it. A row
            // stored with a NULL id would read back as 0 through getInt.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, on both the success and the
          // exception paths.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns one page of Flows_udp rows as UdpFlow objects, using the same offset-then-count LIMIT
   * as getTcpFlows.
   */
  @Override
  public Object getUdpFlows(final int offset, final int limit,
      final Continuation<? super List<UdpFlow>> $completion) {
    // The UDP page query uses the same LIMIT offset,count form and also has no ORDER BY.
    final String _sql = "SELECT * FROM Flows_udp LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The bind order is offset first, then limit, matching the two placeholders.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UdpFlow>>() {
      @Override
      public List<UdpFlow> call() throws Exception {
        // Runs the query on __db. The matching close and release happen in the finally block
        // below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only 19 column indexes are resolved, because Flows_udp has no flag-count columns.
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
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized from the cursor count. An empty page gives an empty list.
          final List<UdpFlow> _result = new ArrayList<UdpFlow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UdpFlow _item;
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
            // startTime follows totalPackets directly, matching the UDP column order used on
            // insert.
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // UdpFlow takes 18 values in this order, without the flag counts; id is set separately
            // on the next line.
            _item = new UdpFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpStartTime,_tmpEndTime,_tmpType);
            // The id is set after construction from the id column, in the same way as for TCP
            // rows.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if building a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns one page of Flows_other rows as OtherFlow objects, with the same offset-then-count
   * semantics as the TCP read.
   */
  @Override
  public Object getOtherFlows(final int offset, final int limit,
      final Continuation<? super List<OtherFlow>> $completion) {
    // The page query has no ORDER BY; the offset and count apply to SQLite's scan order.
    final String _sql = "SELECT * FROM Flows_other LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Offset binds to slot 1 and limit to slot 2, matching LIMIT ?,?.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OtherFlow>>() {
      @Override
      public List<OtherFlow> call() throws Exception {
        // Runs the query on __db. The finally block closes the cursor and returns the query to the
        // pool.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 25 indexes are resolved, including the six flag counts, because Flows_other shares
          // the TCP column set.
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
          // The list is sized from the cursor count. An empty page gives an empty list.
          final List<OtherFlow> _result = new ArrayList<OtherFlow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OtherFlow _item;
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
            // OtherFlow is built from the same 24 values, in the same order, as TcpFlow; id is set
            // afterwards.
            _item = new OtherFlow(_tmpSrcIP,_tmpDstIP,_tmpSrcPort,_tmpDstPort,_tmpDstDom,_tmpSrcDom,_tmpAppName,_tmpConnectivity,_tmpDirection,_tmpProtocol,_tmpTotalLength,_tmpTotalPayload,_tmpMaxLength,_tmpMinLength,_tmpTotalPackets,_tmpTotalSYN,_tmpTotalACK,_tmpTotalFIN,_tmpTotalRST,_tmpTotalURG,_tmpTotalPSH,_tmpStartTime,_tmpEndTime,_tmpType);
            // The id comes from the id column via getInt, in the same way as the other two reads.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup order matches the other reads: close the cursor first, then release the pooled
          // query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because no field here needs a type converter. Every value is bound as a
   * string, a long or NULL, and read back as a string or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
