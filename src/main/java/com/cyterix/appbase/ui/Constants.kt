/*
 * Groups string keys and lookup tables that turn text names into Android layout, image, gradient
 * and animation values, along with app-wide strings, limits and names for notifications and
 * sharing. The hash maps are keyed by string names, so get on a name outside the listed keys
 * returns null and the caller has to handle that. The nested objects serve only as namespaces, and
 * the mutable maps are the only state here.
 */
package com.cyterix.appbase.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import com.cyterix.appbase.R

object Constants {
    object POSITION {
        /**
         * These are this code's own markers: 0 and -1 differ from ViewGroup.LayoutParams, where
         * MATCH_PARENT is -1 and WRAP_CONTENT is -2.
         */
        const val MATCH_PARENT = 0
        const val WRAP_CONTENT = -1
        const val NO_RULES_IDENTIFIER = "-"

        // Rule name to the side it anchors to
        val MAP_RULES = hashMapOf(
            "toLeft" to ConstraintSet.LEFT,
            "toRight" to ConstraintSet.RIGHT,
            "toTop" to ConstraintSet.TOP,
            "toBottom" to ConstraintSet.BOTTOM
        )

        /**
         * Maps the names used in position rules to view ids from the app's layouts; "parent"
         * points to a real view id, not to ConstraintSet.PARENT_ID.
         */
        val MAP_REFERENCE_IDS = hashMapOf(
            "parent" to R.id.parentConstraintView,
            "bg_overlay" to R.id.ivBGOverlay,
            "label" to R.id.tvQuoteText,
            "icon" to R.id.ivQuoteIcon,
            "title" to R.id.tvQuoteTitle
        )

        // Alignment name to text alignment value
        val MAP_TEXT_ALIGNMENT = hashMapOf(
            "left" to View.TEXT_ALIGNMENT_VIEW_START,
            "center" to View.TEXT_ALIGNMENT_CENTER,
            "right" to View.TEXT_ALIGNMENT_VIEW_END
        )
    }

    // Scale Type Map
    object IMG_SCALE_TYPE {
        val CENTER_CROP = "centerCrop"
        val CENTER = "center"
        val FIX_XY = "fitXY"
        val FIX_START = "fitStart"
        val CENTER_INSIDE = "centerInside"

        /**
         * Keyed by the string constants above, so a scale name must match their exact case, for
         * example "fitXY"; any other string gives null.
         */
        val MAP_SCALE_TYPE = hashMapOf(
            CENTER_CROP to ImageView.ScaleType.CENTER_CROP,
            CENTER to ImageView.ScaleType.CENTER,
            FIX_XY to ImageView.ScaleType.FIT_XY,
            FIX_START to ImageView.ScaleType.FIT_START,
            CENTER_INSIDE to ImageView.ScaleType.CENTER_INSIDE
        )
    }

    object GRADIENT {
        /**
         * Only four of GradientDrawable's orientations have names here; any other name gives null.
         */
        val MAP_ORIENTATION = hashMapOf(
            "top_bottom" to GradientDrawable.Orientation.TOP_BOTTOM,
            "left_right" to GradientDrawable.Orientation.LEFT_RIGHT,
            "br_tl" to GradientDrawable.Orientation.BR_TL,
            "bl_tr" to GradientDrawable.Orientation.BL_TR
        )
    }

    /**
     * Keys and type names for animation descriptions; the key "interpolator" appears both under
     * PROPERTIES and under INTERPOLATOR with the same value.
     */
    object ANIMATION {
        const val KEY_DURATION = "duration"
        const val KEY_DELAY = "delay"

        const val TYPE_ROTATE = "rotate"
        const val TYPE_SCALE = "scale"
        const val TYPE_TRANSLATION = "translate"
        const val TYPE_FADE = "fade"
        const val TYPE_WIPE = "wipe"

        object PROPERTIES {
            val KEY_FROM = "from"
            val KEY_TO = "to"
            val KEY_INTERPOLATOR = "interpolator"
        }

