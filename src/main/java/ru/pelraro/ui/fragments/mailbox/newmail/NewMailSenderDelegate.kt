/*
 * Tracks the address a new mail is sent from, as a login plus an optional alias. A selection
 * resolves aliases, rewrites the body's signature suffix and logs an analytics event. saveState
 * and restoreState carry the sender across recreation, after which restoreSpinnerSelection can
 * reselect the restored label.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.data.entities.Alias
import ru.pelraro.utils.runIfBothNonNull

class NewMailSenderDelegate(private val fragment: NewMailFragment, private val initialLogin: String?) {

    /**
     * This label is set only by restoreState, so restoreSpinnerSelection returns false before any
     * restore.
     */
    private var currentSender: String? = null
    private val sender = Sender()

    init {
        setLogin(initialLogin)
    }

    val senderAddress: String
        get() = sender.alias ?: sender.login

    val login: String
        get() = sender.login

    fun selectSender(sender: String) {
        val foundAlias = findAlias(sender)

        // A label matching an alias sends from that alias's account. Any other label is taken as a
        // plain login with no alias.
        if (foundAlias != null) {
            this.sender.alias = foundAlias.alias
            this.sender.login = foundAlias.account
        } else {
            this.sender.alias = null
            this.sender.login = sender
        }

        updateSenderText()
        logSenderChosen()
    }

    fun setLogin(login: String?) {
        sender.login = login ?: ""
    }

    fun hasAlias(): Boolean {
        return sender.alias != null
    }

    fun saveState(out: Bundle) {
        out.putString(EXTRA_LOGIN, sender.login)
        out.putString(EXTRA_ALIAS, sender.alias)
    }

    fun restoreState(arg: Bundle) {
        // A missing login key restores as an empty string, and a missing alias key restores as
        // null.
        sender.login = arg.getString(EXTRA_LOGIN, "")
        sender.alias = arg.getString(EXTRA_ALIAS)

        currentSender = sender.alias ?: sender.login
    }

    fun restoreSpinnerSelection(): Boolean {
        return runIfBothNonNull(
            currentSender,
            fragment.accountSpinner
        ) { sender, spinner ->
            spinner.setSelection(fragment.accountAdapter.findPositionByLabel(sender))
            true
        } ?: false
    }

    private fun findAlias(sender: String): Alias? {
        // The match is exact and case-sensitive. If several aliases share the label, the first one
        // wins.
        return fragment.aliases
            .firstOrNull { alias -> alias.alias == sender }
    }

    private fun updateSenderText() {
        // Without an earlier signature text there is nothing to reformat, so the body is left
        // untouched.
        if (fragment.defaultBody != null) {
            // Choosing an alias replaces the signature with an empty string. Choosing a plain
            // login brings back the fragment's default body text.
            val aliasText = if (sender.alias == null) {
                fragment.getDefaultBody()
            } else {
                ""
            }

            val newText = fragment.replaceSuffix(
                fragment.getBodyText(),
                fragment.defaultBody,
                aliasText
            )

            if (newText != null) {
                // Storing the inserted text as the previous signature means the next selection
                // replaces exactly this text.
                fragment.defaultBody = aliasText
                fragment.bodyEdit.setText(newText)
            } else {
                // Once formatting yields nothing, defaultBody is cleared, so later selections
                // skip this update.
                fragment.defaultBody = null
            }
        }
    }

    @Analytics
    private fun logSenderChosen() {
        val context = getContext()
        val params = LinkedHashMap<String, String>()
        params["action"] = "chose"
        params["email"] = emailTypeForAnalytics
        if (context !is DummyContext) {
            AnalyticsLogger.getInstance(context).logEvent("ChoseSenderEmail_Action", params)
        }
    }

    @get:Keep
    private val emailTypeForAnalytics: String
        get() = when {
            // The order matters: an alias reports "alias" even when its account equals the initial
            // login. Only a plain login equal to the initial login reports "current".
            sender.alias != null -> "alias"
            sender.login == initialLogin -> "current"
            else -> "other"
        }

    @Keep
    private fun getContext(): Context? {
        return fragment.context
    }

    /**
     * This holder is shared by all methods. login is never null, and a null alias means the mail
     * is sent from the login itself.
     */
    private data class Sender(var alias: String? = null, var login: String = "")

    companion object {
        private const val EXTRA_LOGIN = "extra_current_sender_delegate_login"
        private const val EXTRA_ALIAS = "extra_current_sender_delegate_alias"
    }
}
