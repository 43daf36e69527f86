package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query

/**
 * One row per tag name (the lowest tag_id wins), in tag_id order.
 */
@Dao
interface TagsDAO {

    /**
     * With a lone MIN in the select, SQLite takes img and color from the row holding that
     * MIN(tag_id), so they match the id returned.
     */
    @Query("SELECT MIN(tag_id) AS tag_id, tag, img, color FROM tb_tags GROUP BY tag ORDER BY tag_id")
    fun getUniqueTags(): List<QuoteTagsDBObject>

    /**
     * Matches the tag name or any of its labels, so a search finds the text shown on the chip.
     */
    @Query("SELECT MIN(tag_id) AS tag_id, tag, img, color FROM tb_tags WHERE tag LIKE :like OR tag IN (SELECT tag FROM tb_tag_details WHERE tag_label LIKE :like) GROUP BY tag ORDER BY tag_id")
    fun filterTags(like: String): List<QuoteTagsDBObject>
}