        object POSITION {
            val RELATIVE = "relative"
            val ABSOLUTE = "absolute"
        }

        object INTERPOLATOR {
            val KEY_INTERPOLATOR = "interpolator"
            val ACCELERATE = "accelerate"
            val ACCELERATE_DECELERATE = "accelerate_decelerate"
            val ANTICIPATE = "anticipate"
            val ANTICIPATE_OVERSHOOT = "anticipate_overshoot"
            val BOUNCE = "bounce"
            val DECELERATE = "decelerate"
            val OVERSHOOT = "overshoot"
            val LINEAR = "linear"
        }

        object REPEAT {
            val KEY_REPEAT_MODE = "repeat_mode"
            val KEY_REPEAT_COUNT = "repeat_count"

            val REPEAT_MODE_REVERSE = "reverse"
            val REPEAT_MODE_RESTART = "restart"
        }
    }

    // Strings
    const val LANGUAGE_ENGLISH = "english"
    /**
     * Aliases LANGUAGE_ENGLISH, so changing that constant also changes the default.
     */
    const val LANGUAGE_DEFAULT = LANGUAGE_ENGLISH
    const val TAGS_ALL = "all"

    /**
     * The separator contains '|', which is special in regular expressions, so splitting with a
     * Regex needs escaping, while String.split with this string matches it literally.
     */
    const val KEY_QUOTE_IS_ID_CONTENT_SEPARATOR = "#|&"
    const val KEY_QUOTE_IS_ID = "id_"
    const val IMAGE_PREFIX_ASSETS = "assets_"
    const val IMAGE_PREFIX_RESOURCE = "res_"
    const val REQ_CODE_WRITE_PERMISSION = 389
    const val PACKAGE_NAME_WHATSAPP = "com.whatsapp"


    // Notification Intent Extras
    const val NOTIFICATION_EXTRA_Q_ID = "extra.q.id"
    const val NOTIFICATION_EXTRA_TAG_TO_OPEN = "extra.tag.open"

    // Limits
    const val BATCH_COUNT = 20
    /**
     * 7 * 60 evaluates to 420 at compile time.
     */
    const val QUOTE_DAILY_REMINDER_DEFAULT_MIN = 7 * 60

    const val QUOTES_FETCH_DELAY = 8640000

    // Quotes shown once, before the others, until SharedPrefStorage.getIsIntroShown
    val INTRO_QUOTE_IDS = arrayListOf("intro_1")

    /**
     * Plain string names for notification layouts; no mapping to views is declared with them.
     */
    object NOTIFICATION_TYPE {
        val TITLE = "title"
        val TEXT = "text"
        val TITLE_TEXT = "title_text"
        val TITLE_BG = "title_bg"
        val TEXT_BG = "text_bg"
        val TEXT_OVERLAY = "text_overlay"
        val TITLE_ICON = "title_icon"
        val TEXT_ICON = "text_icon"
        val TITLE_ICON_BG = "title_icon_bg"
        val TEXT_ICON_BG = "text_icon_bg"
        val TITLE_TEXT_ICON_BG = "title_text_icon_bg"
        val TITLE_TEXT_ICON_IN_BG = "title_text_icon_in_bg"
        val TITLE_TEXT_OVERLAY_IN_BG = "title_text_overlay_in_bg"
        val TITLE_TEXT_ICON_IN_COLOR = "title_text_icon_in_color"
        val TITLE_TEXT_OVERLAY_IN_COLOR = "title_text_overlay_in_color"
    }

    object IMAGE_PATH {
        /**
         * Builds the string from the running package, so for package a.b the result is
         * "a.b.share.image".
         */
        fun getAuthority(context: Context): String = context.packageName + ".share.image"

        val IMAGES_FOLDER_NAME = "images"
        val SCREENSHOT_FILE_NAME = "quote_share_screenshot.png"
    }

}
