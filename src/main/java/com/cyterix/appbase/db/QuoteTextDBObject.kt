/*
 * A Room entity holding one quote's title, content and author in one language, keyed on qid
 * together with language so that each quote can have one row per language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "quote_text",
    primaryKeys = ["qid", "language"]
)
class QuoteTextDBObject(
    @ColumnInfo(name = "qid") var qID: String,
    @ColumnInfo(name = "heading") val titleText: String?,
    @ColumnInfo(name = "quote") val contentText: String?,
    @ColumnInfo(name = "author") val authorText: String?,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "fontSizeRatio") val fontResizeRatio: String?
)
