/*
 * A Room entity with one row of the "quotes" table per quote, keyed by qid. It stores the quote's
 * JSON in the "quote" column, plus flags, counters and a tags string. Every column except qid may
 * be null.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "quotes",
    indices = [Index(value = ["qid"], unique = true), Index(value = ["tags"], unique = false)]
)
class QuoteDBObject(
    @PrimaryKey @ColumnInfo(name = "qid") var qid: String,
    @ColumnInfo(name = "quote") val jsonContent: String?,
    @ColumnInfo(name = "themeColor") val themeColor: String?,
    @ColumnInfo(name = "is_ready") var isReady: Boolean?,
    @ColumnInfo(name = "views") var views: Int?,
    @ColumnInfo(name = "ownerID") var ownerID: String?,
    @ColumnInfo(name = "isFav") var isFav: Boolean?,
    @ColumnInfo(name = "isHidden") var isHidden: Boolean?,
    @ColumnInfo(name = "notificationType") var notificationType: String?,
    @ColumnInfo(name = "tags") var tags: String?
)
