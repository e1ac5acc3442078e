/*
 * Leeloo auth design: its own layout and fragment, the LeelooLogin theme, and a background
 * drawable built by a LeelooScreenBackground. Later background theme changes are forwarded to that
 * same LeelooScreenBackground.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment

import com.my.mail.R

import ru.pelraro.auth.LoginBackgroundTheme
import ru.pelraro.ui.BackgroundFromNetworkSetter
import ru.pelraro.ui.auth.universal.LeelooUniversalLoginScreenFragment

class LeelooAuthActivityDesign(private val activity: Activity) : AuthActivityDesign {

    private val screenBackground: LeelooScreenBackground = LeelooScreenBackground(activity)

    override fun setupBackground() {
        val backgroundView = activity.findViewById<View>(R.id.picture_background)
        activity.setTheme(R.style.LeelooLogin)

        BackgroundFromNetworkSetter.setupBackground(activity)
        // Assigned after the network setter runs, so this drawable replaces any background the
        // view had by then.
        backgroundView.background = screenBackground.createBackground()
    }

    override fun createScreenFragment(): Fragment = LeelooUniversalLoginScreenFragment()

    override val layoutResId: Int get() = R.layout.login_activity_leeloo

    override fun applyBackgroundTheme(theme: LoginBackgroundTheme) {
        screenBackground.applyTheme(theme)
    }
}
