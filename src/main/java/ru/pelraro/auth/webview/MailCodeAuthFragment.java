/*
 * Web screen that builds its page URL from the fragment arguments plus the email, swaps the action
 * bar title while its view exists, and reports outcome callbacks to analytics. Each outcome
 * override calls the parent first, then logs a "OneTimeCode_Action" event whose params are the
 * action name and the "extra_from" argument as source. Toolbar back is never handled here, while
 * hardware back walks WebView history.
 */
package ru.pelraro.auth.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MailCodeAuthFragment")
public class MailCodeAuthFragment extends BaseSecondStepAuthFragment {

    @Override
    protected String getAuthUrl() {
        // Keeps the path and any query already in "extra_url" and appends email as one more
        // encoded parameter; a base query of a=1 becomes a=1&email=<encoded email>.
        return Uri.parse(getArguments().getString("extra_url")).buildUpon()
                .appendQueryParameter("email", getEmail())
                .build()
                .toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the title before the parent inflates the layout; onDestroyView later puts back the
        // R.string.c title.
        setActionBarTitle(R.string.p);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        setActionBarTitle(R.string.c);
        super.onDestroyView();
    }

    private void setActionBarTitle(@StringRes int title) {
        FragmentActivity activity = getActivity();
        // Does nothing unless the host is an AppCompatActivity that has a support action bar.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(title));
            }
        }
    }

    @Override
    public boolean handleToolbarBack() {
        // Always false, so the base toolbar listener sends the press straight to the activity and
        // skips WebView history.
        return false;
    }

    @Override
    public boolean handleHardwareBack() {
        return goBackInWebView();
    }

    /**
     * Left empty, so a finished page load triggers nothing in this class.
     */
    @Override
    protected void onPageLoaded() {

    }

    @Analytics
    @Override
    protected void onSuccess(Uri redirectUri) {
        super.onSuccess(redirectUri);
        {
            Context context = getActivity();
                // LinkedHashMap keeps action before source; String.valueOf turns a missing source
                // into the text "null".
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("action", String.valueOf("success"));
                params.put("source", String.valueOf(getSource()));
                // The event is skipped when the host context is a DummyContext.
                if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", params);
        }
    }

    @Analytics
    @Override
    protected void onFail(int errorCode) {
        super.onFail(errorCode);
        {
            Context context = getActivity();
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("action", String.valueOf("fail"));
                params.put("source", String.valueOf(getSource()));
                if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", params);
        }
    }

    @Analytics
    @Override
    protected void onSwitchToPassword() {
        super.onSwitchToPassword();
        {
            Context context = getActivity();
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("action", String.valueOf("switch_to_pass"));
                params.put("source", String.valueOf(getSource()));
                if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", params);
        }
    }

    @Analytics
    @Override
    protected void onWebViewClose() {
        super.onWebViewClose();
        {
            Context context = getActivity();
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("action", String.valueOf("webview_close"));
                params.put("source", String.valueOf(getSource()));
                if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", params);
        }
    }

    @Analytics
    @Override
    protected void onError(int errorCode) {
        super.onError(errorCode);
        {
            Context context = getActivity();
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("action", String.valueOf("error"));
                params.put("source", String.valueOf(getSource()));
                if (!(context instanceof DummyContext)) AnalyticsLogger.getEventLogger(context).logEvent("OneTimeCode_Action", params);
        }
    }

    @Keep
    private String getSource() {
        return getArguments().getString("extra_from");
    }
}
