/*
 * Implements QuotesTextDAO with Room's helpers. insert writes a whole list in one transaction
 * through an INSERT OR REPLACE adapter. getQuotesText binds the quote id and language and maps the
 * first matching row by column name, returning null when there is none. The cursor is closed and
 * the query released in finally.
 */
package com.cyterix.appbase.db;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuotesTextDAO_Impl implements QuotesTextDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuoteTextDBObject> __insertionAdapterOfQuoteTextDBObject;

  public QuotesTextDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuoteTextDBObject = new EntityInsertionAdapter<QuoteTextDBObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_quotes_text` (`q_id`,`title`,`text`,`author`,`language`,`font_resize_ratio`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuoteTextDBObject value) {
        // q_id and language are bound with no null check, so both must be set on every text.
        // Title, content, author and resize ratio may be NULL.
        stmt.bindString(1, value.getQID());
        bindString(stmt, 2, value.getTitleText());
        bindString(stmt, 3, value.getContentText());
        bindString(stmt, 4, value.getAuthorText());
        stmt.bindString(5, value.getLanguage());
        bindString(stmt, 6, value.getFontResizeRatio());
      }

      private void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
          stmt.bindNull(index);
        } else {
          stmt.bindString(index, value);
        }
      }
    };
  }

  @Override
  public void insert(final List<QuoteTextDBObject> quoteTexts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter inserts each item in turn inside the one transaction. If any insert throws,
      // none of the list is kept. An empty list writes nothing.
      __insertionAdapterOfQuoteTextDBObject.insert(quoteTexts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public QuoteTextDBObject getQuotesText(final String quoteID, final String language) {
    final String _sql = "SELECT * FROM tb_quotes_text WHERE q_id = ? AND language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, quoteID);
    _statement.bindString(2, language);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final QuoteTextDBObject _result;
      // Only the first row for the id and language pair is read. Any further row is ignored.
      if(_cursor.moveToFirst()) {
        _result = new QuoteTextDBObject(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "q_id")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "text")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "author")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "language")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "font_resize_ratio")));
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
