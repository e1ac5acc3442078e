/*
 * Supplies the plain presenter with the page address taken from the intent, adding no URL handlers
 * of its own.
 */
package ru.pelraro.ui.webview;

import android.content.Context;

/**
 * A web page of the mail site opened with the session of one account: the page comes in the extra
 * "extra_url" and the account in "account_login", the current one when absent (trusted links,
 * payment plates, the account features of the settings).
 */
public class AuthorizedWebViewActivity extends AbstractAuthorizedWebViewActivity {

    @Override
    protected AuthorizedWebViewPresenter createPresenter(Context context, WebViewInteractor webViewInteractor, String login) {
        // A missing extra_url reaches the presenter as null.
        return new AuthorizedWebViewPresenterImpl(context, webViewInteractor, this, login,
                getIntent().getStringExtra("extra_url"));
    }
}
