package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per tag: its name as used in a quote's tags string, the image and the colour of its chip.
 */
@Entity(tableName = "tb_tags")
class QuoteTagsDBObject(
    @PrimaryKey @ColumnInfo(name = "tag_id") var id: Int,
    @ColumnInfo(name = "tag") val tagName: String?,
    @ColumnInfo(name = "img") val image: String?,
    @ColumnInfo(name = "color") val color: String?
)
