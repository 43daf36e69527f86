/*
 * Implements the Room database for four tables: quotes, per-language quote text, tags and
 * per-language tag details. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops
 * and validates those tables and forwards lifecycle events to registered callbacks. It then wraps
 * that delegate in a SupportSQLiteOpenHelper made by the configured factory.
 * createInvalidationTracker watches the same four tables, clearAllTables empties them in one
 * transaction, and each DAO accessor lazily builds one instance that is shared across threads.
 */
package com.cyterix.appbase.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  // Each DAO field is volatile so the unlocked null check in its accessor sees an instance fully
  // published by another thread.
  private volatile TagsDAO _tagsDAO;

  private volatile QuotesTextDAO _quotesTextDAO;

  private volatile TagDetailsDAO _tagDetailsDAO;

  private volatile QuotesDAO _quotesDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version RoomOpenHelper compares with the file's
    // version to decide on migration; the two strings after the delegate are the identity hash and
    // legacy hash it checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // q_id is the only key of tb_quotes; the DEFAULT clauses must match the default strings
        // given in onValidateSchema, or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_quotes` (`q_id` TEXT NOT NULL, `content` TEXT, `theme_color` TEXT, `is_ready` INTEGER DEFAULT 0, `views` INTEGER DEFAULT 0, `owner_id` TEXT DEFAULT '-1', `is_fav` INTEGER DEFAULT 0, `hidden` INTEGER DEFAULT 0, `notification_type` TEXT, `tags` TEXT, PRIMARY KEY(`q_id`))");
        // The composite key (q_id, language) allows one text row per quote per language, and a
        // missing language is stored as 'english'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_quotes_text` (`q_id` TEXT NOT NULL, `title` TEXT, `text` TEXT, `author` TEXT, `language` TEXT NOT NULL DEFAULT 'english', `font_resize_ratio` TEXT DEFAULT '1', PRIMARY KEY(`q_id`, `language`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_tags` (`tag_id` INTEGER NOT NULL, `tag` TEXT, `img` TEXT, `color` TEXT DEFAULT '#0dbfb9', PRIMARY KEY(`tag_id`))");
        // Same per-language pattern as tb_quotes_text, keyed by (tag, language).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_tag_details` (`tag` TEXT NOT NULL, `description` TEXT, `tag_label` TEXT, `language` TEXT NOT NULL DEFAULT 'english', PRIMARY KEY(`tag`, `language`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE into a fixed id keeps exactly one identity row, so reopening
        // overwrites it instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b318ea19a793c713359ab2277adb640')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_quotes`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_quotes_text`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_tags`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_tag_details`");
        // mCallbacks may be null when no callbacks were registered, so every notifying loop checks
        // it first; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before user callbacks' onOpen, so those
        // callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's DBUtil removes any FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each block builds the expected columns (name, type, not-null, primary-key position,
        // default as SQL text, origin) and compares them with TableInfo.read of the live file; the
        // first table that differs returns an invalid result naming its entity with expected and
        // found descriptions, and later tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsTbQuotes = new HashMap<String, TableInfo.Column>(10);
        // Primary-key position 1 marks q_id as the first (here the only) key column, matching
        // PRIMARY KEY(`q_id`).
        _columnsTbQuotes.put("q_id", new TableInfo.Column("q_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("theme_color", new TableInfo.Column("theme_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("is_ready", new TableInfo.Column("is_ready", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("views", new TableInfo.Column("views", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Text defaults keep their SQL quotes, so '-1' is written as "'-1'" to equal what
        // TableInfo reads back from the schema.
        _columnsTbQuotes.put("owner_id", new TableInfo.Column("owner_id", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("is_fav", new TableInfo.Column("is_fav", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("notification_type", new TableInfo.Column("notification_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbQuotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbQuotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbQuotes = new TableInfo("tb_quotes", _columnsTbQuotes, _foreignKeysTbQuotes, _indicesTbQuotes);
        final TableInfo _existingTbQuotes = TableInfo.read(_db, "tb_quotes");
        if (! _infoTbQuotes.equals(_existingTbQuotes)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_quotes(com.cyterix.appbase.db.QuoteDBObject).\n"
                  + " Expected:\n" + _infoTbQuotes + "\n"
                  + " Found:\n" + _existingTbQuotes);
        }
        final HashMap<String, TableInfo.Column> _columnsTbQuotesText = new HashMap<String, TableInfo.Column>(6);
        _columnsTbQuotesText.put("q_id", new TableInfo.Column("q_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 places language second in the composite key, in the same order as PRIMARY
        // KEY(`q_id`, `language`).
        _columnsTbQuotesText.put("language", new TableInfo.Column("language", "TEXT", true, 2, "'english'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("font_resize_ratio", new TableInfo.Column("font_resize_ratio", "TEXT", false, 0, "'1'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbQuotesText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbQuotesText = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbQuotesText = new TableInfo("tb_quotes_text", _columnsTbQuotesText, _foreignKeysTbQuotesText, _indicesTbQuotesText);
        final TableInfo _existingTbQuotesText = TableInfo.read(_db, "tb_quotes_text");
        if (! _infoTbQuotesText.equals(_existingTbQuotesText)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_quotes_text(com.cyterix.appbase.db.QuoteTextDBObject).\n"
                  + " Expected:\n" + _infoTbQuotesText + "\n"
                  + " Found:\n" + _existingTbQuotesText);
        }
        final HashMap<String, TableInfo.Column> _columnsTbTags = new HashMap<String, TableInfo.Column>(4);
        _columnsTbTags.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("color", new TableInfo.Column("color", "TEXT", false, 0, "'#0dbfb9'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbTags = new TableInfo("tb_tags", _columnsTbTags, _foreignKeysTbTags, _indicesTbTags);
        final TableInfo _existingTbTags = TableInfo.read(_db, "tb_tags");
        if (! _infoTbTags.equals(_existingTbTags)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_tags(com.cyterix.appbase.db.QuoteTagsDBObject).\n"
                  + " Expected:\n" + _infoTbTags + "\n"
                  + " Found:\n" + _existingTbTags);
        }
        final HashMap<String, TableInfo.Column> _columnsTbTagDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsTbTagDetails.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("tag_label", new TableInfo.Column("tag_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("language", new TableInfo.Column("language", "TEXT", true, 2, "'english'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTagDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTagDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbTagDetails = new TableInfo("tb_tag_details", _columnsTbTagDetails, _foreignKeysTbTagDetails, _indicesTbTagDetails);
        final TableInfo _existingTbTagDetails = TableInfo.read(_db, "tb_tag_details");
        if (! _infoTbTagDetails.equals(_existingTbTagDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_tag_details(com.cyterix.appbase.db.QuoteTagDetailsDBObject).\n"
                  + " Expected:\n" + _infoTbTagDetails + "\n"
                  + " Found:\n" + _existingTbTagDetails);
        }
        // Reached only when all four tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b318ea19a793c713359ab2277adb640", "2adbaaa84cf109bf6eba94ef61e7b0ff");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the SQLite implementation can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only the four named tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_quotes","tb_quotes_text","tb_tags","tb_tag_details");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure part way leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_quotes`");
      _db.execSQL("DELETE FROM `tb_quotes_text`");
      _db.execSQL("DELETE FROM `tb_tags`");
      _db.execSQL("DELETE FROM `tb_tag_details`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is closed even when a delete throws.
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main file; VACUUM then shrinks the
      // file, but SQLite cannot VACUUM inside a transaction, so it is skipped when an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public QuotesDAO quotesDAO() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // locked recheck ensures two racing threads create only one QuotesDAO_Impl. The other three
    // accessors follow the same pattern.
    if (_quotesDAO != null) {
      return _quotesDAO;
    } else {
      synchronized(this) {
        if(_quotesDAO == null) {
          _quotesDAO = new QuotesDAO_Impl(this);
        }
        return _quotesDAO;
      }
    }
  }

  @Override
  public QuotesTextDAO quotesTextDAO() {
    if (_quotesTextDAO != null) {
      return _quotesTextDAO;
    } else {
      synchronized(this) {
        if(_quotesTextDAO == null) {
          _quotesTextDAO = new QuotesTextDAO_Impl(this);
        }
        return _quotesTextDAO;
      }
    }
  }

  @Override
  public TagsDAO tagsDAO() {
    if (_tagsDAO != null) {
      return _tagsDAO;
    } else {
      synchronized(this) {
        if(_tagsDAO == null) {
          _tagsDAO = new TagsDAO_Impl(this);
        }
        return _tagsDAO;
      }
    }
  }

  @Override
  public TagDetailsDAO tagDetailsDAO() {
    if (_tagDetailsDAO != null) {
      return _tagDetailsDAO;
    } else {
      synchronized(this) {
        if(_tagDetailsDAO == null) {
          _tagDetailsDAO = new TagDetailsDAO_Impl(this);
        }
        return _tagDetailsDAO;
      }
    }
  }
}
