/*
 * Second-step web screen whose base web view setup is deferred into a callback run by
 * WebViewCreatorWraper.inflateWebView.
 */
package ru.pelraro.ui.auth;

import android.view.View;

import ru.pelraro.auth.webview.MailSecondStepFragment;
import ru.pelraro.ui.webview.WebViewCreatorWraper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MailSecondStepWrappedFragment")
public class MailSecondStepWrappedFragment extends MailSecondStepFragment {
	@Override
	protected void setupWebView(final View rootView) {
		// The qualified super call runs the base setupWebView from inside the Runnable, so nothing
		// is set up until the wrapper runs it.
		new WebViewCreatorWraper(getActivity()).inflateWebView(new Runnable() {
			@Override
			public void run() {
				MailSecondStepWrappedFragment.super.setupWebView(rootView);
			}
		});
	}
}
