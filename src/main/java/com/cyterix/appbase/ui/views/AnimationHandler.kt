/*
 * Plays property animations on one view from an AnimationData: a comma-separated list of types,
 * each configured by string properties keyed "<type>_<key>". animate() resets the view and sends
 * each type to a builder that starts ObjectAnimators (paired in an AnimatorSet for translate and
 * scale) and records them. The companion holds state shared by every instance: a running list of
 * started animators, a map from id to the animators started under it, and the last id animated. A
 * call with a new id first stops the previous id's animators.
 */
package com.cyterix.appbase.ui.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import com.cyterix.appbase.data.AnimationData
import com.cyterix.appbase.ui.Constants
import com.cyterix.appbase.ui.Constants.ANIMATION.INTERPOLATOR
import com.cyterix.appbase.ui.Constants.ANIMATION.POSITION
import com.cyterix.appbase.ui.Constants.ANIMATION.REPEAT
import com.cyterix.appbase.utils.StringsHelper

class AnimationHandler(private val view: View, private var animationData: AnimationData, private var id : String, private val targetWidth: Int, private val targetHeight: Int) {

    companion object {
        /**
         * Every animator started by any instance is appended here and stays until removeAnim()
         * clears it, so the list grows across calls with different ids.
         */
        private var arrCurrAnimator = arrayListOf<Animator>()

        /**
         * Repeated animate() calls with the same id append to the same list.
         */
        val mapAnimator = hashMapOf<String, ArrayList<Animator>>()
        var prevID : String = ""

        /**
         * Cancels and then ends each recorded animator without removing listeners, drops only the
         * prevID entry from mapAnimator, and empties the shared list; entries for older ids stay
         * in the map.
         */
        fun removeAnim() {
            if (arrCurrAnimator != null) {
                for (animator in arrCurrAnimator!!) {
                    animator.cancel()
                    animator.end()
                }
                mapAnimator.remove(prevID)
            }
            arrCurrAnimator?.clear()
        }
    }

    fun animate() {
        // With no types the view is only made fully visible; nothing running is stopped and prevID
        // is left unchanged.
        if (animationData.types.isNullOrEmpty()) {
            view.alpha = 1.0f
            return
        }
        // Listeners are removed first so end callbacks do not run for the stopped animation. A
        // repeat call with the same id keeps earlier animators running alongside the new ones.
        if (id != prevID) {
            val listAnim = mapAnimator.get(prevID)
            if (listAnim != null) {
                for (animator in listAnim) {
                    animator.removeAllListeners()
                    animator.cancel()
                    animator.end()
                }
                mapAnimator.remove(prevID)
            }
        }
        prevID = id

        // Pivots are fractions of the current size, e.g. width 200 and pivotXVal 0.5 give pivotX
        // 100, the point that scale and rotate turn about.
        view.pivotX = view.width * animationData.pivotXVal
        view.pivotY = view.height * animationData.pivotYVal

        // Types are split without trimming, so "fade, scale" yields " scale", which matches no
        // branch in animateType.
        val types = animationData.types!!.split(",")
        // With fade the view starts hidden; without it, alpha left over from an earlier fade is
        // reset to 1.
        if (!types.contains("fade")) {
            view.alpha = 1.0f
        } else {
            view.alpha = 0.0f
        }

        view.animation?.cancel()
        view.clearAnimation()
        view.animation = null

        // The new animators are those from this index on, and they are copied into this id's map
        // entry.
        val startedBefore = arrCurrAnimator.size
        types.forEach {
            animateType(it)
        }
        // The animators started here are kept under this id, so the next id switch stops them.
        mapAnimator.getOrPut(id) { arrayListOf() }.addAll(arrCurrAnimator.subList(startedBefore, arrCurrAnimator.size))
    }

    /**
     * Unrecognized names are ignored, and "wipe" maps to an empty method, so neither starts an
     * animator.
     */
    private fun animateType(animationType: String) {
        when (animationType) {
            "translate" -> transitionAnimate()
            "scale" -> scaleAnimate()
            "fade" -> alphaAnimate()
            "rotate" -> rotateAnimate()
            "wipe" -> wipeAnimate()
        }
    }

    private fun wipeAnimate() {}

