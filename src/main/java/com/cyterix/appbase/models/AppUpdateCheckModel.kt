/*
 * Decides whether a newer app version exists by comparing the installed version code with a value
 * read from remote config, and posts the newer code to updateCheckLiveData. A stored timestamp
 * skips checks made within REFRESH_INTERVAL of the last one, unless forceFetch is set. The
 * timestamp is written only when an update is found, so a check that finds none leaves the next
 * call free to check again.
 */
package com.cyterix.appbase.models

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.remoteconfig.RemoteConfigFetcher

class AppUpdateCheckModel(application: Application): AndroidViewModel(application) {

    // Check again after this time
    private val REFRESH_INTERVAL = 43_200_000 // 12 hours

    /**
     * Receives the latest version code only when it is greater than the installed one; nothing is
     * posted otherwise.
     */
    val updateCheckLiveData = MutableLiveData<Long?>()

    /**
     * Checks the remote config for a newer app version.
     *
     * @param forceFetch To force fetch irrespective of refresh interval
     */
    fun checkForUpdate(forceFetch: Boolean = false) {
        // Check if Check is necessary
        if(!forceFetch) {
            // Check if Check is necessary
            val currentTime = System.currentTimeMillis()
            val lastCheckTime = SharedPrefStorage.getAppVersionCheckLastRefreshTime(getApplication())
            // Example: a timestamp stored 3 hours ago gives 10,800,000 ms, which is below
            // 43,200,000, so the call returns early.
            if (currentTime - lastCheckTime < REFRESH_INTERVAL) {
                Logger.d("TAGR", "Not doing check")
                return
            }
        }

        // Get from Remote Config
        val remoteConfigFetcher = RemoteConfigFetcher.getInstance(
            RemoteConfigFetcher.RemoteConfigInitData(getApplication(),
                R.xml.remote_config_defaults
            )
        )

        val latestAppVersionLong =
            remoteConfigFetcher.getLong(getApplication<Application>().getString(R.string.remote_config_app_version_key))
        // A value of 0 from either source counts as unknown, and the condition below then reports
        // no update.
        val currentAppVersionLong = getVersionCode(getApplication())
        Logger.d("TAGR", "Config params default latestVersion=$latestAppVersionLong, curr $currentAppVersionLong")

        // Example: installed 41 and remote 42 posts 42; a remote value of 41 or 0 posts nothing.
        if ((currentAppVersionLong != 0L) && (latestAppVersionLong != 0L) && (latestAppVersionLong > currentAppVersionLong)) {
            // New version available
            Logger.d("TAGR", "update available")
            // postValue can be called from any thread; observers get the value on the main thread,
            // and of several quick posts only the last is delivered.
            updateCheckLiveData.postValue(latestAppVersionLong)
            SharedPrefStorage.setAppVersionCheckLastRefreshTime(getApplication())
        }
    }

    private fun getVersionCode(context: Context): Long {
        var versionCode = 0L
        val pm: PackageManager = context.packageManager
        try {
            val info = pm.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from Android P on and also carries the major version bits;
            // older releases have only the int versionCode.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                versionCode = info.longVersionCode
            }
            else {
                versionCode = @Suppress("DEPRECATION") info.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Pkg name not found
        }

        return versionCode
    }
}
