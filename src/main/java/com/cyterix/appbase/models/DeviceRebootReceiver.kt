package com.cyterix.appbase.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyterix.common.logging.Logger

/**
 * Alarms are cleared on reboot, so the daily reminder is scheduled again here.
 */
class DeviceRebootReceiver : BroadcastReceiver() {
    private val TAG = DeviceRebootReceiver::class.java.simpleName
    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d(TAG, "On Receive device reboot")
        // this part of code will be called when our broadcast
        // will be fired and when device turn its on

        // it will set up an alarm to our app
        val alarmQuoteReminder = AlarmQuoteReminder(context)
        alarmQuoteReminder.schedule()
    }
}
