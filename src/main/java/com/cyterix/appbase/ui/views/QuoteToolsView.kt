/*
 * A toolbar layout for a quote screen that wires five tool buttons (more, categories, share,
 * favourite, profile) to actions. Share, download and wallpaper all capture a screenshot of the
 * view that QuoteToolsListener supplies, and progress text goes to the listener's message
 * provider. The host must forward permission results to onRequestPermissionsResult. Bitmap saving
 * and wallpaper setting run on IO coroutines, and their Snackbars are posted back to Main.
 * Visibility changes run staggered animations over arrTools, and a delayed Handler task can bring
 * the bar back into view.
 */
package com.cyterix.appbase.ui.views

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.cyterix.ads.FullScreenAdHandler
import com.cyterix.appbase.R
import com.cyterix.appbase.models.ProgressMessageProvider
import com.cyterix.appbase.ui.AppAdsHelper
import com.cyterix.appbase.ui.ConstantAds
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.activities.ActivityCategories
import com.cyterix.appbase.ui.activities.ActivityProfile
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.appbase.utils.ShareUtils
import com.cyterix.common.logging.Logger
import com.cyterix.common.utils.BitmapUtils
import com.cyterix.common.utils.GraphicsUtils
import com.cyterix.common.utils.Navigator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Profile, categories and a download that lacks permission all cast context to Activity, so using
 * those buttons from a non-Activity context throws ClassCastException.
 */
class QuoteToolsView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {
    /**
     * If getShareView returns null, share and download do nothing, and wallpaper logs an error and
     * stops.
     */
    interface QuoteToolsListener {
        /**
         * Receives the new state, true for shown, as soon as a toggle starts, before any hide
         * animation has finished.
         */
        fun onVisibilityChange(visible: Boolean)
        fun onFavouriteStatusChanged(isSelected: Boolean)
        fun getShareView(): View?
        fun getProfileMessageProvider(): ProgressMessageProvider?
    }

    private val TAG = QuoteToolsView::class.java.simpleName
    /**
     * These type codes only need to be distinct within their own menu, because the onSelected
     * handlers compare them with menuItemData.type.
     */
    private val MORE_ITEM_TYPE_DOWNLOAD = 0
    private val MORE_ITEM_TYPE_WALLPAPER = 2
    private val MORE_ITEM_TYPE_WHATSAPP = 3
    /**
     * Only WALLPAPER_ITEM_TYPE_HOME and WALLPAPER_ITEM_TYPE_HOME_LOCK are tested by value; any
     * other code is set as the lock-screen wallpaper.
     */
    private val WALLPAPER_ITEM_TYPE_HOME = 0
    private val WALLPAPER_ITEM_TYPE_LOCK = 2
    private val WALLPAPER_ITEM_TYPE_HOME_LOCK = 3

    /**
     * After startShowTask, showTask runs once this delay of 3.8 s has passed.
     */
    private val SHOW_TASK_DELAY_MS: Long = 3800

    /**
     * Maps a favourite state to its scale and alpha endpoint. A lookup with !isSelected gives the
     * start value and one with isSelected gives the end value.
     */
    private val mapAnimFromTo = hashMapOf<Boolean, Float>(
            Pair(true, 1f),
            Pair(false, 0f)
    )
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * view.
     */
    private val showHandler = Handler()
    /**
     * Order matters: showing animates from index 0 (btnMore) upward, and hiding animates in
     * reverse. removeProfileBtn and removeCategoriesBtn drop entries from this list.
     */
    private val arrTools = ArrayList<View>()
    /**
     * Both menus are filled once in init, and their dialogs keep these lists.
     */
    private val arrMoreItemsData = ArrayList<DialogMenu.MenuDialogData>()
    private val arrWallPaperMenu = ArrayList<DialogMenu.MenuDialogData>()
    var quoteToolsListener: QuoteToolsListener? = null

    private val btnFavNormal: View
    private val btnFavSelected: View
    private val ivProfile : ImageView

    private val btnMore:View

    /**
     * Item i starts after i * ANIM_DUR_NEXT_DELAY. With five tools the last one starts at 320 ms
     * and ends at 450 ms.
     */
    private val ANIM_DUR_ITEM_FADE: Long = 130
    private val ANIM_DUR_NEXT_DELAY: Long = 80
    private val ANIM_DUR_ITEM_MOVE: Long = 250

