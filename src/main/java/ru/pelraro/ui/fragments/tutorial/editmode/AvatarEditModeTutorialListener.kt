package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.MotionEvent
import android.view.View

import com.my.mail.R

import ru.pelraro.ui.fragments.tutorial.AvatarParams

import kotlin.math.pow

class AvatarEditModeTutorialListener(
    context: Context,
    private val tutorialHandler: EditModeTutorial.TutorialHandler,
    private val params: AvatarParams,
    private val radius: Double
) : TouchListenerOnNonFocusableView(context) {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val onTouch = super.onTouch(v, event)
        // Only a tap the gesture detector accepts is routed; anything else returns the detector's
        // result unchanged.
        return if (onTouch) {
            // A tap on the close view is not consumed, so the view's own click listener still
            // runs.
            if (v.id == R.id.tutorial_close) {
                false
            } else if (event.isTouchInsideAvatar(params, radius)) {
                // not consumed, so the touch reaches the avatar below
                tutorialHandler.onAvatarTouched(); false
            } else {
                // A tap outside the avatar is consumed after the handler is told.
                tutorialHandler.onOutsideTouched(); true
            }
        } else onTouch
    }

    // the avatar is a circle of the given radius whose bounding box starts at the location
    private fun MotionEvent.isTouchInsideAvatar(params: AvatarParams, radius: Double) : Boolean {
        // With no known location, no touch counts as inside the avatar.
        params.location ?: return false
        // The centre is the location shifted by the radius on both axes; a point exactly on the
        // rim counts as outside.
        return (this.x - params.location.x - radius).pow(2.0) + (this.y - params.location.y - radius).pow(2.0) < radius.pow(2.0)
    }
}
