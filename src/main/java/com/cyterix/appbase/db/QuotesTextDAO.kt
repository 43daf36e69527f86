/*
 * Reads and writes a quote's texts per language. insert replaces rows that conflict, so loading a
 * quote again overwrites its texts.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface QuotesTextDAO {

    @Query("SELECT * FROM tb_quotes_text WHERE q_id = :quoteID AND language = :language")
    fun getQuotesText(quoteID: String, language: String): QuoteTextDBObject?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(quoteTexts: List<QuoteTextDBObject>)
}
