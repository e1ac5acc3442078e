/*
 * Default auth design: the plain login layout and fragment, a network-loaded background image with
 * a placeholder color, and no reaction to background theme changes.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.my.mail.R

import ru.pelraro.auth.LoginBackgroundTheme
import ru.pelraro.ui.BackgroundFromNetworkSetter
import ru.pelraro.ui.auth.universal.UniversalLoginScreenFragment

class DefaultAuthActivityDesign(private val activity: Activity) : AuthActivityDesign {

    private val hint: String = activity.resources.getString(R.string.add_your_email)

    override fun setupBackground() {
        activity.setTitle(hint)
        // The cast throws if picture_background is missing or is not an ImageView, so call this
        // only after the activity's layout is set.
        BackgroundFromNetworkSetter.create(
                activity, activity.findViewById<View>(R.id.picture_background) as ImageView, R.color.color_bg_placeholder
        ).apply()
    }

    override fun createScreenFragment(): Fragment = UniversalLoginScreenFragment()

    override val layoutResId: Int get() = R.layout.login_activity

    override fun applyBackgroundTheme(theme: LoginBackgroundTheme) {
        //do nothing
    }
}
