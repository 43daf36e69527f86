/*
 * Fades a progress overlay in or out in two timed stages, driven only by whether a message is
 * present; the message text itself is never displayed.
 */
package com.cyterix.appbase.ui

import android.view.View
import android.view.animation.OvershootInterpolator

object ProgressBarHelper {

    fun progressBarVisibility(msg: String?, progressLayout: View, progressView: View) {

        if (msg.isNullOrEmpty()) {
            // The isShown checks make repeated calls in the same direction no-ops. isShown is also
            // false when an ancestor is hidden.
            if (progressLayout.isShown) {
                // Resetting to full size and opacity makes the hide always start from a visible
                // state.
                progressView.scaleX = 1f
                progressView.scaleY = 1f
                progressLayout.alpha = 1f
                // First the layout fades out over 150 ms, then the view shrinks over 150 ms, and
                // only then is the layout set to GONE.
                progressLayout.animate().alpha(0f).setDuration(150).withEndAction {
                    progressView.animate().scaleX(0f).scaleY(0f).setDuration(150).withEndAction {
                        progressLayout.visibility = View.GONE
                    }.start()
                }.start()


            }
        } else {
            if (progressLayout.isShown.not()) {
                progressView.scaleX = 0f
                progressView.scaleY = 0f
                progressLayout.alpha = 0f
                progressLayout.visibility = View.VISIBLE
                progressLayout.animate().alpha(1f).setDuration(150).withEndAction {
                    // OvershootInterpolator makes the view grow briefly past full size before
                    // settling over 450 ms.
                    progressView.animate().scaleX(1f).scaleY(1f).setDuration(450).setInterpolator(OvershootInterpolator()).withEndAction {

                    }.start()
                }.start()

            }
        }
    }
}
