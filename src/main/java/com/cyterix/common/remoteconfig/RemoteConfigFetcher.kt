package com.cyterix.common.remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads Remote Config values: the defaults XML is applied first, then a fetch is started whose
 * values replace the defaults; the listener hears when that fetch has completed.
 */
class RemoteConfigFetcher private constructor(private val remoteConfig: FirebaseRemoteConfig) {

    class RemoteConfigInitData(
        val context: Context,
        val defaultsXmlRes: Int,
        val listener: RemoteConfigFetcherListener? = null
    )

    interface RemoteConfigFetcherListener {
        fun onFetchComplete(remoteConfigFetcher: RemoteConfigFetcher)
    }

    fun getLong(key: String): Long = remoteConfig.getLong(key)

    /**
     * The value of key is a JSON object; returns its entry for innerKey, or null when the value is
     * missing, not JSON or has no such entry.
     */
    fun getValueFromJson(key: String, innerKey: String): String? {
        return try {
            // A missing innerKey gives null; a value that is not a string comes back as its text.
            JSONObject(remoteConfig.getString(key)).optString(innerKey, null)
        } catch (e: JSONException) {
            null
        }
    }

    companion object {
        fun getInstance(initData: RemoteConfigInitData): RemoteConfigFetcher {
            val remoteConfig = FirebaseRemoteConfig.getInstance(initData.context)
            // The fetcher is returned before the fetch completes, and the listener later receives
            // this same object.
            val fetcher = RemoteConfigFetcher(remoteConfig)
            // Neither this nor the fetch is awaited, so reads right after getInstance may see
            // neither the defaults nor the fetched values.
            remoteConfig.setDefaultsAsync(initData.defaultsXmlRes)
            remoteConfig.fetchAndActivate().addOnCompleteListener {
                // This runs after a failed fetch too; reads then keep the defaults or the values
                // activated earlier.
                initData.listener?.onFetchComplete(fetcher)
            }
            return fetcher
        }
    }
}
