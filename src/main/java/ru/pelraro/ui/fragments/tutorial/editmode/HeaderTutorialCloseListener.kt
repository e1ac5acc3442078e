/*
 * Hides the tutorial when the header gets a touch that the base gesture detector accepts.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.content.Context
import android.view.MotionEvent
import android.view.View

import ru.pelraro.ui.fragments.tutorial.MailsTutorialPresenter

class HeaderTutorialCloseListener(
    context: Context,
    private val presenterView: MailsTutorialPresenter.View?
) : TouchListenerOnNonFocusableView(context) {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val onTouch = super.onTouch(v, event)
        // With no presenter view the event is still consumed, but nothing is hidden.
        if (onTouch) {
            presenterView?.hideTutorial(true)
        }
        return onTouch
    }
}
