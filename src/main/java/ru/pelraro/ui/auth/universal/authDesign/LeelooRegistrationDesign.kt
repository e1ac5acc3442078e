/*
 * Leeloo registration design: the leeloo_ registration layouts, the LeelooReg theme set through
 * applyTheme, and a background drawable from its own LeelooScreenBackground.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity
import android.view.View

import com.my.mail.R

import ru.pelraro.ui.BackgroundFromNetworkSetter

class LeelooRegistrationDesign(private val activity: Activity) : RegistrationDesign {

    private val screenBackground: LeelooScreenBackground = LeelooScreenBackground(activity)

    override fun applyTheme() {
        // setTheme only affects views created afterwards, so this must run before the registration
        // layout is inflated.
        activity.setTheme(R.style.LeelooReg)
    }

    override fun setupBackground() {
        val backgroundView = activity.findViewById<View>(R.id.picture_background)

        BackgroundFromNetworkSetter.setupBackground(activity)
        // Assigned after the network setter call, so this drawable replaces any background the
        // view had by then.
        backgroundView.background = screenBackground.createBackground()
    }

    override val libverifyLayoutRes: Int get() = R.layout.leeloo_registration_libverify

    override val switcherLayoutRes: Int get() = R.layout.leeloo_reg_switcher

    override val createAccountLayoutRes: Int get() = R.layout.leeloo_reg_create_account

    override val confirmPhoneLayoutRes: Int get() = R.layout.leeloo_reg_confirm_phone

    override val confirmQuestionLayoutRes: Int get() = R.layout.leeloo_reg_confirm_question
}
