/*
 * Runs a provider's sign-in page in a WebView. onCreate builds an OAuth2Helper from the arguments,
 * setupWebView opens the authorization url it builds, and the WebViewClient catches the redirect
 * to the registered redirect uri. onRedirect turns the code in that redirect into an AUTHENTICATE
 * message for the auth callback, and onMessageHandle closes the page when the login fails.
 * Subclasses supply only the auth type and the toolbar title.
 */
package ru.pelraro.auth.webview;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.auth.AuthMessageCallback;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseMessageVisitor;
import ru.pelraro.auth.Message;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A provider's OAuth2 sign-in page. The code the page ends with is sent as the credential of an
 * AUTHENTICATE message; the own server trades it for the provider's tokens.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseOauth2AccessTokenFragment")
public abstract class BaseOauth2AccessTokenFragment extends BaseWebViewFragment implements AuthMessageCallback {

    private static final Log LOG = Log.getLog(BaseOauth2AccessTokenFragment.class);

    private WebView webView;
    private OAuth2Helper helper;

    protected abstract Authenticator.Type getAuthType();

    protected abstract String getTitle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty Bundle, so the helper never holds null. With no redirect
        // uri in the arguments, isRedirect is false for every url.
        helper = new OAuth2Helper(getArguments() == null ? new Bundle() : getArguments());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToolbar(view, getTitle());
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
                // Returning true stops the WebView from loading the redirect address itself; every
                // other url loads as usual.
                if (helper.isRedirect(url)) {
                    onRedirect(url);
                    return true;
                }
                return false;
            }
        });
        ((ViewGroup) view).addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The helper comes from onCreate, which the fragment lifecycle runs before any view is
        // created, so it is already set here.
        webView.loadUrl(helper.buildAuthorizationUrl());
    }

    private void onRedirect(String url) {
        String code = helper.getCode(url);
        // A redirect without a code, as when the user denies access, carries an error parameter
        // instead. The error is logged and the page is closed without sending a message.
        if (code == null) {
            LOG.w("Sign-in page ended with " + helper.getError(url));
            close();
            return;
        }
        Bundle data = new Bundle();
        // The login hint stands in as the account name and is null when the arguments had none.
        data.putString(AccountManager.KEY_ACCOUNT_NAME, helper.getLoginHint());
        data.putString(AccountManager.KEY_PASSWORD, code);
        data.putString(Authenticator.KEY_AUTH_TYPE, getAuthType().toString());
        getAuthCallback().onMessageHandle(new Message(Message.Id.AUTHENTICATE, data));
    }

    /**
     * A login that failed leaves the page with the error shown.
     */
    @Override
    public void onMessageHandle(Message message) {
        // Only the two failure kinds are handled here; every other message gets
        // BaseMessageVisitor's own handling.
        message.accept(new BaseMessageVisitor() {
            @Override
            public void onAuthError(Message message) {
                showGenericError();
                close();
            }

            @Override
            public void onAuthFailed(Message message) {
                showGenericError();
                close();
            }
        });
    }

    /**
     * getFragmentManager returns null once the fragment is detached, and then there is nothing to
     * pop.
     */
    private void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }
}
