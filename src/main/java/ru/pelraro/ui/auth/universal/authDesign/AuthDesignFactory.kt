/*
 * Picks the Leeloo or the default implementation of the auth and registration designs for an
 * activity. Both create methods use the same test, so the login and registration screens always
 * get matching designs.
 */
package ru.pelraro.ui.auth.universal.authDesign

import android.app.Activity

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager

class AuthDesignFactory(private val activity: Activity) {

    fun createAuthDesign(): AuthActivityDesign {
        // Leeloo only when the leelooDesignFeature flag is on and the two-step auth config allows
        // both skip and remember-device; if any of these is false, the default design is used.
        return if (isLeelooFeatureEnabled() && isTwoStepAuthEnabled()) {
            LeelooAuthActivityDesign(activity)
        } else {
            DefaultAuthActivityDesign(activity)
        }
    }

    fun createRegistrationDesign(): RegistrationDesign {
        return if (isLeelooFeatureEnabled() && isTwoStepAuthEnabled()) {
            LeelooRegistrationDesign(activity)
        } else {
            DefaultRegistrationDesign(activity)
        }
    }

    private fun isLeelooFeatureEnabled(): Boolean {
        with(activity.applicationContext) {
            return CommonDataManager.getInstance(this).isFeatureEnabled(MailFeature.leelooDesignFeature, this)
        }
    }

    private fun isTwoStepAuthEnabled(): Boolean {
        with(ConfigurationRepository.getInstance(activity.applicationContext)) {
            val twoStepAuth = configuration.getTwoStepAuth()
            return twoStepAuth.getAllowSkip() && twoStepAuth.getRememberDevice()
        }
    }
}
