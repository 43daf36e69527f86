/*
 * A Room database over the quote, quote text, tag and tag detail tables, each reached through its
 * own DAO. getDatabase hands out one shared instance per process. The first build seeds the
 * database from the bundled quotes.db asset.
 */
package com.cyterix.appbase.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [QuoteDBObject::class, QuoteTextDBObject::class, QuoteTagsDBObject::class, QuoteTagDetailsDBObject::class],
    version = 1,
    exportSchema = true
)
abstract class AppRoomDatabase : RoomDatabase() {

    abstract fun quotesDAO(): QuotesDAO

    abstract fun quotesTextDAO(): QuotesTextDAO

    abstract fun tagsDAO(): TagsDAO

    abstract fun tagDetailsDAO(): TagDetailsDAO

    companion object {

        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        fun getDatabase(context: Context): AppRoomDatabase {
            // Double-checked locking: the unlocked read skips the lock once built, the re-check
            // inside stops two racing threads from both building, and @Volatile makes the write
            // visible to other threads.
            INSTANCE ?: synchronized(AppRoomDatabase::class.java) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity;
                    // createFromAsset copies the asset only when no database file exists yet.
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppRoomDatabase::class.java, "quotes.db"
                    )
                        .createFromAsset("quotes.db")
                        .build()

                }
            }

            return INSTANCE!!
        }
    }
}
