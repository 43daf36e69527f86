/*
 * Looks up a tag's description and label in one language, and returns null when the tag has none
 * in that language.
 */
package com.cyterix.appbase.db

import androidx.room.Dao
import androidx.room.Query

@Dao
interface TagDetailsDAO {

    @Query("SELECT * FROM tb_tag_details WHERE tag = :tag AND language = :language")
    fun getTagDetails(tag: String, language: String): QuoteTagDetailsDBObject?
}
