/*
 * Renders one quote into an inflated layout: a background colored by the theme color, a gradient
 * or an image, an overlay image, an icon image and three stroked text views. displayQuote fills in
 * the text, images and backgrounds, then preUISetUp rebuilds the lists that pair each view with
 * its position, text and animation data, and places or hides the views. Those lists and the target
 * size stored by displayQuote are shared state that hideOnScrollViews and onHighlight read later,
 * so displayQuote should run first. onHighlight rebuilds the lists, hides the animated views and
 * starts their animations after 200 ms.
 */
package com.cyterix.appbase.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.cyterix.appbase.R
import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.data.GradientProperties
import com.cyterix.appbase.data.PositionData
import com.cyterix.appbase.data.QuoteData
import com.cyterix.appbase.data.QuoteTextProperties
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.utils.AppImageUtils
import com.cyterix.appbase.utils.FileUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.util.UUID

class QuoteView(
    context: Context,
    attrs: AttributeSet?
) :
    ConstraintLayout(context, attrs) {

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this inflate
        // must stay above the findViewById properties below, or their non-null lookups would find
        // nothing.
        LayoutInflater.from(context).inflate(R.layout.quote_view, this, true)
    }

    /**
     * Stays zero until displayQuote stores the size used for positioning, width scaling and
     * animations.
     */
    private var targetWidth:Int = 0
    private var targetHeight:Int = 0

    private var parentLayout: ConstraintLayout = findViewById(R.id.parentConstraintView)
    private val ivBG: ImageView = findViewById(R.id.ivBG)
    private val ivQuoteIcon: ImageView = findViewById(R.id.ivQuoteIcon)
    private val ivBGOverlay: ImageView = findViewById(R.id.ivBGOverlay)
    private val tvQuoteText: StrokedTextView = findViewById(R.id.tvQuoteText)
    private val tvQuoteTitle: StrokedTextView = findViewById(R.id.tvQuoteTitle)
    private val tvQuoteAuthor: StrokedTextView = findViewById(R.id.tvQuoteAuthor)
    /**
     * These pair lists are cleared and refilled on every preUISetUp, and later steps iterate them
     * in insertion order.
     */
    private var arrPairTextViews = arrayListOf<Pair<StrokedTextView, QuoteTextProperties?>>()
    private var arrPairPositionData = arrayListOf<Pair<View, PositionData?>> ()
    private var arrPairAnimationData = arrayListOf<Pair<View, AnimationData?>> ()
    private var arrPairScaleType = arrayListOf<Pair<ImageView, String>> ()
    private var themeColor: Int? = null
    private var qID: String = ""

    fun displayQuote(
        quoteData: QuoteData,
        targetWidth: Int,
        targetHeight: Int,
        dontShowAnimation: Boolean = false,
        loadImages: Boolean = true,
        transformImageToWidth: Boolean,
    ) {

        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        // bgPath and innerBGPath are used as drawable resource IDs.
        quoteData.bgPath?.let { ivBG.setImageResource(it) }
        quoteData.innerBGPath?.let { ivBGOverlay.setImageResource(it) }
        qID = quoteData.q_id
        tvQuoteText.text = quoteData.quoteText
        tvQuoteTitle.text = quoteData.quoteTitleText
        tvQuoteAuthor.text = quoteData.quoteAuthorText
        themeColor = quoteData.themeColor
        // setBackgroundColor replaces the background drawable, so a gradient applied later in this
        // method wins over the theme color.
        themeColor?.let {
            ivBG.setBackgroundColor(it)
        }

        // When loadImages is false, the three image views and their scale types keep whatever they
        // showed before.
        if (loadImages) {
            displayImage(ivBG, quoteData.bgImage, transformImageToWidth)
            displayImage(
                ivBGOverlay,
                quoteData.overlayViewData?.imgURL,
            )
            displayImage(
                ivQuoteIcon,
                quoteData.iconImage?.imgURL,
            )
            setScaleType(ivBGOverlay,quoteData.overlayViewData?.scaleType)
            setScaleType(ivQuoteIcon,quoteData.iconImage?.scaleType)
        }

        // Color runs after image for each view, so a non-null bgColor replaces the background
        // image set just before it.
        setBackgroundImage(quoteData.overlayViewData?.backgroundImage,ivBGOverlay)
        setBackgroundImage(quoteData.iconImage?.backgroundImage,ivQuoteIcon)
        setBackgroundColor(quoteData.overlayViewData?.bgColor,ivBGOverlay)
        setBackgroundColor(quoteData.iconImage?.bgColor,ivQuoteIcon)

        quoteData.bgGradientProperties?.let {
            applyGradient(it)
        }

        // preSetUpAnimViews must follow preUISetUp because it reads the animation list that
        // preUISetUp just rebuilt.
        preUISetUp(quoteData, dontShowAnimation)
        preSetUpAnimViews()
    }


    private fun setBackgroundImage(bgImg:String?,view: View) {
        view.background = AppImageUtils.getDrawableImage(context, bgImg,)
    }

    private fun setBackgroundColor(color: Int?,view: View) {
        color?.let {
            view.setBackgroundColor(it)
        }
    }

    private fun applyGradient(gradientProperties: GradientProperties) {
        // With no colors, ivBG keeps the theme color or whatever background it already had.
        if (gradientProperties.arrColors.isEmpty())
            return
        val gd = GradientDrawable(
            gradientProperties.gradientOrientation,
            gradientProperties.arrColors.toIntArray()
        )
        gd.gradientType = GradientDrawable.LINEAR_GRADIENT
        gd.cornerRadius = 0f
        ivBG.background = gd

    }

    private fun preUISetUp(
        quoteData: QuoteData,
        dontShowAnimation: Boolean,
    ) {

        // Clearing first keeps repeated calls from stacking duplicate pairs, and pairs are added
        // even when their data is null.
        arrPairPositionData.clear()
        arrPairTextViews.clear()
        arrPairAnimationData.clear()
        arrPairScaleType.clear()
        arrPairPositionData.add(Pair(ivBGOverlay, quoteData.overlayViewData?.positionData))
        arrPairPositionData.add(Pair(ivQuoteIcon, quoteData.iconImage?.positionData))
        arrPairPositionData.add(Pair(tvQuoteTitle, quoteData.quoteTitle?.positionData))
        arrPairPositionData.add(Pair(tvQuoteText, quoteData.quoteLabel?.positionData))
        arrPairPositionData.add(Pair(tvQuoteAuthor, quoteData.quoteAuthor?.positionData))

        arrPairTextViews.add(Pair(tvQuoteText, quoteData.quoteLabel?.textProperties))
        arrPairTextViews.add(Pair(tvQuoteTitle, quoteData.quoteTitle?.textProperties))
        arrPairTextViews.add(Pair(tvQuoteAuthor, quoteData.quoteAuthor?.textProperties))

        // With dontShowAnimation the animation list stays empty, so preSetUpAnimViews,
        // hideOnScrollViews and the delayed animation loop touch no view.
        if (!dontShowAnimation) {
            arrPairAnimationData.add(Pair(ivBGOverlay, quoteData.overlayViewData?.animationData))
            arrPairAnimationData.add(Pair(ivQuoteIcon, quoteData.iconImage?.animationData))
            arrPairAnimationData.add(Pair(tvQuoteText, quoteData.quoteLabel?.animationData))
            arrPairAnimationData.add(Pair(tvQuoteTitle, quoteData.quoteTitle?.animationData))
            arrPairAnimationData.add(Pair(tvQuoteAuthor, quoteData.quoteAuthor?.animationData))
        }

        // A text view whose properties are null keeps the decoration it had before.
        arrPairTextViews.forEach {
            if (it.second != null)
                setTextUI(
                    textProperties = it.second!!,
                    tvQuoteText = it.first,
                    language = quoteData.language
                )
        }

        // Every view starts hidden and becomes visible only with position data; for example, a
        // quote with no title position leaves tvQuoteTitle INVISIBLE, so it still takes up layout
        // space.
        arrPairPositionData.forEach {
            it.first.animation?.cancel()
            it.first.visibility = View.INVISIBLE
            if (it.second != null) {
                it.first.visibility = View.VISIBLE
                positionView(it.first, it.second!!)
            }
        }

    }

    /**
     * Null or empty falls back to CENTER_INSIDE, while a name missing from the map leaves the
     * current scale type unchanged.
     */
    private fun setScaleType(iv: ImageView,scaleType: String?){
        if(scaleType.isNullOrEmpty()){
            iv.scaleType=ImageView.ScaleType.CENTER_INSIDE
        }else{
            Constants.IMG_SCALE_TYPE.MAP_SCALE_TYPE[scaleType]?.let {
                iv.scaleType=it
            }
        }
    }

    private fun displayImage(iv: ImageView, strURL: String?,transformToWidth:Boolean = false, ) {
        val url = FileUtils.getFormattedImagePath(strURL)
        // A load still pending for an earlier quote is dropped, so it cannot land on this one.
        Picasso.get().cancelRequest(iv)
        if (url.isNullOrEmpty()) {
            iv.setImageBitmap(null)
            return
        }
        // Paths starting with res_ are resolved locally through AppImageUtils instead of going
        // through Picasso.
        if(url.startsWith("res_")){
            iv.setImageDrawable(AppImageUtils.getDrawableImage(context,url))
        }else {
            val rc = Picasso.get()
                .load(url)
            // In displayQuote only ivBG asks for this, and it scales to the targetWidth stored at
            // that moment.
            if(transformToWidth)
                rc.transform(ImageTransformation.getTransformation(iv,targetWidth))
            rc.into(iv)
        }
    }

    private fun setTextUI(
        textProperties: QuoteTextProperties,
        tvQuoteText: StrokedTextView,
        language: String
    ) {
        val textDecorator = TextDecorator(tvQuoteText, textProperties, language)
        textDecorator.decorate()
    }

    private fun positionView(
        view: View,
        positionData: PositionData,
    ) {
        ViewAligner(
            view,
            positionData,
            parentLayout,
            targetWidth,
            targetHeight
        ).apply()

    }

    /**
     * Cloning the current constraints keeps everything else in place and only pins the overlay's
     * left and top edges to the parent with zero margin.
     */
    private fun setBGOverlayConstraints() {
        val set = ConstraintSet()
        set.clone(parentLayout)
        set.connect(
            ivBGOverlay.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            0
        )

        set.connect(
            ivBGOverlay.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            0
        )

        set.applyTo(parentLayout)
    }

    /**
     * Views without animation data are shown at full alpha, while animated ones drop to alpha 0
     * until onHighlight runs again; return@forEach only skips to the next pair.
     */
    fun hideOnScrollViews() {
        arrPairAnimationData.forEach {
            it.first.animation?.reset()
            it.first.animation?.cancel()
            if(it.second == null){
                it.first.alpha = 1f
                return@forEach
            }
            it.first.alpha = 0f
        }
    }

    /**
     * Hides views that will be animated so they do not flash at their final state before the
     * delayed start.
     */
    private fun preSetUpAnimViews(){
        arrPairAnimationData.forEach {
            if(it.second != null)
                it.first.alpha = 0f
        }
    }

    /**
     * The preUISetUp call repositions the views and rebuilds the animation list from this
     * quoteData before any animation starts.
     */
    fun onHighlight(quoteData: QuoteData,dontShowAnimation: Boolean=false) {
        preUISetUp(quoteData, dontShowAnimation = dontShowAnimation)
        // Each highlight gets its own animation ID.
        val animationID = UUID.randomUUID().toString()
        // AnimationHandler.removeAnim runs before the new handlers are created.
        AnimationHandler.removeAnim()
        preSetUpAnimViews()
        // The delayed block reads arrPairAnimationData when it runs, so a preUISetUp within those
        // 200 ms changes which views animate.
        postDelayed({
            arrPairAnimationData.forEach {
                if(it.second != null)
                    AnimationHandler(
                        it.first,
                        it.second!!,
                        animationID,
                        targetWidth,
                        targetHeight
                    ).animate()
            }
        }, 200)
    }

    /**
     * Scales a bitmap to desiredWidth and keeps its aspect ratio; for example, 1000x500 at
     * desiredWidth 720 gives a ratio of 0.5 and a result of 720x360, created without filtering.
     */
    object ImageTransformation {
        fun getTransformation(imageView: ImageView, desiredWidth: Int): Transformation {
            return object : Transformation {

                override fun transform(source: Bitmap): Bitmap {
                    val aspectRatio = source.height.toDouble() / source.width.toDouble()
                    val targetHeight = (desiredWidth * aspectRatio).toInt()
                    val result = Bitmap.createScaledBitmap(source, desiredWidth, targetHeight, false)
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle()
                    }
                    return result
                }

                override fun key(): String {
                    // The key includes the width, so Picasso's cache keeps each width apart.
                    return "transformation desiredWidth $desiredWidth"
                }
            }
        }
    }
}
