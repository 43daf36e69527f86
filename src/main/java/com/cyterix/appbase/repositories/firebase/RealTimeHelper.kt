/*
 * Reads quote IDs and quote content from a Firebase Realtime Database, and writes user profile
 * values and feedback to it. The reads are asynchronous Task calls whose results go only to the
 * optional QuoteLoadCompleteListener given to the constructor; no method returns data directly.
 * Top-level node names come from string resources read once at construction, while child keys are
 * hardcoded here. Writes are separate setValue calls with no completion listeners. getQuoteContent
 * turns the per-key title, label, author and font-resize maps into QuoteTextDBObject rows through
 * getQuoteTextArray.
 */
package com.cyterix.appbase.repositories.firebase

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.cyterix.appbase.R
import com.cyterix.appbase.db.QuoteTextDBObject
import com.cyterix.appbase.repositories.IQuotesRepository
import com.cyterix.appbase.repositories.IUserInfo
import com.cyterix.appbase.repositories.QuoteLoadCompleteListener
import com.cyterix.appbase.utils.StringsHelper
import com.cyterix.common.logging.Logger
import java.util.UUID

/**
 * The listener may be null, in which case fetched results are only logged.
 */
class RealTimeHelper(context: Context, private val quoteLoadCompleteListener: QuoteLoadCompleteListener?) : IQuotesRepository,
    IUserInfo {

    private val TAG = RealTimeHelper::class.java.simpleName
    private val DB_TABLE_USERS = context.getString(R.string.realtime_database_table_users)
    private val DB_TABLE_FEEDBACK = context.getString(R.string.realtime_database_table_feedback)
    private val DB_COLUMN_QUOTE_DATA = context.getString(R.string.realtime_database_quote_content_group)
    private val appID = context.getString(R.string.realtime_database_quote_app_id)

    private val KEY_QUOTE_COLOR = "color"
    private val KEY_QUOTE_OWNER_ID = "owner_id"
    private val KEY_QUOTE_JSON_CONTENT = "json_content"
    private val KEY_QUOTE_VIEWS_COUNT = "views"
    private val KEY_QUOTE_NOTIFICATION_TYPE = "notf_type"
    private val KEY_QUOTE_TAG = "tags"
    private val KEY_QUOTE_IS_READY = "is_ready"

    private val KEY_QUOTE_TITLE_TEXT = "title"
    private val KEY_QUOTE_FONT_RESIZE = "font_resize"
    private val KEY_QUOTE_LABEL_TEXT = "label"
    private val KEY_QUOTE_AUTHOR_TEXT = "author"

    private val KEY_USER_COLUMN_USER_NAME = "name"
    private val KEY_USER_FEEDBACK_COLUMN_EMAIL = "email"
    private val KEY_USER_FEEDBACK_COLUMN_MESSAGE = "message"

    private var database: FirebaseDatabase = FirebaseDatabase.getInstance(FirebaseHelper.getFirebaseApp(context))

    /**
     * The quote IDs are the child keys of the appID node, and their values are ignored. A missing
     * node or a failed read is only logged, so the listener gets no onRetrieveQuoteIDs call in
     * those cases.
     */
    override fun getQuoteIDs() {
        val ref: DatabaseReference = database.getReference(appID)
        ref.get().addOnSuccessListener (object : OnSuccessListener<DataSnapshot>{
            override fun onSuccess(snapshot: DataSnapshot?) {
                try {
                    if(snapshot!!.value == null) {
                        Logger.e(TAG, "No ids present")
                    } else {
                        // If the node holds a list or a primitive instead of a map, this cast
                        // throws and the catch below only logs the error.
                        val data: HashMap<String, Any> = snapshot.value as HashMap<String, Any>
                        val list: ArrayList<String> = ArrayList(data.keys)
                        Logger.d(TAG, "Got value ${list}")
                        quoteLoadCompleteListener?.onRetrieveQuoteIDs(list)
                    }
                } catch (ex: Exception) {
                    Logger.e(TAG, "${ex.message}")
                }
            }

        }).addOnFailureListener(object : OnFailureListener{
            override fun onFailure(exception: Exception) {
                Log.e(TAG, "Error getting data", exception)
            }

        })
    }

    /**
     * Results go to onQuoteDataFetch or onQuoteDataFetchFail, both tagged with quoteID so callers
     * can match overlapping requests.
     */
    override fun getQuoteContent(quoteID: String) {
        val ref: DatabaseReference = database.getReference(DB_COLUMN_QUOTE_DATA)
            .child(quoteID)
        ref.get().addOnSuccessListener (object : OnSuccessListener<DataSnapshot>{
            override fun onSuccess(snapshot: DataSnapshot) {
                Logger.d(TAG, "Got content ${snapshot.value}")
                // A missing node gives a null value, which is reported as a failure.
                snapshot.value?.let { rawData ->
                    val data: HashMap<String, Any> = rawData as HashMap<String, Any>

                    if (!data.contains(KEY_QUOTE_JSON_CONTENT)) {
                        Logger.e(TAG, "json content is empty")
                        quoteLoadCompleteListener?.onQuoteDataFetchFail(quoteID, "Json content is empty")
                        // Because let is inline, this return leaves onSuccess itself, so the elvis
                        // fallback at the end does not also report a failure.
                        return
                    }

                    // A nested map is re-serialised with Gson, for example {a=1} becomes {"a":1}.
                    // A string starting with "id_" passes through unchanged. Any other value, such
                    // as "hello", leaves this null and is rejected by the empty check below.
                    var jsoncontent: String? = null
                    data[KEY_QUOTE_JSON_CONTENT]?.let { rawcontent->
                        if (rawcontent is HashMap<*, *>) {
                            jsoncontent = Gson().toJson(rawcontent)
                        } else if(rawcontent.toString().startsWith("id_")) {
                            jsoncontent = rawcontent.toString()
                        }
                    } ?: let {
                        Logger.e(TAG, "json content value is null")
                        quoteLoadCompleteListener?.onQuoteDataFetchFail(quoteID, "Json content value is empty")
                        return
                    }

                    if (jsoncontent.isNullOrEmpty()) {
                        Logger.e(TAG, "After casting jsoncontent null")
                        quoteLoadCompleteListener?.onQuoteDataFetchFail(quoteID, "After casting content null $jsoncontent")
                        return
                    }

                    val ownerid = data[KEY_QUOTE_OWNER_ID]?.toString()
                    val color = data[KEY_QUOTE_COLOR]?.toString()
                    val notificationType = data[KEY_QUOTE_NOTIFICATION_TYPE]?.toString()
                    val tags = data[KEY_QUOTE_TAG]?.toString()
                    val isReady = StringsHelper.toBoolean(data[KEY_QUOTE_IS_READY]?.toString(), true)
                    val viewCount = StringsHelper.toInt(data[KEY_QUOTE_VIEWS_COUNT]?.toString(), 0)

                    // as? gives null when a field is absent or is not a map, and getQuoteTextArray
                    // then treats that field as having no entries.
                    val titleText = data[KEY_QUOTE_TITLE_TEXT] as? HashMap<String, String>
                    val labelText = data[KEY_QUOTE_LABEL_TEXT] as? HashMap<String, String>
                    val fontResize = data[KEY_QUOTE_FONT_RESIZE] as? HashMap<String, String>
                    val authorText = data[KEY_QUOTE_AUTHOR_TEXT] as? HashMap<String, String>

                    val quoteTexts = getQuoteTextArray(quoteID, titleText, labelText, authorText, fontResize)

                    // The check above guarantees a non-null value, but jsoncontent is a var
                    // captured by a lambda, so the compiler cannot smart-cast it.
                    quoteLoadCompleteListener?.onQuoteDataFetch(quoteID, jsoncontent!!, quoteTexts, color, ownerid,
                        viewCount, notificationType, tags, isReady)
                } ?: quoteLoadCompleteListener?.onQuoteDataFetchFail(quoteID, "No content for $quoteID")
            }

        }).addOnFailureListener(object : OnFailureListener{
            override fun onFailure(exception: Exception) {
                Logger.e(TAG, "Error getting data " + exception.message)
                quoteLoadCompleteListener?.onQuoteDataFetchFail(quoteID, "Error getting data ${exception.message}")
            }
        })
    }

    /**
     * On ties the earlier map keeps the key set, in the order title, label, author, and font
     * resize never chooses keys. For example, title {en, fr}, label {en, fr, de} and author {en}
     * produce rows en, fr and de, and the de row has an empty title and author. If all three maps
     * are null or empty, the result is an empty list.
     */
    private fun getQuoteTextArray(quoteID: String, mapTitleText: HashMap<String, String>?,
                                  mapLabelText: HashMap<String, String>?, mapAuthorText: HashMap<String, String>?,
                                  mapFontResize: HashMap<String, String>?) : ArrayList<QuoteTextDBObject> {
        // The keys of the largest text map define which entries are built
        var secondaryColumn = ArrayList<String>()
        if (getSizeOf(mapTitleText) > secondaryColumn.size) {
            // This cannot fail, because a size above zero means the map is non-null; the call is
            // there to smart-cast the nullable parameter.
            requireNotNull(mapTitleText)
            secondaryColumn = ArrayList(mapTitleText.keys)
        }

        if (getSizeOf(mapLabelText) > secondaryColumn.size) {
            requireNotNull(mapLabelText)
            secondaryColumn = ArrayList(mapLabelText.keys)
        }

        if (getSizeOf(mapAuthorText) > secondaryColumn.size) {
            requireNotNull(mapAuthorText)
            secondaryColumn = ArrayList(mapAuthorText.keys)
        }

        val quoteTexts = ArrayList<QuoteTextDBObject>()
        for (key in secondaryColumn) {
            val title = getStringFrom(mapTitleText, key)
            val label = getStringFrom(mapLabelText, key)
            val author = getStringFrom(mapAuthorText, key)
            var fontResize = getStringFrom(mapFontResize, key)
            // A missing entry or an explicitly empty string both become "1".
            if (fontResize.isEmpty()) fontResize = "1"
            quoteTexts.add(QuoteTextDBObject(quoteID, title, label, author, key, fontResize))
        }

        return quoteTexts
    }

    /**
     * This mutates the caller's map by adding or overwriting its "id" entry. Each entry is written
     * as its own child of users/userID, so the writes are not atomic, and other existing children
     * of that user are left untouched.
     */
    override fun updateUserID(userID: String, extraParams: HashMap<String, String>) {
        val ref = database.getReference(DB_TABLE_USERS).child(userID)
        extraParams["id"] = userID
        for (entry in extraParams) {
            ref.child(entry.key).setValue(entry.value)
        }
    }

    override fun updateUserName(userID: String, userName: String) {
        val ref = database.getReference(DB_TABLE_USERS).child(userID)
        ref.child(KEY_USER_COLUMN_USER_NAME).setValue(userName)
    }

    /**
     * Works the same way as updateUserID, except that no "id" entry is added.
     */
    override fun updateValues(userID: String, extraParams: HashMap<String, String>) {
        val ref = database.getReference(DB_TABLE_USERS).child(userID)
        for (entry in extraParams) {
            ref.child(entry.key).setValue(entry.value)
        }
    }

    /**
     * A fresh UUID under feedback/userID keeps repeated feedback from one user from overwriting
     * earlier entries. The email and message are written as two separate values.
     */
    override fun sendFeedback(userID: String, emailAddress: String, feedback: String) {
        val ref = database.getReference(DB_TABLE_FEEDBACK).child(userID)
        val uniqueID = UUID.randomUUID().toString()
        ref.child(uniqueID).child(KEY_USER_FEEDBACK_COLUMN_EMAIL).setValue(emailAddress)
        ref.child(uniqueID).child(KEY_USER_FEEDBACK_COLUMN_MESSAGE).setValue(feedback)
    }

    /**
     * A null map is treated like an empty one, giving an empty string here and a size of 0 below.
     */
    private fun getStringFrom(map: HashMap<String, String>?, key: String): String {
        return map?.get(key) ?: ""
    }

    private fun getSizeOf(map: HashMap<String, String>?): Int {
        return map?.size ?: 0
    }
}
