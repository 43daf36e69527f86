/*
 * Shows the user's profile screen: avatar, name, a 3D carousel of favourite quotes, and the daily
 * quote reminder time with its on/off switch. init wires the views, restores the reminder state
 * and starts observing the favourites list from QuotesProvider, which feeds
 * displayFavouriteCarousel. Background coroutines load or save the profile image and hand the
 * bitmap to setProfileImage, which switches to the main thread before touching views. The
 * companion object holds process-wide state (the current favourites list and the refresh and
 * image-changed flags) that other screens can read or set between lifecycle calls.
 */
package com.cyterix.appbase.ui.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.jackandphantom.carouselrecyclerview.CarouselLayoutManager
import com.jackandphantom.carouselrecyclerview.CarouselRecyclerview
import com.cyterix.appbase.R
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.models.AlarmQuoteReminder
import com.cyterix.appbase.models.QuotesProvider
import com.cyterix.appbase.repositories.UserInfoClient
import com.cyterix.appbase.ui.adapters.QuotesAdapter
import com.cyterix.appbase.ui.views.QuoteView
import com.cyterix.appbase.utils.FileUtils
import com.cyterix.baseui.BaseActivity
import com.cyterix.baseui.customviews.MTextView
import com.cyterix.baseui.packing.CircleImageView
import com.cyterix.common.logging.Logger
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder

/**
 * Activity that owns the profile screen; most of its views are looked up by id on each use, not
 * cached.
 */
class ActivityProfile : BaseActivity() {
    private val TAG = ActivityProfile::class.java.simpleName
    /**
     * Created in init; can also hide the menu on back press and receives activity results other
     * than the crop result.
     */
    private var menuViewBinder: MenuViewBinder? = null

    private lateinit var recyclerFavouritesCarousel: CarouselRecyclerview
    private lateinit var quotesProvider: QuotesProvider
    /**
     * Language captured at creation and on each change, so closing the menu reloads favourites
     * only when the quotes language really changed.
     */
    private var prevSelectedLanguage = ""

    private var quotesAdapter: QuotesAdapter? = null
    /**
     * Taps on a carousel item open the full-screen favourites view, using the tapped QuoteView as
     * the shared element.
     */
    private val quoteItemClickListener =
        object : QuotesAdapter.QuoteItemClickListener {
            override fun onQuoteClick(
                position: Int,
                quoteView: QuoteView
            ) {
                launchFavFullScreen(position, quoteView)
            }
        }

