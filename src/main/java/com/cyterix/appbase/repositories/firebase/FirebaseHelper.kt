package com.cyterix.appbase.repositories.firebase

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * The Firebase app the Firebase services (RealTimeHelper's database) work through.
 */
object FirebaseHelper {
    /**
     * Repeated calls return the default app made by the first call.
     */
    fun getFirebaseApp(context: Context): FirebaseApp = FirebaseApp.initializeApp(context)
}
