/*
 * Collects feedback text and an optional email, then sends them in the background. Submit first
 * requires at least 10 characters after trimming, then a network connection. Either failure hides
 * the keyboard and shows a snackbar. On success a toast is shown, the send starts on the IO
 * dispatcher, and the form closes without waiting for the send to finish.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.cyterix.appbase.R
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.common.HardWareUtils
import com.cyterix.common.utils.NetworkUtils

import kotlinx.android.synthetic.main.activity_feedback_form.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityFeedbackForm : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_form)
        init()
    }

    private fun init() {
        // The keyboard opens on the email field as soon as the form appears.
        HardWareUtils.showKeyboard(findViewById(R.id.etEmail))

        btnBack.setOnClickListener {
            HardWareUtils.hideKeyBoard(etContent)
            finish()
        }
        btnSubmit.setOnClickListener {
            val content = etContent.text.toString().trim()
            // Input is trimmed before the check, so "  hi there  " counts as 8 characters and is
            // rejected.
            if (content.isEmpty() || content.length < 10) {
                HardWareUtils.hideKeyBoard(etContent)
                Snackbar.make(btnSubmit, R.string.feedback_min_char_warning, Snackbar.LENGTH_SHORT).show()
            } else {
                if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
                    HardWareUtils.hideKeyBoard(etContent)
                    Snackbar.make(btnSubmit, R.string.no_internet, Snackbar.LENGTH_SHORT).show()
                } else {
                    // The success toast is shown before sendFeedback runs, and its result is not
                    // read.
                    Toast.makeText(applicationContext, R.string.feedback_submit_success, Toast.LENGTH_LONG).show()
                    val email = etEmail.text.toString().trim()
                    HardWareUtils.hideKeyBoard(etContent)
                    // GlobalScope with applicationContext lets the send keep running after
                    // finish() destroys this activity.
                    GlobalScope.launch(Dispatchers.IO) {
                        val userInfoClient = UserInfoClient(applicationContext)
                        userInfoClient.sendFeedback(email, content)
                    }
                    finish()
                }
            }
        }
    }

    companion object {
        fun launch(mContext: Context) {
            val intent = Intent(mContext, ActivityFeedbackForm::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets launch start the form from a Context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.startActivity(intent)
        }
    }
}
