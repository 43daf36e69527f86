/*
 * Shows a two-column grid of quote languages and, when the select button is pressed, saves the
 * adapter's chosen language and returns RESULT_OK to the caller. onCreate prepares the window,
 * inflates the layout and then calls init, which builds the adapter and wires both buttons. The
 * companion list feeds both the grid and getLanguageDisplayName, so other screens can turn a
 * stored language code back into its label.
 */
package com.cyterix.appbase.ui.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.adapters.LanguageAdapter
import com.cyterix.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_language.*

class ActivityLanguage : BaseActivity() {

    // Created in setAdapter during init; the select button's handler reads its selectedLanguage.
    private var adapterLanguage: LanguageAdapter? = null

    private val TAG = ActivityLanguage::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setSharedElementsUseOverlay only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // Must come before init, because the synthetic view properties used there resolve against
        // this inflated layout.
        setContentView(R.layout.activity_language)

        init()

        supportActionBar?.hide()
    }


    private fun setAdapter() {
        adapterLanguage = LanguageAdapter(this, arrLanguages)
        recyclerLanguage.layoutManager = GridLayoutManager(applicationContext, 2)
        recyclerLanguage.adapter = adapterLanguage
    }

    private fun init() {

        // Until some language has been saved, the on-screen back button is hidden, leaving the
        // select button as the visible way out.
        if (!SharedPrefStorage.isQuotesLanguageSelected(this)) {
            btnBackLanguage.visibility = View.INVISIBLE
        }

        // The button starts transparent with translationY 50 and animates to -100 after a 300 ms
        // delay over 500 ms, so it rises 150 px and ends 100 px above its laid-out position.
        btnLanguageSelect.run {
            alpha = 0f
            translationY = 50f
            animate()
                .alpha(1f)
                .translationY(-100f)
                .setStartDelay(300).setDuration(500)
                .start()
        }

        setAdapter()

        btnLanguageSelect.setOnClickListener {
            // If the adapter were still null nothing is saved, but RESULT_OK is returned anyway.
            adapterLanguage?.let {
                SharedPrefStorage.setQuotesLanguage(this, it.selectedLanguage)
            }
            // MenuViewBinder.onActivityResult refreshes its language label for this screen's
            // request code.
            setResult(RESULT_OK)
            finish()
        }

        btnBackLanguage.setOnClickListener {
            // Finishing without setResult leaves the result as RESULT_CANCELED.
            finish()
        }
    }



    companion object {
        /**
         * List order is grid order; the second value is the stored code and the first is the label
         * shown to the user.
         */
        private val arrLanguages = arrayListOf(
            LanguageAdapter.LanguageData("English", "english"),
            LanguageAdapter.LanguageData("தமிழ்", "tamil")
        )

        /**
         * Matches the code case-insensitively, so "TAMIL" yields "தமிழ்"; an unknown code returns
         * null, which the menu treats as having no small label.
         */
        fun getLanguageDisplayName(languageCode: String) : String? {
            arrLanguages.forEach {
                if (it.language.equals(languageCode, true)) {
                    return it.displayValue
                }
            }
            return null
        }
    }
}
