/*
 * Default registration design: the standard registration layouts, a network-loaded background with
 * a placeholder color, and an applyTheme that leaves the activity's current theme unchanged.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.my.mail.R

import ru.pelraro.ui.BackgroundFromNetworkSetter

class DefaultRegistrationDesign(private val activity: Activity) : RegistrationDesign {

    override fun setupBackground() {
        // As in the default auth design, this fails unless picture_background exists as an
        // ImageView, so the layout must already be set.
        BackgroundFromNetworkSetter.create(
                activity,
                activity.findViewById<View>(R.id.picture_background) as ImageView,
                R.color.color_bg_placeholder
        ).apply()
    }

    override val libverifyLayoutRes: Int get() = R.layout.registration_libverify

    override val switcherLayoutRes: Int get() = R.layout.reg_switcher

    override val createAccountLayoutRes: Int get() = R.layout.reg_create_account

    override val confirmPhoneLayoutRes: Int get() = R.layout.reg_confirm_phone

    override val confirmQuestionLayoutRes: Int get() = R.layout.reg_confirm_question

    override fun applyTheme() {
        //do nothing
    }
}
