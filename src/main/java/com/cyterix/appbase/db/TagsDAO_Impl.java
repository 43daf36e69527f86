/*
 * Implements TagsDAO. Both methods build a pooled query and pass it to queryList, which maps every
 * row into a QuoteTagsDBObject and closes the cursor and releases the query in finally. Both
 * queries group rows by tag name and keep the lowest tag_id. With SQLite's MIN, img and color come
 * from that same row: rows (3, "love") and (7, "love") return one row with id 3 and row 3's image
 * and colour.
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
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagsDAO_Impl implements TagsDAO {
  private final RoomDatabase __db;

  public TagsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<QuoteTagsDBObject> getUniqueTags() {
    final String _sql = "SELECT MIN(tag_id) AS tag_id, tag, img, color FROM tb_tags GROUP BY tag ORDER BY tag_id";
    return queryList(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<QuoteTagsDBObject> filterTags(final String like) {
    // The same pattern is bound to both placeholders, so a tag matches on its name or on any of
    // its labels in tb_tag_details. For example, "%sun%" finds a tag whose label contains "sun"
    // even if its name doesn't.
    final String _sql = "SELECT MIN(tag_id) AS tag_id, tag, img, color FROM tb_tags WHERE tag LIKE ? OR tag IN (SELECT tag FROM tb_tag_details WHERE tag_label LIKE ?) GROUP BY tag ORDER BY tag_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, like);
    _statement.bindString(2, like);
    return queryList(_statement);
  }

  private List<QuoteTagsDBObject> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The "AS tag_id" alias in both queries is what lets this lookup find the MIN column.
      // Without it, getColumnIndexOrThrow would throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      // The column indices are resolved once per cursor, before the loop. No match gives an empty
      // list.
      final List<QuoteTagsDBObject> _result = new ArrayList<QuoteTagsDBObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new QuoteTagsDBObject(
            _cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfTagName),
            _cursor.getString(_cursorIndexOfImage),
            _cursor.getString(_cursorIndexOfColor)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
