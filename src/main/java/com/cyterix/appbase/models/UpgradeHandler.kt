/*
 * Detects an app upgrade by comparing the installed version code with the one last stored in
 * shared preferences. Callers must call updateCurrentVersion after handling the upgrade; until
 * they do, isNewVersion keeps returning true.
 */
package com.cyterix.appbase.models

import android.content.Context
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.StringUtils

object UpgradeHandler {

    /**
     * Returns true when version is updated.
     */
    fun isNewVersion(context: Context): Boolean {

        val currVersion = StringUtils.getVersionCode(context)

        val oldVersion = SharedPrefStorage.getAppVersionLong(context)

        Logger.d("UpgradeHandler", "Old $oldVersion curr $currVersion")

        // The comparison is strictly greater, so the same version or a downgrade returns false.
        return currVersion > oldVersion
    }

    fun updateCurrentVersion(context: Context) {

        SharedPrefStorage.setCurrentAppVersion(context, StringUtils.getVersionCode(context))
    }

}
