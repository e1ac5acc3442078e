/*
 * Hosts the auth server's second-step page in a WebView and checks each address the page opens.
 * setupWebView first puts cookies in through prepareCookies and then loads getAuthUrl.
 * shouldOverrideUrlLoading passes every url to handleUrl, which dispatches on auth_result to
 * onSuccess, onFail, onSwitchToPassword or onWebViewClose. onSuccess reads the session cookie the
 * page set and sends it in an AUTHENTICATE message through the auth callback.
 */
package ru.pelraro.auth.webview;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.MailAccountConstants;
import ru.pelraro.auth.Message;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A page of the auth server that finishes a login the password alone can not: the second factor
 * or a one-time code. The page ends by opening an address with an "auth_result" parameter:
 * "success" once the session is set, "fail" with an "error_code", "switch_to_password", or
 * "close".
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSecondStepAuthFragment")
public abstract class BaseSecondStepAuthFragment extends BaseWebViewFragment {

    private static final Log LOG = Log.getLog(BaseSecondStepAuthFragment.class);

    private static final String PARAM_RESULT = "auth_result";

    private WebView webView;

    protected abstract String getAuthUrl();

    /**
     * The mailbox the page logs in.
     */
    protected String getEmail() {
        // Null when the fragment has no arguments or they carry no account name; the messages then
        // go out with a null account name.
        return getArguments() == null ? null : getArguments().getString(AccountManager.KEY_ACCOUNT_NAME);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebView(view);
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupWebView(View view) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onError(errorCode);
            }
        });
        ((ViewGroup) view).addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Cookies are set before loadUrl so the page's first request already carries them.
        prepareCookies(CookieManager.getInstance(), getAuthUrl());
        webView.loadUrl(getAuthUrl());
    }

    /**
     * Called before the page loads, to put the cookies it needs.
     */
    protected void prepareCookies(CookieManager cookieManager, String url) {
    }

    private boolean handleUrl(Uri uri) {
        String result = uri.getQueryParameter(PARAM_RESULT);
        if (result == null) {
            // An address without auth_result is an ordinary step of the page and loads in the
            // WebView as usual.
            return false;
        }
        switch (result) {
            case "success":
                onSuccess(uri);
                break;
            case "fail":
                String errorCode = uri.getQueryParameter("error_code");
                // isDigitsOnly is true for an empty string, so the isEmpty check is needed as
                // well. "12" gives 12, while a missing, empty, signed or non-numeric code such as
                // "-3" or "x1" gives -1.
                onFail(TextUtils.isDigitsOnly(errorCode == null ? "" : errorCode) && !TextUtils.isEmpty(errorCode)
                        ? Integer.parseInt(errorCode) : -1);
                break;
            case "switch_to_password":
                onSwitchToPassword();
                break;
            default:
                // Handles "close" and also any result value not listed above.
                onWebViewClose();
                break;
        }
        // Every address that carries a result is handled here and is never loaded by the WebView.
        return true;
    }

    protected void onPageLoaded() {
    }

    /**
     * The page set the session cookie; the login ends with it as the account's token.
     */
    protected void onSuccess(Uri redirectUri) {
        // The cookies are read for the redirect address, so the session has to be set for a domain
        // and path that match it.
        String cookies = CookieManager.getInstance().getCookie(redirectUri.toString());
        String session = findCookie(cookies, MailAccountConstants.SESSION_COOKIE_NAME);
        if (TextUtils.isEmpty(session)) {
            LOG.w("No session after the second step");
            // A success without a session is treated as a failure with code -1, which shows the
            // generic error and closes the page.
            onFail(-1);
            return;
        }
        Bundle data = new Bundle();
        data.putString(AccountManager.KEY_ACCOUNT_NAME, getEmail());
        data.putString(AccountManager.KEY_AUTHTOKEN, session);
        data.putString(Authenticator.KEY_AUTH_TYPE, Authenticator.Type.DEFAULT.toString());
        getAuthCallback().onMessageHandle(new Message(Message.Id.AUTHENTICATE, data));
    }

    protected void onFail(int errorCode) {
        showGenericError();
        close();
    }

    /**
     * Back to the password step of the login.
     */
    protected void onSwitchToPassword() {
        Bundle data = new Bundle();
        data.putString(AccountManager.KEY_ACCOUNT_NAME, getEmail());
        close();
        // The message carries the same mailbox the page was logging in.
        getAuthCallback().onMessageHandle(new Message(Message.Id.ON_NEED_SWITCH_TO_PASSWORD, data));
    }

    protected void onWebViewClose() {
        close();
    }

    /**
     * Called from onReceivedError with the WebView's error code. The view is null before it is
     * created and after it is destroyed, and then no error is shown.
     */
    protected void onError(int errorCode) {
        View view = getView();
        if (view != null) {
            showLoadError(view);
        }
    }

    private void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Nullable
    private static String findCookie(@Nullable String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        // Parses a cookie string such as "a=1; sid=x=y". Each entry is trimmed and split at its
        // first '=', so looking up "sid" gives "x=y". Names match case-sensitively, and entries
        // without '=' are skipped.
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }
}
