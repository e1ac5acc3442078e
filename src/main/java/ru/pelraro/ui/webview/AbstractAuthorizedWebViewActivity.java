/*
 * Builds the screen's views in code, hands the web view to a presenter through
 * WebViewInteractorImpl and starts that presenter off the main thread. The presenter drives the
 * screen back through the View methods, which move view changes to the UI thread. The interactor
 * posts every web view change to the web view's own thread. Subclasses only choose the presenter;
 * the login comes from getLogin, and onDestroy releases both the presenter and the web view.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.my.mail.R;

import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Screen with a web page opened with the session of one account ("account_login", the current
 * account by default). The subclass gives the presenter, which loads the page and handles what the
 * page asks for; the screen shows the page, the progress of loading and the error when the session
 * of the account is not valid.
 */
@LogConfig(logLevel = Level.D, logTag = "AbstractAuthorizedWebViewActivity")
public abstract class AbstractAuthorizedWebViewActivity extends AccessActivity implements AuthorizedWebViewPresenter.View {

    private static final Log LOG = Log.getLog(AbstractAuthorizedWebViewActivity.class);

    /**
     * Null while createContentView has not run, for example when the web view could not be
     * created; every use checks it.
     */
    @Nullable
    private WebView webView;
    private ProgressBar progressView;
    private TextView errorView;
    @Nullable
    private AuthorizedWebViewPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow goes through onOptionsItemSelected to the same back handling as the
            // system button.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Creating a web view fails where the system has no usable WebView: the wrapper reports
        // it and closes the screen.
        new WebViewCreatorWraper(this).inflateWebView(new Runnable() {
            @Override
            public void run() {
                setContentView(createContentView());
            }
        });
        if (webView != null) {
            // Reached only once the content view, and with it the web view, has been built;
            // otherwise the screen gets no presenter.
            presenter = createPresenter(this, new WebViewInteractorImpl(webView), getLogin());
            // Its start asks Play services for the advertising id, which is refused on the main thread:
            // it runs on a background thread, and the web view and this screen take its calls on theirs.
            Schedulers.background().schedule(presenter::start);
        }
    }

    /**
     * Called once from onCreate on the main thread, with this activity as context and getLogin's
     * result as login.
     */
    protected abstract AuthorizedWebViewPresenter createPresenter(Context context, WebViewInteractor webViewInteractor, String login);

    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(this);
        progressView.setVisibility(View.GONE);
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(this);
        errorView.setGravity(Gravity.CENTER);
        // The padding is half the toolbar's minimum height on every side: a 112 px minimum height
        // gives 56 px of padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.toolbar_min_height) / 2;
        errorView.setPadding(padding, padding, padding, padding);
        errorView.setVisibility(View.GONE);
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * The account whose session the page is opened with.
     */
    protected String getLogin() {
        String login = getIntent().getStringExtra("account_login");
        // An absent extra and an empty one both fall back to the current login.
        return TextUtils.isEmpty(login) ? CommonDataManager.from(this).getCurrentLogin() : login;
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is stopped before the web view is destroyed, while the view it works
            // with still exists.
            presenter.stop();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow behaves exactly like the back button, including stepping back through
            // the web history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages opened in the web view before it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (presenter != null) {
            // The presenter is told only when the screen is really left, not when back stays
            // inside the web history.
            presenter.onLeaveScreen();
        }
        super.onBackPressed();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // The presenter may call from its background thread, so the change is moved to the UI
        // thread; progressView is null if the content view was never built.
        runOnUiThread(() -> {
            if (progressView != null) {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showError(String login) {
        LOG.w("Session of the account is not valid, the page is not opened");
        // The web view is hidden, not destroyed, and the message is the update-credentials title
        // formatted with the login.
        runOnUiThread(() -> {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setText(getString(R.string.update_credentials_dialog_title, login));
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setActionBarTitle(String title) {
        // Without an action bar the title is dropped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    private static class WebViewInteractorImpl implements WebViewInteractor {

        private final WebView webView;
        private final String userAgent;

        WebViewInteractorImpl(WebView webView) {
            this.webView = webView;
            // Read once here, on the main thread in onCreate; getUserAgent keeps returning this
            // value even after setUserAgent.
            this.userAgent = webView.getSettings().getUserAgentString();
        }

        @Override
        public void setWebViewClient(WebViewClient webViewClient) {
            webView.post(() -> webView.setWebViewClient(webViewClient));
        }

        @Override
        public void enableJavaScript() {
            webView.post(() -> webView.getSettings().setJavaScriptEnabled(true));
        }

        @Override
        public void researchForAutotestOnly() {
            // The true argument also clears the cached files on disk, not only the in-memory
            // cache.
            webView.post(() -> webView.clearCache(true));
        }

        @Override
        public void addLoggingInterface(WebViewEventsConfig config) {
            // The interface gets the application context and no AMP listener, so the page's calls
            // only reach the analytics part of WebViewLoggingInterface.
            webView.post(() -> webView.addJavascriptInterface(new WebViewLoggingInterface(
                    webView.getContext().getApplicationContext(), config, null), "MailRuWebviewInterface"));
        }

        @Override
        public void setAcceptThirdPartyCookies(boolean accept) {
            // Third-party cookies are allowed or refused for this web view only.
            webView.post(() -> CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept));
        }

        @Override
        public String getUserAgent() {
            return userAgent;
        }

        @Override
        public void setUserAgent(String userAgent) {
            webView.post(() -> webView.getSettings().setUserAgentString(userAgent));
        }

        @Override
        public void loadUrl(String url) {
            webView.post(() -> webView.loadUrl(url));
        }

        @Override
        public String getTitle() {
            return webView.getTitle();
        }
    }
}
