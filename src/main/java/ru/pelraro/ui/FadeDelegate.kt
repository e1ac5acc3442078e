/*
 * Fades the recycler layout and the toolbar layout of a SlideStackActivity out or in together.
 * Each call looks the views up again, and the safe calls skip any layout that is absent from the
 * current content view.
 */
package ru.pelraro.ui

import com.my.mail.R
import ru.pelraro.uikit.view.FadableLayout

class FadeDelegate(private val activity: SlideStackActivity) {

    fun fadeOut() {
        val recyclerLayout = activity.findViewById<FadableLayout>(R.id.fadable_recycler_view)
        recyclerLayout?.fadeOut()
        val toolbarLayout = activity.findViewById<FadableLayout>(R.id.fadable_toolbar_layout)
        toolbarLayout?.fadeOut()
    }

    fun fadeIn() {
        val recyclerLayout = activity.findViewById<FadableLayout>(R.id.fadable_recycler_view)
        recyclerLayout?.fadeIn()
        val toolbarLayout = activity.findViewById<FadableLayout>(R.id.fadable_toolbar_layout)
        toolbarLayout?.fadeIn()
    }
}
