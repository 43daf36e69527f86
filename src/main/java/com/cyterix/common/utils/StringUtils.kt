/*
 * Reads the app's own version code and its manifest label.
 */
package com.cyterix.common.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object StringUtils {

    fun getVersionCode(context: Context): Long {
        // PackageInfoCompat returns the long code on every API level, including the major part on
        // newer ones.
        return PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
    }

    fun getApplicationName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
