/*
 * Lets the user edit their profile name in a single text field and submits it from the keyboard's
 * Done action. init prefills any saved name, opens the keyboard shortly after start-up and
 * installs the editor listener. On Done with non-empty text it hides the keyboard, hands the name
 * to UserInfoClient.updateUserName and finishes with the exit transition; empty text keeps the
 * screen open.
 */
package com.cyterix.appbase.ui.activities

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.baseui.BaseActivity
import com.cyterix.common.HardWareUtils
import kotlinx.android.synthetic.main.activity_edit_profile.*

class ActivityProfileName : BaseActivity() {
    private var quotesProvider: QuotesProvider? = null
    private val TAG = ActivityProfileName::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        setContentView(R.layout.activity_edit_profile)
        init()

        supportActionBar?.hide()
    }

    private fun init() {
        // A saved name is shown with the cursor at its end, so typing continues after the existing
        // text.
        SharedPrefStorage.getProfileName(applicationContext, -1).let {
            if (!it.isNullOrEmpty()) {
                evProfileName.setText(it)
                evProfileName.setSelection(it.length)
            }
        }

        // Deferred by 200 ms rather than called directly, giving the newly inflated field time to
        // be laid out before the keyboard is requested.
        evProfileName.postDelayed({
            HardWareUtils.showKeyboard(evProfileName)
        }, 200)

        evProfileName.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {


                val str = evProfileName.text.toString()
                // Only emptiness is checked, so whitespace-only input such as " " is still
                // submitted.
                if (!str.isNullOrEmpty()) {
                    HardWareUtils.hideKeyBoard(evProfileName)
                    UserInfoClient(applicationContext).updateUserName(str)

                    // Finishes with the reverse of the entry transition where the platform
                    // supports it.
                    ActivityCompat.finishAfterTransition(this)
                }

                // Done is consumed even when the text is empty, so the screen stays open; any
                // other action returns false and gets default handling.
                return@OnEditorActionListener true
            }
            false
        })


    }


}
