/*
 * Registration step that creates the account with a server command and then opens a confirmation
 * screen. That screen is told whether the command result enabled the verification library. When
 * the command completes, progress is stopped and an error is shown if the alternate email already
 * exists. Otherwise the flag is stored and confirmation starts. The layout comes from the auth
 * design factory. A configuration flag switches in new-account texts, and a configured agreement
 * URL replaces the parent's when one is set.
 */
package ru.pelraro.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RegMailRuCmd
import ru.pelraro.mailbox.cmd.CompleteObserver
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignFactory
import ru.pelraro.ui.fragments.mailbox.RegistrationSafetyVerifyMailRuFragment
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.V, logTag = "RegistrationLibverifyFragment")
open class RegistrationLibverifyFragment : RegistrationSafetyVerifyMailRuFragment() {

    /**
     * Set only from a completed command result and read when the confirmation intent is built; it
     * stays false until then.
     */
    private var useLibVerify = false

    override fun startCreatingAccount() {
        val cmd = RegMailRuCmd(context, accountData)
        // The located RequestArbiter is cast to ExecutorSelector, and completion is observed on
        // the main thread.
        cmd.execute(Locator.locate(context, RequestArbiter::class.java) as ExecutorSelector)
                .observe(Schedulers.mainThread(), object: CompleteObserver<Any>() {
                    override fun onComplete() {
                        // The fragment may have been removed while the command ran, so nothing
                        // touches its views or resources in that case.
                        if (!isAdded) {
                            return
                        }
                        stopProgress()
                        val cmdResult = cmd.result as RegMailRuCmd.Result
                        val altEmailResult = cmdResult.altEmailResult
                        // An existing alternate email stops here. Confirmation is not started, and
                        // useLibVerify keeps its earlier value.
                        if (altEmailResult != null && altEmailResult.isEmailExist) {
                            setEmailExistsError(getString(R.string.reg_err_email_already_exists))
                            return
                        }
                        useLibVerify = cmdResult.isEnabled
                        startConfirmationActivity()
                    }
                })
    }

    override fun getLayoutId(): Int {
        // activity!! expects the fragment to be attached when the layout id is requested.
        val design = AuthDesignFactory(activity!!).createRegistrationDesign()
        return design.libverifyLayoutRes
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val newEmail = root?.findViewById<TextView>(R.id.new_email)
        // When useNewAccountTexts is true, the new-email field shows the fixed new-account name text.
        if (useNewAccountTexts()) {
            newEmail?.text = getString(R.string.new_account_name)
        }
        return root
    }

    override fun getLicenseTextResId(): Int {
        if (useNewAccountTexts()) {
            return R.string.signup_finish_lisence_agreement_text_new
        }
        return super.getLicenseTextResId()
    }

    /**
     * The new-account texts follow the configuration's isCompressionEnabled value, which is read
     * again on every call.
     */
    private fun useNewAccountTexts(): Boolean {
        val configRepository = ConfigurationRepository.from(context)
        return configRepository.configuration.isCompressionEnabled
    }

    override fun getAgreementUrl(): String {
        val configRepository = ConfigurationRepository.from(context)
        val config = configRepository.configuration
        val agreementUrl = config.agreementUrl
        // TextUtils.isEmpty is true for both null and empty strings, so either one falls back to
        // the parent's URL.
        return if (TextUtils.isEmpty(agreementUrl)) {
            super.getAgreementUrl()
        } else agreementUrl
    }

    override fun putExtrasInConfirmationIntent(intent: Intent) {
        super.putExtrasInConfirmationIntent(intent)
        // Written after the parent's extras. The value is whatever onComplete stored, or false if
        // it has not run.
        intent.putExtra(needUseLibVerifyKey, useLibVerify)
    }

    companion object {
        /**
         * JvmField exposes the key as a plain static field for Java callers. The receiving screen
         * must read the boolean under this same key.
         */
        @JvmField
        var needUseLibVerifyKey = "need_use_lib_verify"
    }
}
