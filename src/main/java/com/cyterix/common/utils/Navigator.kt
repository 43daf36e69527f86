/*
 * Sends the user outside the app: to the Play Store page of a package, to the system share sheet,
 * or to a check of whether a package is installed. Store links are built from the web prefix plus
 * a package name.
 */
package com.cyterix.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Navigator {

    private const val MARKET_WEB_URL = "https://play.google.com/store/apps/details?id="

    /** Opens the store app on packageName, or the store's web page when no store app is there. */
    fun launchMarket(context: Context, packageName: String) {
        try {
            // The market scheme opens the store app; when no activity handles it, the web page is
            // tried instead.
            startView(context, "market://details?id=$packageName")
        } catch (e: ActivityNotFoundException) {
            startView(context, MARKET_WEB_URL + packageName)
        }
    }

    fun getMarketUrl(context: Context): String = MARKET_WEB_URL + context.packageName

    fun shareText(activity: Activity, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        // The chooser uses the subject as its title, so the user picks the target app each time.
        activity.startActivity(Intent.createChooser(intent, subject))
    }

    fun isPackagedInstalled(context: Context, packageName: String): Boolean {
        return try {
            // The result is ignored; the lookup only matters for whether it throws
            // NameNotFoundException.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun startView(context: Context, url: String) {
        // NEW_TASK is needed because context need not be an Activity, and starting an activity
        // from any other context requires it.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