    /**
     * Called when the carousel settles on an item; redraws that item's quote, sized to the
     * favourite item width and the carousel height.
     */
    private val carouselSelectListener = object : CarouselLayoutManager.OnSelected {
        override fun onItemSelected(position: Int) {
            if (quotesList == null) return
            // In infinite mode the adapter position can exceed the list size, so the modulo maps
            // it back; for example 3 quotes and position 7 give index 1.
            val index = position % quotesList!!.size
            if (index >= quotesList!!.size) {
                Logger.e(TAG, "Position is out of bound $index")
                return
            }
            val data = quotesList!!.get(index)
            // The view is looked up by the raw adapter position, not the wrapped index, because
            // that is the position the layout manager holds.
            val view = recyclerFavouritesCarousel.getCarouselLayoutManager().findViewByPosition(position)
            val quoteView = view?.findViewById<QuoteView>(R.id.quoteView)
            quoteView?.displayQuote(
                data,
                resources.getDimensionPixelOffset(R.dimen.profile_fav_list_item_width),
                recyclerFavouritesCarousel.height,
                true, false, true
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //draw shared elements within this window's own views instead of the overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(false)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Reset on every creation; it only becomes true after a new cropped image is saved in
        // onActivityResult.
        isProfileImageChanged=false
        setContentView(R.layout.activity_profile)
        // Baseline for the language check done when the menu closes.
        prevSelectedLanguage = SharedPrefStorage.getQuotesLanguage(applicationContext)
        init()
        // First display of the reminder time appears without the pop-in animation.
        displayReminderTime(false)
        supportActionBar?.hide()
    }

    /**
     * Can be called from an IO coroutine, so all view changes are posted to the main thread. A
     * null bitmap falls back to the cached random avatar for both the small and the
     * blurred-background image.
     */
    private fun setProfileImage(bitmapProfile: Bitmap?, showAnim: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (bitmapProfile == null) {
                findViewById<CircleImageView>(R.id.ivProfileImg).setImageResource(
                    getDummyProfileID(
                        applicationContext
                    )
                )
                findViewById<ImageView>(R.id.ivProfileBigBG).setImageResource(
                    getDummyProfileID(
                        applicationContext
                    )
                )
            } else {
                findViewById<CircleImageView>(R.id.ivProfileImg).setImageBitmap(bitmapProfile)
                findViewById<ImageView>(R.id.ivProfileBigBG).setImageBitmap(bitmapProfile)
                // Pop-in effect: the small avatar scales from 0 to full size over 200 ms.
                if (showAnim) {
                    findViewById<CircleImageView>(R.id.ivProfileImg).scaleX = 0f
                    findViewById<CircleImageView>(R.id.ivProfileImg).scaleY = 0f
                    findViewById<CircleImageView>(R.id.ivProfileImg).animate().scaleX(1f)
                        .scaleY(1f).setDuration(200).start()
                }
            }
        }
    }

    /**
     * Gets the shared QuotesProvider, observes its favourites LiveData, then asks it to load;
     * results arrive through the observer, never as a return value. It must run before the menu
     * can close, because onMenuClosed uses quotesProvider.
     */
    private fun registerObserver() {
        quotesProvider = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(QuotesProvider::class.java)
        quotesProvider.liveQuotesListFavourites.observe(this, Observer { list ->
            GlobalScope.launch(Dispatchers.Main) {
                list?.let { displayFavouriteCarousel(it) }
            }
        })
        quotesProvider.getFavourites()
    }

    /**
     * The name is re-read on every resume so that a name entered on the profile name screen shows
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        displayProfileName()
        // refreshAdapter is a shared flag; when set, the carousel is rebuilt from the list kept in
        // the companion object, and the flag is cleared so this happens once.
        if(refreshAdapter){
            quotesList?.let {
                displayFavouriteCarousel(it)
            }
            refreshAdapter=false
        }

    }

    /**
     * An empty or missing name shows the tappable placeholder text and hides the name view; the
     * placeholder is faded by alpha rather than hidden.
     */
    private fun displayProfileName() {
        val profileName = SharedPrefStorage.getProfileName(applicationContext, -1)
        if (profileName.isNullOrEmpty()) {
            findViewById<MTextView>(R.id.tvProfileNameEmpty).alpha = 1f
            findViewById<MTextView>(R.id.tvProfileName).visibility = View.INVISIBLE
        } else {
            findViewById<MTextView>(R.id.tvProfileNameEmpty).alpha = 0f
            findViewById<MTextView>(R.id.tvProfileName).visibility = View.VISIBLE
            findViewById<MTextView>(R.id.tvProfileName).text = profileName
        }
    }

    /**
     * Stores the list in the companion object, then builds a new adapter sized to the carousel's
     * current width and height and replaces the old one.
     */
    fun displayFavouriteCarousel(quotesList: ArrayList<QuoteData>) {
        ActivityProfile.quotesList = quotesList
        val width = recyclerFavouritesCarousel.width
        val height = recyclerFavouritesCarousel.height
        quotesAdapter = QuotesAdapter(
            quotesList,
            width, height,
            true
        )
        quotesAdapter?.quoteItemClickListener = quoteItemClickListener
        quotesAdapter?.itemLayoutID = R.layout.item_view_fav_content
        // The adapter repeats items only for lists of fewer than 4 quotes, while the carousel
        // itself is always set to infinite below.
        quotesAdapter?.isInfinite = quotesList.size < 4
        quotesAdapter?.transformImageWidth = true
        recyclerFavouritesCarousel.adapter = quotesAdapter
        recyclerFavouritesCarousel.set3DItem(true)
        recyclerFavouritesCarousel.setIntervalRatio(0.55f)
        recyclerFavouritesCarousel.setInfinite(true)
        recyclerFavouritesCarousel.setAlpha(false)
        recyclerFavouritesCarousel.setFlat(false)
        recyclerFavouritesCarousel.getCarouselLayoutManager()
        recyclerFavouritesCarousel.getSelectedPosition()
        recyclerFavouritesCarousel.setItemSelectListener(carouselSelectListener)
        // An empty list hides the carousel but keeps its space in the layout.
        recyclerFavouritesCarousel.visibility =
            if (quotesList.size == 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Opens the favourites screen inside a drag-to-dismiss wrapper, passing the tapped position so
     * it can open at the same quote.
     */
    private fun launchFavFullScreen(position: Int, view: View) {
        val intent = Intent(baseContext, ActivityFavourites::class.java)
        DragDismissIntentBuilder(applicationContext)
            .setTheme(DragDismissIntentBuilder.Theme.LIGHT)
            .setPrimaryColorResource(R.color.transparent)
            .setShowToolbar(false)
            .setShouldScrollToolbar(false)
            .setFullscreenOnTablets(false)
            .setDragElasticity(DragDismissIntentBuilder.DragElasticity.XLARGE)
            .setDrawUnderStatusBar(true)
            .build(intent)
        intent.putExtra("position", position)
        // The target screen must give its shared element the same transition name for the scene
        // transition to animate.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            view,
            "ii2"
        )
        startActivity(intent, options.toBundle())
    }

    /**
     * Opens the name editor with the tapped placeholder as the shared element named
     * "profile_name".
     */
    private fun launchProfileNameScreen(view: View) {
        val intent = Intent(baseContext, ActivityProfileName::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "profile_name")
        startActivity(intent, options.toBundle())
    }

    private fun onFavViewItemClick(quoteView: QuoteView, position: Int) {
        Toast.makeText(applicationContext, "click $position", Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens a time picker preset to the current time in 12-hour mode.
     */
    private fun showTimePicker() {
        val calendar: Calendar = Calendar.getInstance()
        val dialog = TimePickerDialog.newInstance(object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePickerDialog?, hour: Int, minute: Int, seconds: Int) {
                Logger.d(TAG, "Hour " + hour + ",Minute " + minute)
                // The reminder time is stored as minutes since midnight; 7:05 pm is 19 * 60 + 5 =
                // 1145. The alarm is then rescheduled so the new time takes effect, and the label
                // is redrawn with its animation.
                SharedPrefStorage.setDailyReminderTime(applicationContext, hour * 60 + minute)
                AlarmQuoteReminder(applicationContext).schedule()
                displayReminderTime()
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
        dialog.show(supportFragmentManager, "Datepickerdialog")
    }

    /**
     * Turns the stored minutes since midnight into a 12-hour clock text and a time-of-day phrase.
     * For example, 1290 gives hourOfDay 21, hour 9 and minute 30, and falls in the night branch
     * with "9:30".
     */
    private fun displayReminderTime(showAnim: Boolean = true) {
        val time = SharedPrefStorage.getDailyReminderTime(applicationContext)
        val hourOfDay: Int = time / 60
        var hour: Int = hourOfDay
        // 13 to 23 map to 1 to 11; 12 stays 12, so noon reads as 12.
        if (hour > 12) {
            hour -= 12
        }
        // Midnight (hour 0) reads as 12.
        if (hour == 0) {
            hour = 12
        }
        val minute: Int = time % 60
        var formatID: Int? = null

        // Mid night
        if (0 <= hourOfDay && 1 >= hourOfDay) {
            formatID = R.string.profile_daily_q_mid_night
        }
        // Mid night
        else if (1 <= hourOfDay && 4 >= hourOfDay) {
            formatID = R.string.profile_daily_q_mid_night
        }
        // Dawn
        else if (4 <= hourOfDay && 6 >= hourOfDay) {
            formatID = R.string.profile_daily_q_dawn
        }
        // Morning
        else if (6 <= hourOfDay && 11 >= hourOfDay) {
            formatID = R.string.profile_daily_q_morning
        }
        // Noon
        else if (12 <= hourOfDay && 16 >= hourOfDay) {
            formatID = R.string.profile_daily_q_noon
        }
        // Dusk
        else if (16 <= hourOfDay && 19 >= hourOfDay) {
            formatID = R.string.profile_daily_q_dusk
        }
        // Evening
        else if (19 <= hourOfDay && 20 >= hourOfDay) {
            formatID = R.string.profile_daily_q_evening
        }
        // Night
        else if (20 <= hourOfDay && 24 >= hourOfDay) {
            formatID = R.string.profile_daily_q_night
        }

        // If no range matches, the label is left as it was.
        if (formatID != null) {
            val minuteText: String
            // Pads single-digit minutes, so 5 becomes "05".
            if (minute >= 10) {
                minuteText = minute.toString()
            } else {
                minuteText = "0" + minute.toString()
            }
            // Each string resource is a format with one slot that receives the "h:mm" text.
            findViewById<MTextView>(R.id.tvDailyQuotesTime).text = String.format(
                getString(formatID),
                hour.toString() + ":" + minuteText
            )
            if (showAnim) {
                findViewById<MTextView>(R.id.tvDailyQuotesTime).alpha = 0f
                findViewById<MTextView>(R.id.tvDailyQuotesTime).scaleX = 0f
                findViewById<MTextView>(R.id.tvDailyQuotesTime).scaleY = 0f
                findViewById<MTextView>(R.id.tvDailyQuotesTime).animate().alpha(1f).scaleX(1f)
                    .scaleY(1f).setDuration(200).start()
            } else {
                findViewById<MTextView>(R.id.tvDailyQuotesTime).alpha = 1f
            }
        }
    }

    /**
     * Saves the enabled state first, then plays a quick squash: both scales go to 0 in 100 ms and,
     * through REVERSE with one repeat, back to 1, running together.
     */
    private val onReminderCheckChange: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            SharedPrefStorage.setIsNotificationEnabled(applicationContext, isChecked)
            val animx = ObjectAnimator.ofFloat(
                findViewById<CheckBox>(
                    R.id.btnReminder
                ), "scaleX", 0.0f
            ).setDuration(100)
            val animy = ObjectAnimator.ofFloat(
                findViewById<CheckBox>(
                    R.id.btnReminder
                ), "scaleY", 0.0f
            ).setDuration(100)
            animx.setRepeatMode(ValueAnimator.REVERSE)
            animx.setRepeatCount(1)
            animy.setRepeatMode(ValueAnimator.REVERSE)
            animy.setRepeatCount(1)
            val animatorSet = AnimatorSet()
            animatorSet.play(animx).with(animy)
            animatorSet.start()
        }

    /**
     * Restores the saved switch state; init calls it before attaching the change listener, so this
     * restore neither re-saves nor animates.
     */
    private fun showReminderActiveState() {
        findViewById<CheckBox>(R.id.btnReminder).isChecked =
            SharedPrefStorage.getIsNotificationEnabled(applicationContext)
    }

    /**
     * When the menu is open, back only closes it; otherwise the normal back handling runs.
     */
    override fun onBackPressed() {
        if (menuViewBinder?.isVisible == true) {
            menuViewBinder?.menuVisibility(false)
            return
        }
        super.onBackPressed()
    }

    /**
     * A successful crop result is saved and shown; any other successful result is handed to the
     * menu binder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val result = CropImage.getActivityResult(data)
                // Writing the image file runs on the IO dispatcher; setProfileImage then moves the
                // UI update to the main thread, and the upload starts only after the file is
                // written.
                GlobalScope.launch(Dispatchers.IO) {
                    val uri = result.getUri()
                    val bitmap = FileUtils.writeProfileImage(
                        applicationContext,
                        uri,
                        Bitmap.CompressFormat.JPEG
                    )
                    setProfileImage(bitmap, true)
                    isProfileImageChanged=true
                    UserInfoClient(applicationContext).uploadProfilePhoto()
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                menuViewBinder?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Order matters here: the reminder state is restored before its listener is set, and the
     * observer is registered before the menu can close and reload favourites.
     */
    private fun init() {
        recyclerFavouritesCarousel = findViewById(R.id.recyclerFavouritesCarousel)

        menuViewBinder = MenuViewBinder(
            this,
            findViewById(R.id.viewMenuBG),
            findViewById(R.id.btnCloseMenu),
            findViewById(R.id.menuContainer),
            findViewById(R.id.btnBack),
            findViewById(R.id.btnSettings)
        )
        menuViewBinder?.setUp(object : MenuViewBinder.MenuViewListener {
            override fun onMenuClosed() {
                val curLang = SharedPrefStorage.getQuotesLanguage(applicationContext)
                // Favourites are reloaded only when the quotes language differs from the last one
                // seen; the new value then becomes the baseline.
                if (prevSelectedLanguage != curLang) {
                    quotesProvider.getFavourites()
                    prevSelectedLanguage = curLang
                }
            }
        })
        findViewById<MTextView>(R.id.tvDailyQuotesTime).setOnClickListener {
            showTimePicker()
        }

        showReminderActiveState()
        findViewById<CheckBox>(R.id.btnReminder).setOnCheckedChangeListener(onReminderCheckChange)
        registerObserver()

        // The large background copy of the avatar is kept faint behind the content.
        findViewById<ImageView>(R.id.ivProfileBigBG).alpha = 0.14f
        // The stored image is read off the main thread; a missing image gives null and so the
        // random avatar.
        GlobalScope.launch(Dispatchers.IO) {
            val bitmapProfile: Bitmap? = FileUtils.getProfileImage(applicationContext)
            setProfileImage(bitmapProfile, false)
        }
        findViewById<ImageView>(R.id.ivChangeProfile).setOnClickListener {
            // Starts the cropper with guidelines shown; its result comes back through
            // onActivityResult with the crop request code.
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON)
                .setActivityMenuIconColor(Color.CYAN)
                .start(this@ActivityProfile);
        }
        findViewById<MTextView>(R.id.tvProfileNameEmpty).setOnClickListener {
            launchProfileNameScreen(it)

        }
    }

    /**
     * Empties the shared list, which is the same object handed to displayFavouriteCarousel, so a
     * stale list does not outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        quotesList?.clear()
    }

    /**
     * State kept across instances for the whole process, readable and writable from other screens.
     */
    companion object {
        var isProfileImageChanged = false
        var refreshAdapter = false
        var quotesList: ArrayList<QuoteData>? = null

        private val arrDummyProfilesRes = arrayListOf(
            R.drawable.ic_avatar_three,
            R.drawable.ic_avatar_four,
            R.drawable.ic_avatar_six,
            R.drawable.ic_avatar_two
        )
        private var dummyProfileID: Int? = null
        /**
         * Picks a random avatar on the first call and returns the same one for the rest of the
         * process, so both profile views and later screens match.
         */
        fun getDummyProfileID(context: Context): Int {
            if (dummyProfileID != null)
                return dummyProfileID!!

            // Math.random is below 1, so the index stays below the size; for 4 avatars, 0.8 gives
            // 3.2 and thus index 3. The clamp below keeps the index in range in any case.
            var pos = (Math.random() * (arrDummyProfilesRes.size.toDouble())).toInt()
            if (pos >= arrDummyProfilesRes.size)
                pos = arrDummyProfilesRes.size - 1
            dummyProfileID = arrDummyProfilesRes[pos]
            return dummyProfileID!!
        }
    }
}
