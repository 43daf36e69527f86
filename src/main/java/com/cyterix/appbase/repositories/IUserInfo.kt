package com.cyterix.appbase.repositories

/**
 * Remote store of the user's profile values and feedback, keyed by the user id.
 */
interface IUserInfo {
    fun updateUserID(userID: String, extraParams: HashMap<String, String>)

    fun updateUserName(userID: String, userName: String)

    /**
     * extraParams maps value names to values, such as "photo" to Base64 text from UserInfoClient.
     */
    fun updateValues(userID: String, extraParams: HashMap<String, String>)

    fun sendFeedback(userID: String, emailAddress: String, feedback: String)
}
