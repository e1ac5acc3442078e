/*
 * Serves as a base fragment whose subclasses build their screen in createContent. onCreateView
 * runs that build through a guarded request: on failure the error is reported as an assertion, an
 * error message is shown and the fail handler returns null. The viewCreated flag records success,
 * and a fragment whose view was never created finishes its activity on resume. The fragment holds
 * at most one MailWebViewClient: attachWebViewClient releases any earlier client before installing
 * a new one, and onDetach releases the current one.
 */
package ru.pelraro.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.concurrent.Callable;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.ui.fragments.mailbox.AbstractUndoHandlerFragment;
import ru.pelraro.ui.fragments.mailbox.MailWebViewClient;
import ru.pelraro.ui.fragments.mailbox.WebViewClientFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;
import ru.pelraro.ui.fragments.utils.WebViewUtil;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.safeutils.Handler;

@LogConfig(logTag = "AbstractWebViewHandlerFragment", logLevel = Level.D)
public abstract class AbstractWebViewHandlerFragment extends AbstractUndoHandlerFragment {

    /**
     * This is set only by the successful creation callback, so it stays false when createContent
     * throws.
     */
    private boolean viewCreated = false;
    private MailWebViewClient<? extends AbstractAccessFragmentCore> webViewClient;
    private static final Log log = Log.getLog(AbstractWebViewHandlerFragment.class);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Creating a WebView may fail (e.g. missing WebView package), so inflation is guarded
        return (View) WebViewUtil.createRequestInitiator(getActivity())
                .createRequest(new Callable<View>() {
                    @Override
                    public View call() throws Exception {
                        View view = createContent(inflater, container, savedInstanceState);
                        // This is set after createContent returns, so an exception inside
                        // createContent skips it and onResume later closes the activity.
                        viewCreated = true;
                        return view;
                    }
                })
                .onFail(new Handler() {
                    @Override
                    public Object call(Object error) {
                        // The fail handler gets the error as an Object and casts it to Throwable,
                        // attaching app logs to the report.
                        Assertions.forCategory(getContext(), "FragmentCreateViewFail")
                                .report("AbstractWebViewHandlerFragment.createView", (Throwable) error,
                                        Descriptions.appLogs(getContext()));
                        showInflateError();
                        return null;
                    }
                })
                .getResult();
    }

    protected void showInflateError() {
        ErrorReporter.getInstance(getContext()).createError().withMessage(R.string.webview_inflate_failed).setImportant().report();
    }

    public abstract View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        // Without a created view the screen has nothing to show, so the hosting activity is
        // finished instead of staying blank.
        if (!viewCreated) {
            getActivity().finish();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseWebViewClient();
    }

    @Keep
    public MailWebViewClient getWebViewClient() {
        return webViewClient;
    }

    protected void attachWebViewClient(WebView webView,  MessageContentEntity messageContentEntity,
                                       MailWebViewClient.InlineAttachProvider inlineAttachProvider,
                                       @Nullable MailWebViewClient.AMPCallback ampCallback) {
        // Releasing the old client first means repeated attach calls never leave an earlier client
        // unreleased.
        releaseWebViewClient();
        webViewClient = WebViewClientFactory.from(getContext()).get(this, messageContentEntity, inlineAttachProvider, ampCallback);
        webView.setWebViewClient(webViewClient);
    }

    protected void showSubmitFormUnsupported() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The message is formatted with a separate app-name string as its argument; the positive
        // button's listener does nothing.
        dialogBuilder.setTitle(R.string.app_name).setMessage(getContext().getString(R.string.submit_form_not_supported, getContext().getString(R.string.submit_form_not_supported_title_app_name))).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    private void releaseWebViewClient() {
        // The null check lets this run safely from onDetach even when no client was attached or it
        // was already released.
        if (webViewClient != null) {
            webViewClient.release();
            webViewClient = null;
        }
    }
}
