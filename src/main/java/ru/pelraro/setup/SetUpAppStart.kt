/*
 * Sends a one-time app-start request at launch and records in SharedPreferences whether it
 * succeeded and how many attempts failed. setUp decides from those two values whether to send, and
 * the command result comes back through SendResultObserver. Each failure bumps the stored counter;
 * while attempts remain, a connectivity receiver waits for any network and sends again, otherwise
 * a retry-limit error is reported. Because both values persist, the three-failure limit spans app
 * launches, and after one success nothing is sent again.
 */
package ru.pelraro.setup

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.SendAppStartCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate.ErrorReason
import ru.pelraro.util.analytics.AppStartAnalyticsDelegate.SendReason
import ru.pelraro.util.network_state.NetworkStateReceiver
import ru.pelraro.utils.Locator
import ru.pelraro.utils.safeutils.ContextUtil

class SetUpAppStart : SetUp {

    /**
     * These three fields are set only in setUp, so every other method relies on setUp having run
     * first.
     */
    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var analytics: AppStartAnalyticsDelegate

    override fun setUp(app: MailApplication) {
        context = app
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        analytics = AppStartAnalyticsDelegate(context)
        val isNeedToSend = shouldSend()
        if (isNeedToSend) {
            analytics.sendStartEvent(SendReason.INITIAL)
            sendAppStart()
        } else {
            analytics.skipRequest()
        }
    }

    // Not sent yet and fewer than three failed attempts so far
    private fun shouldSend(): Boolean {
        return !prefs.getBoolean(PREF_NAME_SENT_STAT, false)
                && prefs.getInt(PREF_NAME_SEND_RETRY, 0) < 3
    }

    /**
     * apply writes in the background but updates the in-memory value at once, so the shouldSend
     * call right after this sees the new count.
     */
    private fun incrementRetries() {
        prefs.edit().putInt(PREF_NAME_SEND_RETRY, prefs.getInt(PREF_NAME_SEND_RETRY, 0) + 1).apply()
    }

    private fun markSent() {
        prefs.edit().putBoolean(PREF_NAME_SENT_STAT, true).apply()
    }

    /**
     * The observer runs on the immediate scheduler, so the result is handled on whichever thread
     * completes the future.
     */
    private fun sendAppStart() {
        val command = SendAppStartCommand(context)
        val dataManager = Locator.locate(context, RequestArbiter::class.java)
        val observableFuture = command.execute(dataManager)
        observableFuture.observe(Schedulers.immediate(), SendResultObserver())
    }

    /**
     * Counter reaching 3 here, for example after the third failure, makes shouldSend false and
     * ends retries with RETRY_LIMIT.
     */
    private fun handleSendError() {
        incrementRetries()
        if (shouldSend()) {
            val initiator = ContextUtil.createRequestInitiator(context)
            // No send happens now; the retry waits for the receiver to report a usable network.
            initiator.registerReceiver(GoodNetworkStateReceiver(context), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    .start()
        } else {
            analytics.sendErrorEvent(ErrorReason.RETRY_LIMIT)
        }
    }

    private inner class SendResultObserver : ObservableFuture.Observer<CommandStatus<*>> {
        override fun onDone(result: CommandStatus<*>?) {
            handleResult(result)
        }

        fun handleResult(cmdStatus: CommandStatus<*>?) {
            // Any status other than OK, including null, counts as a failed attempt.
            when (cmdStatus) {
                is CommandStatus.OK -> {
                    markSent()
                    analytics.reportStartSent()
                }
                else -> {
                    analytics.sendErrorEvent(ErrorReason.ERROR)
                    handleSendError()
                }
            }
        }

        override fun onCancelled() {
            analytics.sendErrorEvent(ErrorReason.CANCELLED)
            handleSendError()
        }

        override fun onError(e: Exception?) {
            analytics.sendErrorEvent(ErrorReason.EXCEPTION)
            handleSendError()
        }
    }

    // Retries sending as soon as any network becomes available
    private inner class GoodNetworkStateReceiver constructor(context: Context) : NetworkStateReceiver(context) {

        /**
         * Unregisters itself before sending, so later connectivity changes do not trigger a second
         * send while this one runs.
         */
        override fun onStateChanged(networkState: NetworkStateReceiver.NetworkState) {
            when (networkState) {
                NetworkStateReceiver.NetworkState.NONE -> return
                else -> {
                    ContextUtil.createRequestInitiator(this@SetUpAppStart.context).unregisterReceiver(this).start()
                    analytics.sendStartEvent(SendReason.RETRY)
                    sendAppStart()
                }
            }
        }
    }

    companion object {
        private const val PREF_NAME_SEND_RETRY = "send_app_start_start_retries"
        private const val PREF_NAME_SENT_STAT = "send_app_start_stat"
    }
}
