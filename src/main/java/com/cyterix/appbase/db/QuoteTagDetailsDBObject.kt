/*
 * A Room entity holding a tag's label and description, with one row per tag name and language.
 */
package com.cyterix.appbase.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "quote_tag_details",
    indices = [Index(value = ["tag_name"], unique = false)],
    primaryKeys = ["tag_name", "language"]
)
class QuoteTagDetailsDBObject(
    @ColumnInfo(name = "tag_name") val tagName: String,
    @ColumnInfo(name = "tag_details") val description: String?,
    @ColumnInfo(name = "tag_label") val label: String?,
    @ColumnInfo(name = "language") val language: String
)
