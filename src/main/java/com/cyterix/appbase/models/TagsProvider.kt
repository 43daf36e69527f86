/*
 * Turns tag rows from the Room database into TagData items (label, color, image, language) for
 * display. The companion resolves a comma-separated tag string by using a process-wide cache of
 * all tag rows and a cache of details keyed by tag and language, and it falls back to English
 * details. The ViewModel instance loads all unique tags, or a filtered set, on an IO coroutine and
 * publishes them through liveTagsList, without using the companion caches.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cyterix.appbase.data.TagData
import com.cyterix.appbase.db.AppRoomDatabase
import com.cyterix.appbase.db.QuoteTagsDBObject
import com.cyterix.appbase.db.SharedPrefStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

class TagsProvider(application: Application) : AndroidViewModel(application) {

    companion object {
        private val TAG = TagsProvider::class.java.simpleName

        /**
         * The key is tagName + "_" + language. Entries are stored under the requested language
         * even when the data came from the English fallback.
         */
        private val mapTagDetails = HashMap<String, TagData>()
        /**
         * This is filled once, from getUniqueTags. While it is empty, every lookup queries the
         * database again.
         */
        private var arrTagDBObjectsAll = ArrayList<QuoteTagsDBObject>()

        /**
         * On a cache miss this queries Room. Null or empty input returns an empty list, and tags
         * with no row or no details are left out without notice. The output keeps the input order.
         */
        fun getTagDetails(context: Context, strTagsWithCommas: String?, roomDB: AppRoomDatabase?): ArrayList<TagData> {

            val arrTagDetails = ArrayList<TagData>()

            if (!strTagsWithCommas.isNullOrEmpty()) {

                // split does not trim, so for "a, b" the second name is " b", which matches only a
                // tagName stored with that leading space.
                val arrTags = strTagsWithCommas.split(",")

                for (strTagName in arrTags) {

                    // This is a linear scan of the cached rows, repeated for each name.
                    val tagDBObj = getDBTagObject(strTagName, roomDB)
                    if (tagDBObj != null) {

                        val tagDetails = getTagDetailForTag(SharedPrefStorage.getQuotesLanguage(context), strTagName, tagDBObj, roomDB)
                        if (tagDetails != null) arrTagDetails.add(tagDetails)
                    }
                }
            }

            return arrTagDetails
        }

        private fun getDBTagObject(tagName: String, roomDB: AppRoomDatabase?): QuoteTagsDBObject? {
            val tags = getAllDBTagObjects(roomDB)
            if (tags.isNotEmpty()) {
                for (tagDB in tags) {
                    if (tagDB.tagName == tagName) {
                        return tagDB
                    }
                }
            }
            return null
        }

        private fun getAllDBTagObjects(roomDB: AppRoomDatabase?): ArrayList<QuoteTagsDBObject> {

            if (arrTagDBObjectsAll.isEmpty()) {

                val unique = roomDB?.tagsDAO()?.getUniqueTags()
                // A null roomDB or DAO result leaves an empty list, so the next call tries the
                // query again.
                arrTagDBObjectsAll = unique as? ArrayList<QuoteTagsDBObject> ?: ArrayList()
            }

            return arrTagDBObjectsAll
        }

        private fun getTagDetailForTag(language: String, tagName: String, tagDBObj: QuoteTagsDBObject, roomDB: AppRoomDatabase?): TagData? {

            // Only successful lookups are cached, so a tag with no details in either language goes
            // back to the DAO on every call.
            if (mapTagDetails.containsKey(tagName+"_"+language)) {
                return mapTagDetails[tagName+"_"+language]
            }

            roomDB?.tagDetailsDAO()?.let {

                var tagDetail = it.getTagDetails(tagName, language)
                if (tagDetail == null) {

                    tagDetail = it.getTagDetails(tagName, "english")
                }

                tagDetail?.let { tagDetailsObj ->

                    val aTagDetails = TagData(tagName, tagDetailsObj.label, tagDBObj.color, tagDBObj.image, tagDetailsObj.language)
                    // Because this uses the requested language, later calls for that language get
                    // the English fallback from the cache, even after details in that language are
                    // added.
                    mapTagDetails[tagName+"_"+language] = aTagDetails
                    return aTagDetails
                }
            }

            return null
        }
    }

    /**
     * Values are set with postValue from the IO coroutine.
     */
    val liveTagsList = MutableLiveData<ArrayList<TagData>>()

    val liveTagSelected = MutableLiveData<String>()

    fun filterCategory(filter: String) {

        GlobalScope.launch(Dispatchers.IO) {

            val roomDB = AppRoomDatabase.getDatabase(getApplication())
            // The filter is wrapped in % wildcards, so "ab" becomes "%ab%".
            val tags = roomDB?.tagsDAO()?.filterTags("%$filter%")

            processTagsData(roomDB, tags)
        }
    }

    fun getTagsList() {

        GlobalScope.launch(Dispatchers.IO) {

            val roomDB = AppRoomDatabase.getDatabase(getApplication())
            val unique = roomDB?.tagsDAO()?.getUniqueTags()

            processTagsData(roomDB, unique)
        }
    }

    /**
     * Runs on an IO coroutine, hence postValue. Tags with no details in either language are
     * dropped. An empty result posts an empty list, so a filter that matches nothing empties the grid.
     */
    private fun processTagsData(roomDB: AppRoomDatabase?, arrTagsDB: List<QuoteTagsDBObject>?) {

        // A null list, for example when there is no database, posts nothing and keeps the previous
        // value.
        if (arrTagsDB != null) {

            val arrTagsPrepared = ArrayList<TagData>()
            val strLanguage = SharedPrefStorage.getQuotesLanguage(getApplication())

            for (tag in arrTagsDB) {

                val strTagName = tag.tagName
                // A row with no name has no key to look up its details, so it is skipped.
                if (strTagName.isNullOrEmpty()) continue

                // fall back to the English details when the current language has none
                var tagDetails = roomDB?.tagDetailsDAO()?.getTagDetails(strTagName, strLanguage)
                if (tagDetails == null) {
                    tagDetails = roomDB?.tagDetailsDAO()?.getTagDetails(strTagName, "english")
                }

                tagDetails?.let {

                    arrTagsPrepared.add(TagData(strTagName, it.label, tag.color, tag.image, it.language))
                }
            }

            liveTagsList.postValue(arrTagsPrepared)
        }
    }
}
