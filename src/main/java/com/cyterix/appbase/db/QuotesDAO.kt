package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Lists leave out hidden quotes (they are reached by id only) and put the least viewed first, so
 * quotes already seen move to the back; rowid keeps the order stable between pages.
 */
@Dao
interface QuotesDAO {

    /**
     * IFNULL counts a NULL hidden as visible. Without it, NULL = 0 is not true, and those rows
     * would drop out.
     */
    @Query("SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 ORDER BY views, rowid LIMIT :limit OFFSET :offset")
    fun getQuotes(limit: Int, offset: Int): List<QuoteDBObject>

    /**
     * tagLike is used as a LIKE pattern as given. Without % wildcards it matches only an identical
     * tags string.
     */
    @Query("SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 AND tags LIKE :tagLike ORDER BY views, rowid LIMIT :limit OFFSET :offset")
    fun getQuotes(limit: Int, offset: Int, tagLike: String): List<QuoteDBObject>

    @Query("SELECT * FROM tb_quotes WHERE q_id = :quoteID")
    fun getQuoteForId(quoteID: String): QuoteDBObject?

    @Query("SELECT content FROM tb_quotes WHERE q_id = :quoteID")
    fun getQuoteContentForId(quoteID: String): String?

    @Query("SELECT * FROM tb_quotes WHERE is_fav = 1 ORDER BY rowid")
    fun getFavourites(): List<QuoteDBObject>

    /**
     * An unknown q_id updates nothing and raises no error.
     */
    @Query("UPDATE tb_quotes SET is_fav = :isFav WHERE q_id = :quoteID")
    fun setFav(isFav: Boolean, quoteID: String)

    /**
     * IFNULL makes a NULL count become 1. An id listed twice still counts once, since IN matches
     * each row once.
     */
    @Query("UPDATE tb_quotes SET views = IFNULL(views, 0) + 1 WHERE q_id IN (:quoteIDs)")
    fun updateViewsCount(quoteIDs: List<String>)

    /**
     * The daily quote when none was prepared: one with a notification type if any, least viewed,
     * picked at random among equals.
     */
    @get:Query("SELECT * FROM tb_quotes WHERE IFNULL(hidden, 0) = 0 ORDER BY notification_type IS NULL, views, RANDOM() LIMIT 1")
    val notificationData: QuoteDBObject?

    /**
     * Quotes whose images are not prefetched yet, in the order the main list shows them.
     */
    @Query("SELECT * FROM tb_quotes WHERE IFNULL(is_ready, 0) = 0 ORDER BY views, rowid LIMIT :limit")
    fun getNotReadyItems(limit: Int): List<QuoteDBObject>

    @Query("UPDATE tb_quotes SET is_ready = :isReady WHERE q_id = :quoteID")
    fun setIsReady(isReady: Boolean, quoteID: String)

    @Query("SELECT q_id FROM tb_quotes")
    fun getAllQuoteIDs(): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(quote: QuoteDBObject)
}