    /**
     * Holds the favourite state shown by btnFavSelected. Each click on btnFavNormal flips it.
     */
    private var favButtonStatus = false

    /**
     * Both dialogs are created on first use and then reused.
     */
    private var moreDialog: DialogMenu? = null
    private var wallPaperDialog: DialogMenu? = null

    var fullScreenAdHandler : FullScreenAdHandler? = null
    /**
     * Counts every action routed through showAdIfApplied and is never reset, so ad counting stops
     * for good once the limit is reached.
     */
    private var currActionClickCount = 0

    private val showTask : Runnable

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.favourite_container, this, true)
        btnFavNormal = findViewById(R.id.btnFavNormal)
        btnFavSelected = findViewById(R.id.btnFavSelected)
        ivProfile = findViewById(R.id.ivProfile)
        btnMore =  findViewById(R.id.btnMore)

        // Loading happens asynchronously, so the image can appear after construction returns.
        setProfileImage()
        arrTools.add(btnMore)
        arrTools.add(findViewById(R.id.btnCategories))
        arrTools.add(findViewById(R.id.btnShare))
        arrTools.add(findViewById(R.id.favBtnContainer))
        arrTools.add(findViewById(R.id.profileContainer))


        arrMoreItemsData.add(DialogMenu.MenuDialogData(MORE_ITEM_TYPE_DOWNLOAD, R.drawable.ic_more_download, getString(R.string.more_menu_item_download)))
        arrMoreItemsData.add(DialogMenu.MenuDialogData(MORE_ITEM_TYPE_WALLPAPER, R.drawable.ic_more_wallpaper, getString(R.string.more_menu_item_wallpaper)))

        // Checked only at construction, so the WhatsApp item stays absent if the app is installed
        // later.
        if (Navigator.isPackagedInstalled(context.applicationContext, "com.whatsapp")) {
            arrMoreItemsData.add(DialogMenu.MenuDialogData(MORE_ITEM_TYPE_WHATSAPP, R.drawable.ic_more_wa, getString(R.string.more_menu_item_wa)))
        }

        arrWallPaperMenu.add(DialogMenu.MenuDialogData(WALLPAPER_ITEM_TYPE_HOME, -1, getString(R.string.wallpaper_home_screen)))
        arrWallPaperMenu.add(DialogMenu.MenuDialogData(WALLPAPER_ITEM_TYPE_LOCK, -1, getString(R.string.wallpaper_lock_screen)))
        arrWallPaperMenu.add(DialogMenu.MenuDialogData(WALLPAPER_ITEM_TYPE_HOME_LOCK, -1, getString(R.string.wallpaper_home_lock_screen)))


        // The new state is applied first and then reported, so the listener receives the toggled
        // value.
        btnFavNormal.setOnClickListener {
            updateFavButtonUI(!favButtonStatus)
            quoteToolsListener?.onFavouriteStatusChanged(favButtonStatus)
        }
        ivProfile.setOnClickListener {
            onProfileImgClick()
            showAdIfApplied()
        }
        // Sharing does not go through showAdIfApplied, unlike the profile and categories actions.
        findViewById<ImageButton>(R.id.btnShare).setOnClickListener {
            shareQuote(null)
        }
        findViewById<ImageButton>(R.id.btnCategories).setOnClickListener {
            onCategoriesClick()
            showAdIfApplied()
        }

        btnMore.setOnClickListener {
            onMoreClick()
        }

        // An empty click listener makes the root clickable, so taps on the bar's empty space are
        // consumed rather than passed to views behind it.
        setOnClickListener {}
        // Shows the bar with animation only if it is still hidden, then clears any duplicate
        // pending post.
        showTask = Runnable {
            if (!this.isShown) {
                toggleVisibility(true)
            }
            removeShowTask()
        }
    }

    /**
     * Feeds the ad handler only for the first QUOTE_TOOLS_MAX_CLICK_FOR_AD actions. For example,
     * with a limit of 3, actions with counts 0, 1 and 2 qualify, and later ones only raise the
     * counter. The log line runs even when ads are not allowed.
     */
    private fun showAdIfApplied() {
        if (currActionClickCount < ConstantAds.QUOTE_TOOLS_MAX_CLICK_FOR_AD) {
            if (AppAdsHelper.adsAllowed(context)) {
                fullScreenAdHandler?.increaseCount(true)
            }
            Logger.d(TAG, "increasing for ad in tools")
        }
        currActionClickCount++
    }

    /**
     * A null pkgName leaves the share target open, while "com.whatsapp" aims it at WhatsApp. The
     * "Sharing..." text is shown before ShareUtils is handed the same provider.
     */
    private fun shareQuote(pkgName: String?) {
        val shareView = quoteToolsListener?.getShareView()
        if(shareView != null) {
            quoteToolsListener?.getProfileMessageProvider()?.showMessage("Sharing...")

            val quoteContent = ShareUtils.getShareQuoteContent(context)
            ShareUtils.shareQuote(shareView, quoteToolsListener?.getProfileMessageProvider(), quoteContent, pkgName, resources.getString(R.string.share_quote_title))
        }
    }

    private fun getString(resID: Int) = context.getString(resID)

    private fun onMoreClick() {
        // The listener reaches the dialog through the moreDialog field, which has been assigned by
        // the time any item can be selected.
        if(moreDialog == null) {
            moreDialog = DialogMenu(context, arrMoreItemsData, object : DialogMenu.DialogMenuListener {
                override fun onSelected(menuItemData: DialogMenu.MenuDialogData):Boolean {
                    val itemType = menuItemData.type
                    if(itemType == MORE_ITEM_TYPE_DOWNLOAD){
                        // The ad count happens before downloadFile, which hides the dialog itself.
                        showAdIfApplied()
                        downloadFile()
                    }else if (itemType == MORE_ITEM_TYPE_WALLPAPER){
                        moreDialog?.hideDialog()
                        // Before Android N the home-or-lock choice is skipped and both screens are
                        // set.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            setWallpaper(WALLPAPER_ITEM_TYPE_HOME_LOCK)
                        }else{
                            showWallPaperTypeDialog()
                        }
                    }else if(itemType == MORE_ITEM_TYPE_WHATSAPP) {
                        moreDialog?.hideDialog()
                        shareQuote("com.whatsapp")
                    }
                    return true
                }
            }, R.layout.item_view_more)
        }

        moreDialog?.show()
    }



    /**
     * Selecting an entry passes its type straight to setWallpaper.
     */
    private fun showWallPaperTypeDialog() {
        if(wallPaperDialog == null) {
            wallPaperDialog = DialogMenu(context, arrWallPaperMenu, object : DialogMenu.DialogMenuListener {
                override fun onSelected(menuItemData: DialogMenu.MenuDialogData):Boolean {
                    val wallPaperType = menuItemData.type
                    setWallpaper(wallPaperType)
                    return true
                }
            })
        }

        wallPaperDialog!!.show()
    }


    /**
     * The screenshot is taken on the calling thread before the IO coroutine starts. If no view or
     * bitmap is available, the method returns after "Preparing" has already been shown.
     */
    private fun setWallpaper(wallPaperType: Int) {
        quoteToolsListener?.getProfileMessageProvider()?.showMessage("Preparing")
        val wpView = quoteToolsListener?.getShareView()
        var screenshot: Bitmap? = null
        if(wpView != null) {
            screenshot = GraphicsUtils.getScreenshot(wpView)
        }
        if(screenshot == null){
            Logger.e(TAG, "screenshot null")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val wpManager  = WallpaperManager.getInstance(context.applicationContext)
            try {
                // separate home / lock wallpapers are only supported from Android N
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || wallPaperType== WALLPAPER_ITEM_TYPE_HOME_LOCK) {
                    wpManager.setBitmap(screenshot)
                } else {
                    // HOME maps to FLAG_SYSTEM and every other type to FLAG_LOCK. The null crop
                    // hint uses the whole bitmap, and true allows backup.
                    val whichType = if(wallPaperType == WALLPAPER_ITEM_TYPE_HOME) WallpaperManager.FLAG_SYSTEM else WallpaperManager.FLAG_LOCK
                    wpManager.setBitmap(screenshot, null, true, whichType)
                }
            } catch (e: IOException) {
                // A failed set clears "Preparing" and shows no "wallpaper set" message.
                Logger.e(TAG, e.message)
                quoteToolsListener?.getProfileMessageProvider()?.showMessage(null)
                return@launch
            }
            // The Snackbar is posted to Main because views must be touched on the UI thread. It is
            // anchored to btnMore so it finds this view's window.
            GlobalScope.launch(Dispatchers.Main) {
                Snackbar.make(btnMore, R.string.wallpaper_set_complete, Snackbar.LENGTH_SHORT).show()
            }
            // Runs on the IO thread right after the Snackbar is posted, not after it has been
            // shown.
            quoteToolsListener?.getProfileMessageProvider()?.showMessage(null)
        }
    }


    /**
     * call from activity permission result
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code is the one passed to requestPermissions in downloadFile. On a grant the
        // download is retried. On a denial nothing more happens.
        if (requestCode == Constants.REQ_CODE_WRITE_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile()
        }
    }



    /**
     * Below Android Q a missing storage permission makes this method request it and return; the
     * host then routes the result to onRequestPermissionsResult, which calls downloadFile again.
     * From Q onward no permission check is made.
     */
    private fun downloadFile() {
        moreDialog?.hideDialog()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            moreDialog?.dismissDialog()
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Constants.REQ_CODE_WRITE_PERMISSION)
            return
        }


        val shareView = quoteToolsListener?.getShareView()
        if(shareView != null) {
            // The capture happens on the calling thread. Watermarking and saving happen on IO.
            val screenshot = GraphicsUtils.getScreenshot(shareView)

            GlobalScope.launch(Dispatchers.IO) {
                val watermarkBmp = BitmapFactory.decodeResource(resources, R.drawable.icon_share_watermark)
                val combinedBitmap = BitmapUtils.drawBitmapInBitmap(screenshot, watermarkBmp, false, 2, 97)
                var savedPath: String? = null
                if(combinedBitmap != null) {
                    savedPath = FileUtils.downloadQuote(context.applicationContext, combinedBitmap)
                    // The completion Snackbar appears only for a non-empty saved path. A null
                    // bitmap or path gives no feedback.
                    if(savedPath != null && savedPath.isNotEmpty()) {
                        Logger.d(TAG, "saved path : $savedPath")
                        GlobalScope.launch(Dispatchers.Main) {
                            Snackbar.make(btnMore, R.string.more_downloading_complete, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }


    fun removeProfileBtn() {
        // The view is dropped from arrTools while it is still attached, so the lookup finds it.
        arrTools.remove(findViewById<ConstraintLayout>(R.id.profileContainer))
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(findViewById(R.id.profileContainer))
    }

    fun removeCategoriesBtn(){
        // The button leaves arrTools before the layout, so it no longer animates and no stale
        // reference remains.
        arrTools.remove(findViewById<ImageButton>(R.id.btnCategories))
        findViewById<LinearLayout>(R.id.toolsContainer).removeView(findViewById(R.id.btnCategories))
    }



    private fun onProfileImgClick(){
        val intent = Intent(context, ActivityProfile::class.java)
        // The shared-element transition uses ivProfile under "transition_profile", so the profile
        // screen needs a view with the same transition name.
        val option = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, ivProfile, "transition_profile")
        context.startActivity(intent, option.toBundle())
    }

    private fun onCategoriesClick(){
        // The result goes to the host Activity's onActivityResult with
        // ActivityCategories.KEY_REQUEST_CODE, not to this view.
        val intent = Intent(context, ActivityCategories::class.java)
        (context as Activity).startActivityForResult(intent, ActivityCategories.KEY_REQUEST_CODE)
    }

    /**
     * Public so the host can refresh the image. The file is read on IO and the result is applied
     * on Main through updateProfileBitmap.
     */
    fun setProfileImage() {
        GlobalScope.launch(Dispatchers.IO) {
            val bmp = FileUtils.getProfileImage(context)
            updateProfileBitmap(bmp)
        }
    }

    private fun updateProfileBitmap(bmp: Bitmap?) {
        GlobalScope.launch(Dispatchers.Main) {
            // With no stored image, a placeholder resource from ActivityProfile is shown.
            if (bmp == null) {
                ivProfile.setImageResource(ActivityProfile.getDummyProfileID(context))
            } else {
                ivProfile.setImageBitmap(bmp)
            }
        }
    }

    /**
     * Sets the state without animation and without calling onFavouriteStatusChanged, for syncing
     * with state stored elsewhere.
     */
    fun setFavButtonStatus(isSelected: Boolean) {
        updateFavButtonUI(isSelected, false)
    }



    /**
     * Selecting animates from scale and alpha 0 to 1 over 200 ms, and deselecting animates from 1
     * to 0.
     */
    private fun updateFavButtonUI(isSelected: Boolean, showAnim: Boolean = true) {
        favButtonStatus = isSelected
        if(showAnim) {
            val selectedScaleFrom = mapAnimFromTo[!isSelected]!!
            val selectedScaleTo = mapAnimFromTo[isSelected]!!
            val selectedAlphaFrom = mapAnimFromTo[!isSelected]!!
            val selectedAlphaTo = mapAnimFromTo[isSelected]!!
            btnFavSelected.alpha = selectedAlphaFrom
            btnFavSelected.scaleX = selectedScaleFrom
            btnFavSelected.scaleY = selectedScaleFrom
            btnFavSelected.animate().scaleX(selectedScaleTo).scaleY(selectedScaleTo).alpha(selectedAlphaTo).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(200).start()
        }else{
            // Scale is restored because an earlier deselect animation leaves it at 0.
            btnFavSelected.scaleX = 1f
            btnFavSelected.scaleY = 1f
            btnFavSelected.alpha = if(isSelected) 1f else 0f
        }
    }

    /**
     * Acts only when shown, so the toggle always hides and never shows.
     */
    fun hide(withAnim: Boolean) {
        removeShowTask()
        if (this.isShown) {
            toggleVisibility(withAnim)
        }
    }


    fun toggleVisibility(withAnim:Boolean) {
        removeShowTask()
        // isShown is false when an ancestor is hidden or the view is detached, so in that case a
        // toggle takes the show branch.
        val isCurrShown = isShown
        if (isCurrShown) {
            if (withAnim) {
                for (i in 0 until arrTools.size) {
                    // Reverse order makes the last tool fade first. With five tools the delays run
                    // 0, 80, 160, 240 and 320 ms down to btnMore.
                    val view = arrTools[arrTools.size - 1 - i]
                    val animBuilder = view.animate().alpha(0f).setDuration(ANIM_DUR_ITEM_FADE).setStartDelay(i* ANIM_DUR_NEXT_DELAY)
                    // Each item slides down by its own height while it fades.
                    animBuilder.translationY(view.height.toFloat())
                    animBuilder.setInterpolator(DecelerateInterpolator())
                    // Only the last-started item has an end action. Because all items share one
                    // duration, it finishes last, and INVISIBLE is set after every fade has
                    // finished.
                    if (i == arrTools.size - 1) {
                        animBuilder.withEndAction {
                            visibility = View.INVISIBLE
                        }
                    }
                    animBuilder.start()
                }
            } else {
                // INVISIBLE keeps the bar's layout space, unlike GONE.
                visibility = View.INVISIBLE
            }
        } else {
            visibility = View.VISIBLE
            for (i in 0 until arrTools.size) {
                val view = arrTools[i]
                if (withAnim) {
                    // Items start transparent and one height lower, then rise in order from
                    // btnMore.
                    view.alpha = 0f
                    view.translationY = view.height.toFloat()

                    val animBuilder = view.animate().alpha(1f).setDuration(ANIM_DUR_ITEM_FADE).setStartDelay(i * ANIM_DUR_NEXT_DELAY)
                    animBuilder.translationY(0f)
                    animBuilder.setInterpolator(DecelerateInterpolator())
                    animBuilder.start()
                } else {
                    // translationY left by an earlier animated hide is reset too, so every item
                    // shows in its place.
                    view.alpha = 1f
                    // Unanimated show also resets translationY, which an earlier animated hide can
                    // leave displaced.
                    view.translationY = 0f
                }
            }
        }
        // Reports the new state immediately, even while the hide animation is still running.
        quoteToolsListener?.onVisibilityChange(!isCurrShown)
    }


    /**
     * Restarts the countdown. For example, a call at time t shows the bar at t + 3.8 s unless hide
     * or toggleVisibility cancels it first. When the bar is already shown, nothing is scheduled.
     */
    fun startShowTask() {
        removeShowTask()
        if(!isShown) {
            showHandler.postDelayed(showTask, SHOW_TASK_DELAY_MS)
        }
    }

    private fun removeShowTask() {
        showHandler.removeCallbacks(showTask)
    }
}
