/*
 * Base fragment for screens built around a WebView: subclasses supply the WebView and its setup,
 * and this class inflates a shared layout, wires back navigation and recovers from setup failures.
 * Both toolbar back and hardware back go through goBackInWebView, which consumes the press only
 * when the WebView has history. initWebView runs setupWebView and, on a RuntimeException, shows an
 * error dialog whose retry button calls initWebView again, so setup may run several times on the
 * same view.
 */
package ru.pelraro.auth.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.BaseAuthFragment;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.log.Log;

public abstract class BaseWebViewFragment extends BaseAuthFragment implements BaseToolbarActivity.OnBackPressedCallback {

    private final static Log log = Log.getLog(BaseWebViewFragment.class);
    /**
     * Singleton fetched once at class load and shared by every instance; isProviderEnabled is
     * still asked on each addToolbar call.
     */
    private static AuthenticatorConfig config = AuthenticatorConfig.getInstance();

    /**
     * May return null; goBackInWebView then treats the press as not handled.
     */
    @Nullable
    public abstract WebView getWebView();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m, container, false);
    }

    @Override
    public boolean handleToolbarBack() {
        // Returning false means the press was not consumed, and addToolbar's listener then falls
        // back to the activity's onBackPressed.
        return handleHardwareBack();
    }

    @Override
    public boolean handleHardwareBack() {
        return goBackInWebView();
    }

    protected void initWebView(final View view) {
        // Only RuntimeException is caught; it is logged and turned into the retryable error dialog
        // instead of ending the fragment.
        try {
            setupWebView(view);
        } catch (RuntimeException e) {
            log.e("Web view init error", e);
            showLoadError(view);
        }
    }

    protected void addToolbar(View view, String title) {
        // The toolbar is built only when the shared config enables the provider; otherwise the
        // view is left unchanged.
        if (config.isProviderEnabled()) {
            Toolbar toolbar = new Toolbar(getContext());
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.e));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // False means there was no WebView history to go back through, so the press
                    // goes to the activity instead.
                    if (!handleToolbarBack()) {
                        getActivity().onBackPressed();
                    }
                }
            });

            // The view is cast to ViewGroup, so it must be one; inserting at index 0 puts the
            // toolbar before all existing children.
            if (view != null) {
                ((ViewGroup) view).addView(toolbar, 0);
            }
        }
    }

    protected abstract void setupWebView(View view);

    protected void showLoadError(final View view) {
        view.findViewById(R.id.bf).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.b));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.am)
                .setMessage(R.string.cq)
                .setPositiveButton(R.string.bT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries the whole setup on the same view; a repeated failure shows this
                        // dialog again.
                        initWebView(view);
                    }
                })
                .setNegativeButton(R.string.k, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().onBackPressed();
                    }
                });
        builder.create().show();
    }

    protected boolean goBackInWebView() {
        WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
