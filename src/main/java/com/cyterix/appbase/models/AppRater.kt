/*
 * Counts app events in persistent storage and shows a rating dialog once the count passes a limit.
 * Callers raise the count with increase, and showRating checks it; an in-memory flag limits the
 * automatic dialog to one showing per process. The later button resets the count so the cycle
 * starts again, while the other button opens the store listing and records that rating was done.
 */
package com.cyterix.appbase.models

import android.app.Activity
import android.content.Context

import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.baseui.dialog.CustomDialog
import com.cyterix.baseui.dialog.CustomDialogButtonListener
import com.cyterix.baseui.dialog.CustomDialogData
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.Navigator

object AppRater {

    /**
     * The check is strictly greater, so with 10 the dialog first appears when the stored count
     * reaches 11.
     */
    private var APP_RATER_LIMIT = 10

    /**
     * Kept only in memory, so it is false again after a process restart, even though the count
     * persists.
     */
    private var isDialogShown = false

    /**
     * Reads and then writes without locking, so two calls running at once can both store the same
     * count.
     */
    fun increase(context: Context) {
        val count = SharedPrefStorage.getAppRaterCount(context);
        SharedPrefStorage.setAppRaterCount(context, count + 1)
    }

    fun resetCount(context: Context) {
        SharedPrefStorage.setAppRaterCount(context, 0)
    }

    fun setRatingClicked(context: Context, status: Boolean) {
        SharedPrefStorage.setAppRatingDone(context,  status)
    }

    fun showRating(activity: Activity, forceShow:Boolean? = false) {
        // A forced show skips the limit and the once-per-process flag, and it does not set the
        // flag.
        if(forceShow == true){
            showUpdateAppDialog(activity)
            return
        }

        if (isDialogShown) {
            Logger.d("AppRater", "Already shown")
            return
        }

        val appRaterCount =
            SharedPrefStorage.getAppRaterCount(activity.applicationContext)
        if (appRaterCount > APP_RATER_LIMIT) {
            showUpdateAppDialog(
                activity
            )
            isDialogShown = true
        }
    }

    private fun showUpdateAppDialog(activity: Activity) {


        val buttons = arrayOf(
            activity.getString(R.string.rate_d_btn_later),
            activity.getString(R.string.rate_d_btn_ok)
        )

        val data = CustomDialogData(
            CustomDialog.DIALOG_STYLE.CARD_TYPE,
            R.drawable.ic_rate,
            activity.getString(R.string.rate_d_title),
            activity.getString(R.string.rate_d_summary),
            buttons
        )

        val customDialog = CustomDialog(activity, data, object : CustomDialogButtonListener {
            override fun onButtonClick(buttonText: String, index: Int): Boolean {

                // The index follows the order of the buttons array: 0 is the later button, 1 is
                // the rate button.
                if (index == 0) {
                    resetCount(activity.applicationContext)
                } else if (index == 1) {
                    Navigator.launchMarket(activity.applicationContext, activity.packageName)
                    setRatingClicked(activity.applicationContext, true)
                }
                return true
            }

            override fun onCloseClicked(): Boolean {
                return false
            }
        })

        // A touch outside the dialog does not cancel it.
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
    }
}
