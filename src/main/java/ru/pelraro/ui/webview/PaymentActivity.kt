/*
 * Hosts the payment web view. The activity builds a PayFromLetterPresenterImpl from the launching
 * intent's URL and its access fragment, and it acts as the view that turns link callbacks into app
 * navigation.
 */
package ru.pelraro.ui.webview

import android.content.Context
import ru.pelraro.logic.navigation.PendingActionObserver
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.ui.fragments.mailbox.AccessorComponent
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.logic.navigation.Navigator

@LogConfig(logLevel = Level.D, logTag = "PaymentActivity")
class PaymentActivity : AbstractAuthorizedWebViewActivity(), PayFromLetterPresenter.View {

    override fun createPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): AuthorizedWebViewPresenter {
        return createPayFromLetterPresenter(context, webViewInteractor, login)
    }

    /**
     * Fails fast with IllegalArgumentException when the intent lacks the "extra_url" string, so
     * the activity cannot create its presenter without a URL.
     */
    protected fun createPayFromLetterPresenter(context: Context,
                                               webViewInteractor: WebViewInteractor,
                                               login: String): PayFromLetterPresenter {
        val url = intent.getStringExtra("extra_url")
                ?: throw IllegalArgumentException("Extra url must not be null!")

        return PayFromLetterPresenterImpl(getContext(), webViewInteractor, this,
                accessFragment.accessorComponent as AccessorComponent, accessibilityErrorDelegate, login, url)
    }

    /**
     * Asks the located Navigator for an action matching the URL and observes the result on the
     * main thread, where PendingActionObserver runs it with this activity as context.
     */
    override fun openLink(url: String) {
        Locator.from(context).locate(Navigator::class.java)
                .findAction(url)
                .observe(Schedulers.mainThread(),
                        PendingActionObserver(ActivityContextExecutor(this)))
    }
}