    /**
     * All four positions are percentages. With RELATIVE, also the default when the type is absent,
     * the base is the view's own size; otherwise it is target size minus view size. E.g.
     * targetWidth 1080, view width 200, non-relative xTo 50 gives 0.5*880 = 440 px; relative xFrom
     * -100 gives -200 px.
     */
    private fun transitionAnimate() {
        val yFromP = StringsHelper.toInt(getPropertyForType("yFrom", "translate"), 0)
        val xFromP = StringsHelper.toInt(getPropertyForType("xFrom", "translate"), 0)
        val xToP = StringsHelper.toInt(getPropertyForType("xTo", "translate"), 0)
        val yToP = StringsHelper.toInt(getPropertyForType("yTo", "translate"), 0)
        var yType = getPropertyForType("yType", "translate")
        if (yType.isNullOrEmpty()) {
            yType = POSITION.RELATIVE
        }
        var xType = getPropertyForType("xType", "translate")
        if (xType.isNullOrEmpty()) {
            xType = POSITION.RELATIVE
        }
        var toHeight = (targetHeight - view.height)
        var toWidth = (targetWidth - view.width)
        if (yType == POSITION.RELATIVE) {
            toHeight = view.height
        }
        if (xType == POSITION.RELATIVE) {
            toWidth = view.width
        }
        val yFrom = getAbsoluteValue(yFromP, toHeight)
        val xFrom = getAbsoluteValue(xFromP, toWidth)
        val yTo = getAbsoluteValue(yToP, toHeight)
        val xTo = getAbsoluteValue(xToP, toWidth)

        val interpolatorName = getPropertyForType(Constants.ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "translate")

        // An ObjectAnimator given one value takes the property's current value as its start, so
        // the start position is set here first.
        view.translationY = yFrom
        view.translationX = xFrom
        val duration = getDuration("translate")
        val delay = getDelay("translate")

        val animatorX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, xTo).setDuration(duration.toLong())
        val animatorY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yTo).setDuration(duration.toLong())

        animatorX.startDelay = delay.toLong()
        animatorY.startDelay = delay.toLong()

        setRepeatAnimation(animatorX, "translate")
        setRepeatAnimation(animatorY, "translate")

        // An AnimatorSet's interpolator is passed to its child animators; with no name or an
        // unknown one, each keeps its default.
        val animatorSet = AnimatorSet()
        getInterpolator(interpolatorName)?.let {
            animatorSet.interpolator = it
        }
        animatorSet.play(animatorX).with(animatorY)

        // The set and both axis animators are recorded, so removeAnim() and an id switch stop all
        // three.
        animatorSet.start()
        arrCurrAnimator.add(animatorX)
        arrCurrAnimator.add(animatorY)
        arrCurrAnimator.add(animatorSet)
    }

    // Converts a percentage of the target size into pixels
    private fun getAbsoluteValue(percentValue: Int, targetValue: Int): Float = ((percentValue /100.0)*targetValue).toFloat()

    /**
     * Factors default to 1, meaning no change, and the view scales about the pivot set in
     * animate().
     */
    private fun scaleAnimate() {
        val scaleXF = StringsHelper.toFloat(getPropertyForType("xFrom", "scale"), 1f)
        val scaleYF = StringsHelper.toFloat(getPropertyForType("yFrom", "scale"), 1f)
        val scaleXT = StringsHelper.toFloat(getPropertyForType("xTo", "scale"), 1f)
        val scaleYT = StringsHelper.toFloat(getPropertyForType("yTo", "scale"), 1f)

        val interpolatorName = getPropertyForType(Constants.ANIMATION.INTERPOLATOR.KEY_INTERPOLATOR, "scale")

        view.scaleX = scaleXF
        view.scaleY = scaleYF

        val duration = getDuration("scale")
        val delay = getDelay("scale")

        val animatorX = ObjectAnimator.ofFloat(view, "scaleX", scaleXT).setDuration(duration.toLong())
        val animatorY = ObjectAnimator.ofFloat(view, "scaleY", scaleYT).setDuration(duration.toLong())
        animatorX.startDelay = delay.toLong()
        animatorY.startDelay = delay.toLong()

        setRepeatAnimation(animatorX, "scale")
        setRepeatAnimation(animatorY, "scale")

        val animatorSet = AnimatorSet()
        getInterpolator(interpolatorName)?.let {
            animatorSet.interpolator = it
        }
        animatorSet.play(animatorX).with(animatorY)

        animatorSet.start()
        arrCurrAnimator.add(animatorX)
        arrCurrAnimator.add(animatorY)
        arrCurrAnimator.add(animatorSet)
    }

    /**
     * Degrees, defaulting to 0 → 180; both ends are passed, so the start does not depend on the
     * view's current rotation.
     */
    private fun rotateAnimate() {
        val rotateFrom = StringsHelper.toFloat(
            getPropertyForType("from", "rotate"),
            0.0f
        )
        val rotateTo = StringsHelper.toFloat(
            getPropertyForType("to", "rotate"),
            180.0f
        )
        val duration = getDuration("rotate")
        val delay = getDelay("rotate")
        val interpolatorName =
            getPropertyForType(INTERPOLATOR.KEY_INTERPOLATOR, "rotate")

        val animator =
            ObjectAnimator.ofFloat(view, "rotation", rotateFrom, rotateTo)
                .setDuration(duration.toLong())

        animator.startDelay = delay.toLong()

        setRepeatAnimation(animator, "rotate")

        getInterpolator(interpolatorName)?.let {
            animator.interpolator = it
        }
        animator.start()
        arrCurrAnimator.add(animator)
    }

    /**
     * Defaults to 0 → 1 and, like rotate, passes both ends, so a stored "from" sets the start even
     * though animate() already set alpha to 0.
     */
    private fun alphaAnimate() {
        val duration = getDuration("fade")
        val delay = getDelay("fade")
        val interpolatorName = getPropertyForType(INTERPOLATOR.KEY_INTERPOLATOR, "fade")
        val alphaFrom = StringsHelper.toFloat(getPropertyForType("from", "fade"), 0.0f)
        val alphaTo = StringsHelper.toFloat(getPropertyForType("to", "fade"), 1f)
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, alphaFrom, alphaTo).setDuration(duration.toLong())

        animator.startDelay = delay.toLong()

        getInterpolator(interpolatorName)?.let {
            animator.interpolator = it
        }
        setRepeatAnimation(animator, "fade")
        animator.start()
        arrCurrAnimator.add(animator)
    }

    /**
     * Null, empty or unknown names return null, so callers leave the animator's default
     * interpolator in place.
     */
    private fun getInterpolator(interpolatorName: String?): Interpolator? {

        if (interpolatorName.isNullOrEmpty())
            return null

        return when (interpolatorName) {
            INTERPOLATOR.ACCELERATE -> AccelerateInterpolator()
            INTERPOLATOR.ACCELERATE_DECELERATE -> AccelerateDecelerateInterpolator()
            INTERPOLATOR.ANTICIPATE -> AnticipateInterpolator()
            INTERPOLATOR.ANTICIPATE_OVERSHOOT -> AnticipateOvershootInterpolator()
            INTERPOLATOR.BOUNCE -> BounceInterpolator()
            INTERPOLATOR.OVERSHOOT -> OvershootInterpolator()
            INTERPOLATOR.DECELERATE -> DecelerateInterpolator()
            INTERPOLATOR.LINEAR -> LinearInterpolator()
            else -> null
        }
    }

    /**
     * The count is applied only with a recognized mode; with the mode missing or unknown the
     * animator runs once. It is set on each child animator, not on the AnimatorSet, and -1 equals
     * ValueAnimator.INFINITE.
     */
    private fun setRepeatAnimation(animator: ObjectAnimator, animationType: String) {
        val repeatCount = getRepeatCount(animationType)
        val repeatMode = getRepeatMode(animationType)

        if (repeatMode == REPEAT.REPEAT_MODE_RESTART) {
            animator.repeatMode = ValueAnimator.RESTART
            animator.repeatCount = repeatCount
        } else if (repeatMode == REPEAT.REPEAT_MODE_REVERSE) {
            animator.repeatMode = ValueAnimator.REVERSE
            animator.repeatCount = repeatCount
        }
    }

    private fun getRepeatCount(animationType: String): Int {
        return StringsHelper.toInt(getPropertyForType(REPEAT.KEY_REPEAT_COUNT, animationType), 0)
    }

    private fun getRepeatMode(animationType: String): String? {
        return getPropertyForType(REPEAT.KEY_REPEAT_MODE, animationType)
    }

    /**
     * The result is used as milliseconds, with 0 handed to StringsHelper.toInt as the fallback.
     */
    private fun getDuration(animationType: String): Int {
        return StringsHelper.toInt(getPropertyForType("duration", animationType), 0)
    }

    /**
     * Start delay in milliseconds for every animator of the type, with the same 0 fallback.
     */
    private fun getDelay(animationType: String): Int {
        return StringsHelper.toInt(getPropertyForType("delay", animationType), 0)
    }

    // Properties are stored as "<animationType>_<key>"
    private fun getPropertyForType(key: String, animationType: String): String? {
        // The cast accepts only a String or null; any other stored value type makes it throw
        // ClassCastException.
        return animationData.animationProperties[animationType + "_" + key] as String?
    }

}
