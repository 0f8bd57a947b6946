/*
 * Implements the roadblock DAO with plain SQL against the `roadblock` table and its columns `id`,
 * `workflow_status` and `json`. Writes use adapters or a shared statement built once in the
 * constructor. Each write runs in its own transaction, which commits only when no exception is
 * thrown. Reads borrow a pooled query, map each cursor row into a new RoadblockEntity, and release
 * the cursor and the query in finally blocks. Each DAO method first checks that it is not called
 * from inside a suspending transaction.
 */
package at.torvaria.infra.dao.model.roadblock;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoadblockDao_RoomDao_Impl implements RoadblockDao.RoomDao {
  // Database that owns the connection and the transactions; every adapter and shared statement
  // below is tied to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RoadblockEntity> __insertionAdapterOfRoadblockEntity;

  private final EntityDeletionOrUpdateAdapter<RoadblockEntity> __updateAdapterOfRoadblockEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRoadblocks;

  public RoadblockDao_RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoadblockEntity = new EntityInsertionAdapter<RoadblockEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id is still 0 is inserted without
        // an explicit key; for an integer primary key SQLite then picks the next rowid. OR ABORT
        // makes a conflicting row throw instead of replacing it.
        return "INSERT OR ABORT INTO `roadblock` (`id`,`workflow_status`,`json`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoadblockEntity value) {
        // Parameter indexes are 1-based and follow the column list of the query: id,
        // workflow_status, json.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWorkflowStatus());
        // json may be null, so it is bound with bindNull instead of bindString.
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
      }
    };
    this.__updateAdapterOfRoadblockEntity = new EntityDeletionOrUpdateAdapter<RoadblockEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so an update can only rewrite the row whose id equals
        // the entity's own id, and SET id = ? leaves that id as it was.
        return "UPDATE OR ABORT `roadblock` SET `id` = ?,`workflow_status` = ?,`json` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoadblockEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWorkflowStatus());
        if (value.getJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJson());
        }
        // The fourth parameter is the WHERE id, bound from the same getter as the first.
        stmt.bindLong(4, value.getId());
      }
    };
    // Shared delete-all statement, reused across calls; acquire and release must always come in
    // pairs so the next caller can reuse it.
    this.__preparedStmtOfDeleteAllRoadblocks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM roadblock";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAll(final RoadblockEntity... users) {
    __db.assertNotSuspendingTransaction();
    // The whole batch runs in one transaction: if any insert aborts, endTransaction runs without
    // setTransactionSuccessful and every row of the batch is rolled back.
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in argument order.
      final List<Long> _result = __insertionAdapterOfRoadblockEntity.insertAndReturnIdsList(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final RoadblockEntity... users) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity and adds up the changed-row counts, so an
      // entity whose id matches no row adds 0; for example, three entities of which one is missing
      // give 2.
      _total += __updateAdapterOfRoadblockEntity.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRoadblocks() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction, in
    // the finally block, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRoadblocks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRoadblocks.release(_stmt);
    }
  }

  @Override
  public List<RoadblockEntity> getAll() {
    // Reads every row with no filter; an empty table gives an empty list, not null.
    final String _sql = "SELECT * FROM roadblock";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name because SELECT * fixes no order; a missing column throws
      // here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_status");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final List<RoadblockEntity> _result = new ArrayList<RoadblockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoadblockEntity _item;
        final int _tmpId;
        // id is read with getInt, so the entity holds it as an int, although insert and update
        // bind it with bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWorkflowStatus;
        _tmpWorkflowStatus = _cursor.getInt(_cursorIndexOfWorkflowStatus);
        final String _tmpJson;
        // An SQL NULL in json becomes a null field on the entity.
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _item = new RoadblockEntity(_tmpId,_tmpWorkflowStatus,_tmpJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query is returned to Room's pool even if mapping a row
      // throws.
      _statement.release();
    }
  }

  @Override
  public List<RoadblockEntity> findAllWithWorkflowStatus(final int status) {
    final String _sql = "SELECT * FROM roadblock WHERE workflow_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // status is the only parameter; for example, status 2 runs WHERE workflow_status = 2.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_status");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final List<RoadblockEntity> _result = new ArrayList<RoadblockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoadblockEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWorkflowStatus;
        _tmpWorkflowStatus = _cursor.getInt(_cursorIndexOfWorkflowStatus);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _item = new RoadblockEntity(_tmpId,_tmpWorkflowStatus,_tmpJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RoadblockEntity> findByIds(final List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM roadblock WHERE id IN (");
    // The IN list gets one placeholder per element; for example, ids [3, 7] build IN (?,?), with 3
    // bound at index 1 and 7 at index 2.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds NULL, which equals no id, so it matches nothing; duplicate ids still
      // return each row once.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflow_status");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final List<RoadblockEntity> _result = new ArrayList<RoadblockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoadblockEntity _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpWorkflowStatus;
        _tmpWorkflowStatus = _cursor.getInt(_cursorIndexOfWorkflowStatus);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        _item_1 = new RoadblockEntity(_tmpId,_tmpWorkflowStatus,_tmpJson);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM roadblock WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled anew on every call, because the number of placeholders depends on ids.size() and so
    // the statement cannot be shared like the delete-all one.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Parameters are bound before the transaction starts; only the execution runs inside it and is
    // committed when nothing throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reports that no type converters are needed: every column maps directly to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
