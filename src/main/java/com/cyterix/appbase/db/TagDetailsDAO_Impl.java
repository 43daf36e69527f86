/*
 * Implements TagDetailsDAO with a single query on tb_tag_details keyed by tag and language. It
 * returns the first matching row mapped by column name, or null when there is none. The cursor is
 * closed and the pooled query released in finally.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDetailsDAO_Impl implements TagDetailsDAO {
  private final RoomDatabase __db;

  public TagDetailsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public QuoteTagDetailsDBObject getTagDetails(final String tag, final String language) {
    final String _sql = "SELECT * FROM tb_tag_details WHERE tag = ? AND language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, tag);
    _statement.bindString(2, language);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final QuoteTagDetailsDBObject _result;
      // Only the first row is mapped. A missing column makes getColumnIndexOrThrow throw rather
      // than give null.
      if(_cursor.moveToFirst()) {
        _result = new QuoteTagDetailsDBObject(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tag")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "description")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tag_label")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "language")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
