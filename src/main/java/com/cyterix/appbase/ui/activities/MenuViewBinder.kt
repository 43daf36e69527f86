/*
 * Builds a slide-up overlay menu from a fixed list of four items and animates showing and hiding
 * it inside the given activity. The caller constructs it with its views, calls setUp once to
 * inflate the rows, hide the container after layout and wire the buttons, then forwards
 * onActivityResult so the language row's small label refreshes when the language screen returns.
 * Each row carries its MenuItemData as its view tag, which both the click dispatch and the later
 * row lookup rely on. isVisible records the last requested state rather than what is currently on
 * screen.
 */
package com.cyterix.appbase.ui.activities

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.cyterix.appbase.R
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.ui.views.MenuItemData
import com.cyterix.appbase.utils.ShareUtils
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.common.utils.Navigator

/**
 * A Utility for Binding menu view and display the menu items
 */
class MenuViewBinder(private val activity: Activity,
                     private val viewMenuBG: View,
                     private val btnCloseMenu: View,
                     private val menuContainer: LinearLayout,
                     private val btnBack: View,
                     private val btnSettings: View) {

    /**
     * Called only when the menu is closed with animation; the non-animated hide skips it.
     */
    interface MenuViewListener {
        fun onMenuClosed()
    }

    private var menuViewListener: MenuViewListener? = null

    /**
     * Set at the start of menuVisibility, before any animation has finished.
     */
    var isVisible = false

    /**
     * Passed to startActivityForResult for the language screen; onActivityResult ignores every
     * other request code.
     */
    private val REQ_CODE_LANGUAGE_SCREEN = 8045

    private val ANIM_MENU_BG_DURATION = 300L
    private val ANIM_MENU_SLIDE_DURATION = 400L

    // List of Menu items
    private val arrMenu = arrayListOf(
        MenuItemData(ITEM_TYPE_LANGUAGE, R.drawable.ic_menu_item_language, getString(R.string.profile_menu_item_language),
            ActivityLanguage.getLanguageDisplayName(SharedPrefStorage.getQuotesLanguage(activity)), true),
        MenuItemData(ITEM_TYPE_FEEDBACK, R.drawable.ic_menu_item_feedback, getString(R.string.profile_menu_item_feedback)),
        MenuItemData(ITEM_TYPE_RATE, R.drawable.ic_menu_item_rate, getString(R.string.profile_menu_item_rate)),
        MenuItemData(ITEM_TYPE_SHARE, R.drawable.ic_menu_item_share, getString(R.string.profile_menu_item_share))
    )

    /**
     * bindMenu appends rows, so calling this a second time would add a duplicate set of items.
     */
    fun setUp(menuViewListener: MenuViewListener) {
        this.menuViewListener = menuViewListener

        // Bind the items to menu layout
        bindMenu()

        // Hide the menu container once it has been laid out
        menuContainer.post { menuContainer.visibility = View.GONE }

        // Back closes the whole activity with its exit transition, not just the menu.
        btnBack.setOnClickListener {
            ActivityCompat.finishAfterTransition(activity)
        }

        btnSettings.setOnClickListener {
            menuVisibility(true)
        }

        btnCloseMenu.setOnClickListener {
            menuVisibility(false)
        }

        viewMenuBG.setOnClickListener {
            menuVisibility(false)
        }
    }

    private fun bindMenu() {

        for (menuItem in arrMenu) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly on the next line.
            val menuView = LayoutInflater.from(activity)
                .inflate(R.layout.item_view_menu, menuContainer, false)

            menuContainer.addView(menuView)

            val ivIcon = menuView.findViewById<ImageView>(R.id.ivIcon)
            val tvLabel = menuView.findViewById<MTextView>(R.id.tvLabel)
            // The small label stays hidden when labelSmall is null or empty, for example when the
            // stored language code has no display name.
            menuItem.labelSmall?.takeIf { it.isNotEmpty() }?.let {
                menuView.findViewById<MTextView>(R.id.tvLabelSmall).apply {
                    visibility = View.VISIBLE
                    text = it
                }
            }

            if (menuItem.showArrow) {
                menuView.findViewById<ImageView>(R.id.ivArrow).apply {
                    visibility = View.VISIBLE
                }
            }

            ivIcon.setImageResource(menuItem.resID)
            tvLabel.text = menuItem.label

            // The tag is read by the click handler below and by findViewWithTag in
            // onActivityResult.
            menuView.tag = menuItem

            menuView.setOnClickListener {
                val type = (it.tag as MenuItemData).type

                // Language and feedback pass the clicked row as the shared element; rate and share
                // hand off to Navigator.
                when(type) {
                    ITEM_TYPE_LANGUAGE -> { launchLanguage(it) }
                    ITEM_TYPE_FEEDBACK -> { launchFeedback(it) }
                    ITEM_TYPE_RATE -> {
                        Navigator.launchMarket(activity.applicationContext, activity.packageName)
                    }
                    ITEM_TYPE_SHARE -> {
                        val sub = activity.resources.getString(R.string.share_quote_title)
                        val text = ShareUtils.getShareQuoteContent(activity)
                        Navigator.shareText(activity, sub, text)
                    }
                }
            }
        }
    }

    /**
     * This would be called from Activity. The activity would delegate the activity result here for
     * updating the language item.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is not checked, so the label is re-read after a cancel as well.
        if (requestCode == REQ_CODE_LANGUAGE_SCREEN) {
            // Refreshing the language menu item
            val languageItemView = menuContainer.findViewWithTag<View>(arrMenu[0])
            // Null when no row has the language item as tag, in which case nothing is updated.
            languageItemView?.let {
                val tvLabelSmall = it.findViewById<MTextView>(R.id.tvLabelSmall)
                // Reads the stored code rather than the returned intent, so the label matches
                // whatever ActivityLanguage saved.
                tvLabelSmall.text = ActivityLanguage.getLanguageDisplayName(SharedPrefStorage.getQuotesLanguage(activity))
            }
        }
    }

    private fun launchLanguage(view: View) {
        val intent = Intent(activity, ActivityLanguage::class.java)

        val ob = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "language_title")

        // The result is delivered to the activity, which must forward it to onActivityResult
        // above.
        activity.startActivityForResult(intent, REQ_CODE_LANGUAGE_SCREEN, ob.toBundle())
    }

    private fun launchFeedback(view: View) {
        val intent = Intent(activity, ActivityFeedbackForm::class.java)

        val ob = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "label_")

        activity.startActivity(intent, ob.toBundle())
    }

    /**
     * Showing makes all three views visible first; with animation the background fades in, the
     * close button fades in while rotating from 180° to 0°, and the container starts one full
     * height below its place and slides up, e.g. height 600 goes from translationY 600 to 0 over
     * 400 ms.
     */
    fun menuVisibility(doShow: Boolean, withAnim: Boolean = true) {
        isVisible = doShow
        if (doShow) {
            viewMenuBG.visibility = View.VISIBLE
            btnCloseMenu.visibility = View.VISIBLE
            menuContainer.visibility = View.VISIBLE

            if (withAnim) {
                viewMenuBG.alpha = 0f

                btnCloseMenu.apply {
                    alpha = 0f
                    rotation = 180f
                }

                viewMenuBG.animate()
                    .alpha(1f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()

                btnCloseMenu.animate()
                    .alpha(1f)
                    .rotation(0f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()

                menuContainer.apply {
                    // Depends on the container already having a measured height, which setUp's
                    // post-layout hide provides.
                    translationY = height.toFloat()
                }

                menuContainer.animate().translationY(0f)
                    .setDuration(ANIM_MENU_SLIDE_DURATION)
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
        }
        else {
            if (withAnim) {
                // The listener is notified as the close starts, not when the animations end.
                menuViewListener?.onMenuClosed()

                viewMenuBG.animate()
                    .alpha(0f)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()

                // Starts after ANIM_MENU_BG_DURATION/2, i.e. 150 ms, so the button fades out after
                // the background has begun fading.
                btnCloseMenu.animate()
                    .alpha(0f)
                    .rotation(180f)
                    .setStartDelay(ANIM_MENU_BG_DURATION/2)
                    .setDuration(ANIM_MENU_BG_DURATION)
                    .start()

                menuContainer.animate()
                    .translationY(menuContainer.height.toFloat())
                    .setDuration(ANIM_MENU_SLIDE_DURATION)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        // Views become GONE only when the 400 ms slide finishes, so until then
                        // they stay visible while animating out.
                        viewMenuBG.visibility = View.GONE
                        btnCloseMenu.visibility = View.GONE
                        menuContainer.visibility = View.GONE
                    }
                    .start()

            } else {
                // Hides at once without touching alpha, rotation or translation, and without
                // notifying the listener.
                viewMenuBG.visibility = View.GONE
                btnCloseMenu.visibility = View.GONE
                menuContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Used by the arrMenu initializer; activity is a constructor property and is already set when
     * property initializers run.
     */
    private fun getString(resID: Int): String {
        return activity.getString(resID)
    }

    companion object {
        /**
         * Type codes only need to be distinct; the click handler's when matches them to actions.
         */
        private const val ITEM_TYPE_LANGUAGE = 0
        private const val ITEM_TYPE_FEEDBACK = 1
        private const val ITEM_TYPE_RATE = 2
        private const val ITEM_TYPE_SHARE = 3
    }

}
