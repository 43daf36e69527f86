package com.cyterix.appbase.repositories

import android.content.Context
import android.util.Base64
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.firebase.RealTimeHelper
import com.cyterix.appbase.utils.FileUtils
import java.util.UUID

/**
 * Sends the user's name, photo and feedback under a user id made on first use and kept in
 * preferences.
 */
class UserInfoClient(private val context: Context) {

    /**
     * No load listener is passed, since this client only sends.
     */
    private val userInfo: IUserInfo = RealTimeHelper(context, null)

    // Made, stored and sent once, when the app first creates a client
    private val userID: String = SharedPrefStorage.getUserID(context).ifEmpty {
        UUID.randomUUID().toString().also {
            // The id is stored before it is sent, so a failed send still keeps the same id.
            SharedPrefStorage.setUserID(context, it)
            userInfo.updateUserID(it, HashMap())
        }
    }

    fun updateUserName(name: String) {
        // The name is saved locally first, so it is kept even if the send fails.
        SharedPrefStorage.setProfileName(context, name)
        userInfo.updateUserName(userID, name)
    }

    fun sendFeedback(email: String, content: String) {
        userInfo.sendFeedback(userID, email, content)
    }

    /**
     * Sends the stored profile photo as Base64 under "photo"; nothing is sent when there is none.
     */
    fun uploadProfilePhoto() {
        val file = FileUtils.getProfileImageFile(context)
        if (!file.exists()) return
        // NO_WRAP keeps the Base64 on one line, with no line break every 76 characters. The whole
        // file is read into memory.
        userInfo.updateValues(userID, hashMapOf("photo" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)))
    }
}
