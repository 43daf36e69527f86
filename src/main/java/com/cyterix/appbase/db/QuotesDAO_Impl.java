/*
 * Implements QuotesDAO by running each query through Room's runtime helpers. Reads go through
 * queryList or queryFirst, which open a cursor, turn each row into a QuoteDBObject with the entity
 * converter, and close the cursor and release the pooled query in finally, even when mapping
 * throws. Writes run inside their own transaction, so a failed write rolls back and leaves nothing
 * half done. The constructor builds the insertion adapter and the two shared update statements
 * once, and the methods below depend on them. Every method first asserts that it is not inside a
 * suspending transaction.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Boolean;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuotesDAO_Impl implements QuotesDAO {
  private final RoomDatabase __db;

  // INSERT OR REPLACE deletes a row that conflicts and inserts the new one, so every column takes
  // the new object's value, is_fav included. That is why QuotesRepository reads the old is_fav
  // before it re-inserts a quote.
  private final EntityInsertionAdapter<QuoteDBObject> __insertionAdapterOfQuoteDBObject;

  // Each of these statements is compiled once and shared between calls. updateFlag acquires it
  // before binding and releases it after running, so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfSetFav;

  private final SharedSQLiteStatement __preparedStmtOfSetIsReady;

  public QuotesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuoteDBObject = new EntityInsertionAdapter<QuoteDBObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_quotes` (`q_id`,`content`,`theme_color`,`is_ready`,`views`,`owner_id`,`is_fav`,`hidden`,`notification_type`,`tags`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuoteDBObject value) {
        // q_id is bound with no null check, unlike the other text columns, so getQid must return a
        // value. Binding a null string here throws.
        stmt.bindString(1, value.getQid());
        bindString(stmt, 2, value.getJsonContent());
        bindString(stmt, 3, value.getThemeColor());
        bindBoolean(stmt, 4, value.isReady());
        // A null view count stays SQL NULL rather than 0. In the list queries' ascending ORDER BY
        // views, SQLite sorts NULL before 0, so such a quote comes ahead of one with 0 views.
        if (value.getViews() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getViews());
        }
        bindString(stmt, 6, value.getOwnerID());
        bindBoolean(stmt, 7, value.isFav());
        bindBoolean(stmt, 8, value.isHidden());
        bindString(stmt, 9, value.getNotificationType());
        bindString(stmt, 10, value.getTags());
      }

      // Turns a Java null into SQL NULL, because the statement's bindString does not accept null.
      private void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
          stmt.bindNull(index);
        } else {
          stmt.bindString(index, value);
        }
      }

      // Stores true as 1 and false as 0, and keeps null as NULL. The hidden and is_ready filters
      // read NULL as 0 through IFNULL, but the is_fav = 1 filter leaves it out.
      private void bindBoolean(SupportSQLiteStatement stmt, int index, Boolean value) {
        if (value == null) {
          stmt.bindNull(index);
        } else {
          stmt.bindLong(index, value ? 1 : 0);
        }
      }
    };
    this.__preparedStmtOfSetFav = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_quotes SET is_fav = ? WHERE q_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetIsReady = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_quotes SET is_ready = ? WHERE q_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuoteDBObject quote) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is never reached, so endTransaction in
    // finally rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuoteDBObject.insert(quote);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setFav(final boolean isFav, final String quoteID) {
    updateFlag(__preparedStmtOfSetFav, isFav, quoteID);
  }

  @Override
  public void setIsReady(final boolean isReady, final String quoteID) {
    updateFlag(__preparedStmtOfSetIsReady, isReady, quoteID);
  }

  // Serves both setFav and setIsReady, since both statements have the form "SET flag = ? WHERE
  // q_id = ?": the flag (1 or 0) goes to index 1 and the id to index 2. An id with no row updates
  // nothing and raises no error.
  private void updateFlag(final SharedSQLiteStatement statement, final boolean flag, final String quoteID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    _stmt.bindLong(1, flag ? 1 : 0);
    _stmt.bindString(2, quoteID);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction, even when the update fails, so the shared statement is always
      // handed back.
      statement.release(_stmt);
    }
  }

  // The SQL text depends on how many ids there are, so it is compiled on every call rather than
  // shared. Three ids give "IN (?,?,?)". An id listed twice still matches its row once, so that
  // row gains 1, not 2.
  @Override
  public void updateViewsCount(final List<String> quoteIDs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // IFNULL lets a missing count start from zero: NULL becomes 1, and 4 becomes 5.
    _stringBuilder.append("UPDATE tb_quotes SET views = IFNULL(views, 0) + 1 WHERE q_id IN (");
    final int _inputSize = quoteIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : quoteIDs) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Fetches one page: with limit 20 and offset 40 it returns rows 41 to 60 of the order "fewest
  // views first, then insertion order". The order changes whenever view counts are updated, so
  // pages fetched apart can overlap or skip rows.
  @Override
  public List<QuoteDBObject> getQuotes(final int limit, final int offset) {
    final String _sql = "SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 ORDER BY views, rowid LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    return queryList(_statement);
  }

  // tagLike is used as the whole LIKE pattern, so the caller supplies the wildcards. tags is a
  // single text column, so "%art%" also matches a tags value containing "party". LIKE in SQLite
  // ignores ASCII case.
  @Override
  public List<QuoteDBObject> getQuotes(final int limit, final int offset, final String tagLike) {
    final String _sql = "SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 AND tags LIKE ? ORDER BY views, rowid LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, tagLike);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return queryList(_statement);
  }

  // There is no hidden filter here, so hidden quotes the user marked as favourite are listed too.
  // They appear in insertion order.
  @Override
  public List<QuoteDBObject> getFavourites() {
    final String _sql = "SELECT * FROM tb_quotes WHERE is_fav = 1 ORDER BY rowid";
    return queryList(RoomSQLiteQuery.acquire(_sql, 0));
  }

  // Unlike the list queries, this does not filter out hidden quotes, so hidden quotes are
  // prefetched as well.
  @Override
  public List<QuoteDBObject> getNotReadyItems(final int limit) {
    final String _sql = "SELECT * FROM tb_quotes WHERE IFNULL(is_ready, 0) = 0 ORDER BY views, rowid LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    return queryList(_statement);
  }

  @Override
  public QuoteDBObject getQuoteForId(final String quoteID) {
    final String _sql = "SELECT * FROM tb_quotes WHERE q_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, quoteID);
    return queryFirst(_statement);
  }

  // "notification_type IS NULL" is 0 for quotes that have a type and 1 for those that don't, so
  // typed quotes sort first. Among those, the fewest views win, and RANDOM() breaks ties. The
  // result is null when every quote is hidden or the table is empty.
  @Override
  public QuoteDBObject getNotificationData() {
    final String _sql = "SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 ORDER BY notification_type IS NULL, views, RANDOM() LIMIT 1";
    return queryFirst(RoomSQLiteQuery.acquire(_sql, 0));
  }

  // Reads only the content column. The result is null both when the id has no row and when its
  // content is NULL.
  @Override
  public String getQuoteContentForId(final String quoteID) {
    final String _sql = "SELECT content FROM tb_quotes WHERE q_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, quoteID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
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
  public List<String> getAllQuoteIDs() {
    final String _sql = "SELECT q_id FROM tb_quotes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front. A table with no rows gives an empty list, not null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Shared by the four list queries. After release, the pooled RoomSQLiteQuery goes back to Room,
  // so callers must not touch the statement again.
  private List<QuoteDBObject> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<QuoteDBObject> _result = new ArrayList<QuoteDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comCyterixAppbaseDbQuoteDBObject(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads at most one row and returns null when the cursor is empty.
  private QuoteDBObject queryFirst(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final QuoteDBObject _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comCyterixAppbaseDbQuoteDBObject(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Columns are found by name, so the SELECT * must return all ten of them, or
  // getColumnIndexOrThrow throws. views is checked with isNull first, because getInt would turn
  // NULL into 0.
  private QuoteDBObject __entityCursorConverter_comCyterixAppbaseDbQuoteDBObject(Cursor cursor) {
    final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(cursor, "views");
    final Integer _tmpViews = cursor.isNull(_cursorIndexOfViews) ? null : cursor.getInt(_cursorIndexOfViews);
    return new QuoteDBObject(
        getString(cursor, "q_id"),
        getString(cursor, "content"),
        getString(cursor, "theme_color"),
        getBoolean(cursor, "is_ready"),
        _tmpViews,
        getString(cursor, "owner_id"),
        getBoolean(cursor, "is_fav"),
        getBoolean(cursor, "hidden"),
        getString(cursor, "notification_type"),
        getString(cursor, "tags"));
  }

  private static String getString(Cursor cursor, String column) {
    return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column));
  }

  // Any non-zero integer reads as true. NULL is kept as null instead of false, so callers such as
  // QuotesRepository's "isFav ?: false" choose their own default.
  private static Boolean getBoolean(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getInt(_index) != 0;
  }
}
