/*
 * Builds an abstract compose screen that shows the original message as a quote in a WebView below
 * the editable body, and lets the user expand, edit or delete that quote. One WebViewState value
 * is kept in a field and saved in the instance-state bundle. Each value pairs a view-visibility
 * action with a choice of HtmlBodyFactory, so the same state decides both what is on screen and
 * how the outgoing body HTML is built. Loading goes from loadMessageContent to FormatHtmlBodyTask,
 * which formats off the main thread, then onHtmlFormatted configures the WebView and posts
 * AppendScriptToMessageEvent, whose callback ends in loadHtml. Edit and delete first ask for
 * confirmation in a dialog, and the result comes back through onRequestResult.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.my.mail.R;
import com.bridelio.android.view.web.MailWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AsyncTaskDetachable;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.MailPalette;
import ru.pelraro.ui.fragments.mailbox.MailWebViewClient;
import ru.pelraro.ui.fragments.mailbox.MessageContentInlineAttachProvider;
import ru.pelraro.ui.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.ui.fragments.mailbox.MessageRenderStatusListener;
import ru.pelraro.ui.fragments.mailbox.SubmitHandlerJsBridge;
import ru.pelraro.ui.fragments.mailbox.SubmitHandlerListener;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.utils.Locator;

public abstract class FilledWithWebViewMailFragment extends FilledMailFragment implements MessageRenderStatusListener, SubmitHandlerListener {

    /**
     * Assigned in createContent before super.createContent runs; getLayoutId dereferences it, so
     * nothing may ask for the layout id before that assignment.
     */
    private NewMailConfiguration newMailConfiguration;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WebView webView;

    private View webViewOpenButton;

    private View replyButtons;

    private View deleteButton;

    private View editButton;

    /**
     * Set in createContent from the saved bundle or getDefaultWebViewState, then changed by the
     * expand listener, the dialog results, setMessageContent and showRetryBlock, and written back
     * in onSaveInstanceState.
     */
    private WebViewState webViewState;

    /**
     * Expands the quote by setting OPENED and updating the views directly rather than through
     * apply; unlike SwitchToOpenStateAction, it goes through setWebViewVisibility and not the
     * overridable setReplyButtonsVisibility.
     */
    private View.OnClickListener webViewOpenListener = new View.OnClickListener() {
        @Analytics
        @Override
        public void onClick(View v) {
            webViewState = WebViewState.OPENED;
            setWebViewVisibility(View.VISIBLE);
            webViewOpenButton.setVisibility(View.GONE);
            Context context = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            String action = "ExpandQuote";
            params.put("Action", action);
            // The analytics event is skipped when the activity is a DummyContext.
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("EditMessage_Action", params);
            }
        }
    };

    /**
     * Only opens a confirmation dialog aimed back at this fragment; the switch to EDIT happens in
     * onRequestResult when the dialog returns EDIT_WEB_VIEW.
     */
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Analytics
        @Override
        public void onClick(View v) {
            AlertResultReceiverDialog dialog = AlertResultReceiverDialog.newResourceDialog(R.string.mailbox_edit_web_view_dialog_title, R.string.mailbox_edit_web_view_dialog_message);
            dialog.setTargetWithCode(FilledWithWebViewMailFragment.this, RequestCode.EDIT_WEB_VIEW);
            dialog.show(getFragmentManager(), "edit_web_view_dialog");

            Context context = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            String action = "EditQuote";
            params.put("Action", action);
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("EditMessage_Action", params);
            }
        }
    };

    /**
     * Like editListener, but with the delete texts and DELETE_WEB_VIEW; the state changes only
     * after the dialog is confirmed.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Analytics
        @Override
        public void onClick(View v) {
            AlertResultReceiverDialog dialog = AlertResultReceiverDialog.newResourceDialog(R.string.mailbox_delete_web_view_dialog_title, R.string.mailbox_delete_web_view_dialog_message);
            dialog.setTargetWithCode(FilledWithWebViewMailFragment.this, RequestCode.DELETE_WEB_VIEW);
            dialog.show(getFragmentManager(), "delete_web_view_dialog");

            Context context = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            String action = "RemoveQuote";
            params.put("Action", action);
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("EditMessage_Action", params);
            }
        }
    };

    @Override
    public void onRequestResult(RequestCode requestCode, int result, Intent data) {
        super.onRequestResult(requestCode, result, data);
        // Cancelled dialogs and other request codes change nothing here beyond what super does.
        if (result == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_WEB_VIEW:
                    // The state is set before updateEditableBody, so any getHtmlBodyFactory call
                    // from then on resolves to getEditBodyFactory.
                    webViewState = WebViewState.EDIT;
                    setWebViewVisibility(View.GONE);
                    // The quote's inline attachments are dropped, so they are no longer listed as
                    // inline entries once the quote leaves the WebView.
                    clearAttaches();
                    updateEditableBody();
                    break;
                case DELETE_WEB_VIEW:
                    webViewState = WebViewState.DELETED;
                    setWebViewVisibility(View.GONE);
                    // Scrolls to the top because the quote and its buttons have just been hidden.
                    getMessageContainer().scrollTo(0, 0);
                    clearAttaches();
                    break;
            }
        }
    }

    /**
     * Empties the attachments editor's inline attach list.
     */
    private void clearAttaches() {
        getAttachmentsEditor().setInlineEntries(new ArrayList<>());
    }

    @Override
    protected boolean isSendAllowed() {
        // Sending stays blocked until the original message content has loaded and
        // mailMessageContent is non-null.
        return mailMessageContent != null;
    }

    void onLoadFinished() {
        // Reapplies the current state's visibility when loading completes, so the views match any
        // state change made while content was loading, such as CLOSED set by setMessageContent.
        webViewState.apply(this);
        super.onLoadFinished();
    }

    @Override
    protected void setMessageContent(MailMessageContent mailMessageContent) {
        // EMPTY_CONTENT is only set by showRetryBlock; when content arrives the quote falls back
        // to collapsed, while any other state the user chose is kept.
        if(webViewState == WebViewState.EMPTY_CONTENT) {
            webViewState = WebViewState.CLOSED;
        }
        super.setMessageContent(mailMessageContent);
    }

    @Override
    protected void showRetryBlock() {
        // Only the field changes here; the EMPTY_CONTENT visibility (WebView shown, open and reply
        // buttons hidden) takes effect on the next apply call, for example in onLoadFinished.
        webViewState = WebViewState.EMPTY_CONTENT;
        super.showRetryBlock();
    }

    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newMailConfiguration = new NewMailConfigurationFactory(getContext()).createConfiguration();
        View content = super.createContent(inflater, container, savedInstanceState);

        // The WebView comes from the message container, not from the inflated layout. The cast
        // requires it to be a MailWebView, which gets its background from the dark-theme flag.
        webView = getMessageContainer().getWebView();
        ((MailWebView) webView).initBackground(getContext(), DarkThemeUtils.isDarkThemeActive(getContext()));
        replyButtons = content.findViewById(R.id.reply_buttons);
        webViewOpenButton = content.findViewById(R.id.webview_open_button);
        webViewOpenButton.setOnClickListener(webViewOpenListener);
        deleteButton = content.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(deleteListener);
        editButton = content.findViewById(R.id.edit_button);
        editButton.setOnClickListener(editListener);

        // Restoring and applying the state must come last, because every SwitchToStateAction
        // touches webViewOpenButton, webView and replyButtons, which must already be assigned.
        webViewState = restoreWebViewState(savedInstanceState);
        webViewState.apply(this);
        return content;
    }

    /**
     * Shows or hides the WebView and the reply buttons together; the open button is left as it is.
     */
    private void setWebViewVisibility(int visibility) {
        webView.setVisibility(visibility);
        replyButtons.setVisibility(visibility);
    }

    /**
     * Called after the user confirms editing; the subclass fills the editable body from the quoted
     * original.
     */
    abstract protected void updateEditableBody();

    /**
     * Must not return null; getCurrentBodyFactory returns it by default, and it is used for
     * CLOSED, OPENED and EMPTY_CONTENT.
     */
    @NonNull
    abstract protected HtmlBodyFactory getExistingBodyFactory();

    WebViewState getWebViewState() {
        return webViewState;
    }

    /**
     * Stores the state and then applies its visibility, unlike storeWebViewState, which leaves the
     * views as they are.
     */
    void setWebViewState(WebViewState state) {
        storeWebViewState(state);
        webViewState.apply(this);
    }

    /**
     * Overridable hook used by SwitchToOpenStateAction; the other state actions set replyButtons
     * directly.
     */
    protected void setReplyButtonsVisibility(int visibility) {
        replyButtons.setVisibility(visibility);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns the saved state only when a bundle exists and holds the key. For example, on first
     * creation the bundle is null, so getDefaultWebViewState gives CLOSED unless a subclass
     * overrides it.
     */
    WebViewState restoreWebViewState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getSerializable(WEBVIEW_SATE_ARGUMENT_KEY) != null
                ? (WebViewState) savedInstanceState.getSerializable(WEBVIEW_SATE_ARGUMENT_KEY) : getDefaultWebViewState();
    }

    /**
     * Subclasses override this to start in another state when nothing was saved.
     */
    protected WebViewState getDefaultWebViewState() {
        return WebViewState.CLOSED;
    }

    protected View getEditButton() {
        return editButton;
    }

    protected View getDeleteButton() {
        return deleteButton;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Enum constants deserialize to the same instance, so the == comparisons on webViewState
        // keep working after a restore.
        outState.putSerializable(WEBVIEW_SATE_ARGUMENT_KEY, webViewState);
        super.onSaveInstanceState(outState);
    }

    void storeWebViewState(WebViewState state) {
        this.webViewState = state;
    }

    @Override
    protected int getLayoutId() {
        return newMailConfiguration.getReplyHeaderLayout();
    }

    @Override
    protected void loadMessageContent() {
        super.loadMessageContent();
        body = "";
        // Uses getCurrentBodyFactory and not the state-dependent getHtmlBodyFactory, so the quote
        // shown in the WebView is always built by the existing-body factory, whatever the state.
        HtmlBodyFactory bodyFactory = getCurrentBodyFactory();
        HtmlBodyFactory.AttachMetadata attachMetadata = HtmlBodyFactory.AttachMetadata.fromAttachInfo(bodyFactory.getHeaderFactory().createAttachInfo(getContext(), mailMessageContent));
        loadHtmlBody(bodyFactory, HtmlBodyFactory.BodyPlain.of(""), attachMetadata, getMessageContentEntity());
        // Inline entries are set from the message's INLINE attachments after formatting has been
        // started; clearAttaches later empties them on edit or delete.
        getAttachmentsEditor().setInlineEntries(getAttachEntries(Attach.Disposition.INLINE));
    }

    /**
     * getBodyHtml runs on the calling thread, and only HtmlFormatter work runs in the background
     * task. The last argument is false here, while buildBodyHtml passes true.
     */
    protected void loadHtmlBody(HtmlBodyFactory bodyFactory, HtmlBodyFactory.BodyPlain defaultBody, HtmlBodyFactory.AttachMetadata metadata, MessageContentEntity entity) {
        new FormatHtmlBodyTask(this).execute(bodyFactory.getBodyHtml(getContext(), defaultBody, getSenderLogin(), getLocale(), entity, metadata, false));
    }

    /**
     * Runs from onHtmlFormatted before loadHtml, so the settings, bridges and client are in place
     * before the page loads.
     */
    private void initWebView() {
        // JavaScript is needed because the page reports back through the two bridges registered
        // below under these names.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Initial scale 1 with wide viewport and overview mode fits the page to the screen width;
        // pinch zoom stays on, but the on-screen zoom controls are hidden.
        webView.setInitialScale(1);
        // Both bridges get this fragment as their listener, so page callbacks arrive in the
        // MessageRenderStatusListener and SubmitHandlerListener methods below.
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getContext().getApplicationContext()), "SubmitHandlerJsBridge");
        // setMixedContentMode exists only from API 21, which is why getMixedContentMode carries
        // RequiresApi LOLLIPOP.
        webView.getSettings().setMixedContentMode(getMixedContentMode());
        attachWebViewClient(webView, getMessageContentEntity(), getInlineAttachProvider(), null);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private int getMixedContentMode() {
        // The configuration flag chooses between always allowing and never allowing mixed HTTP and
        // HTTPS content in the quote.
        return getConfiguration().isWebviewMixedSourcesEnabled() ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
    }

    private Configuration getConfiguration() {
        // Looked up through Locator on every call; nothing is cached.
        return Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
    }

    /**
     * By default this is the loaded mailMessageContent; subclasses may supply a different source
     * for the quote and the linked fields.
     */
    protected MessageContentEntity getMessageContentEntity() {
        return mailMessageContent;
    }

    protected MailWebViewClient.InlineAttachProvider getInlineAttachProvider() {
        // Builds a new provider around the current mailMessageContent on each call.
        return new MessageContentInlineAttachProvider(mailMessageContent);
    }


    @Override
    public void onDomContentLoaded() {

    }

    @Override
    public void onMessageLoaded(int width) {

    }

    @Override
    public void onMessageHeightComputed(int height) {
        // The height measured by the page script is passed to the container so it can size the
        // WebView area.
        getMessageContainer().setContentHeight(height);
    }

    @Override
    public void onFormSubmitPrevented() {
        // The page's form submit has been blocked, so the user is told that submitting forms is
        // not supported.
        showSubmitFormUnsupported();
    }

    /**
     * Adds the quoted original's data on top of the base parameters; the transaction category is
     * set only when header info is present.
     */
    protected void fillMessageParams(SendMessagePersistParamsImpl params) {
        super.fillMessageParams(params);
        setInlineAttachFlag(params);
        fillLinkedFields(params);
        if (getHeaderInfo() != null) {
            params.setTransactionCategory(getHeaderInfo().getMailCategory());
        }
    }

    private void setInlineAttachFlag(SendMessagePersistParamsImpl params) {
        params.setHasInlineAttaches(hasInlineAttaches());
    }

    /**
     * Copies the original message's fields into the linked parameters, so the sent message can
     * carry the quoted original; attachment metadata comes as HTML from getAttachMetadataHtml.
     */
    private void fillLinkedFields(SendMessagePersistParamsImpl params) {
        params.setLinkedHtmlBody(getMessageContentEntity().getBodyHTML());
        params.setLinkedHtmlBodyPlain(getMessageContentEntity().getBodyPlain());
        params.setLinkedCc(getMessageContentEntity().getCC());
        params.setLinkedBcc(getMessageContentEntity().getBcc());
        params.setLinkedDate(getMessageContentEntity().getFullDate());
        params.setLinkedFromFull(getMessageContentEntity().getFromFull());
        params.setLinkedFrom(getMessageContentEntity().getFrom());
        params.setLinkedAttachMetadata(getAttachMetadataHtml());
        params.setLinkedSubject(getMessageContentEntity().getSubject());
        params.setLinkedTo(getMessageContentEntity().getTo());
    }

    protected String getAttachMetadataHtml() {
        return getCurrentBodyFactory().getAttachMetadata(getContext(), getMailMessageContent());
    }

    /**
     * Reads mailMessageContent directly, so the content must be loaded before sending parameters
     * are filled.
     */
    protected boolean hasInlineAttaches() {
        return mailMessageContent.hasInlineAttaches();
    }

    /**
     * Builds the outgoing body with the state-dependent factory. For example, after delete is
     * confirmed the state is DELETED and the FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE factory is
     * used. CLOSED, OPENED and EMPTY_CONTENT use getCurrentBodyFactory, and EDIT uses
     * getEditBodyFactory.
     */
    @Override
    public String buildBodyHtml(HtmlBodyFactory.BodyPlain defaultBody) {
        Context context = getContext().getApplicationContext();
        HtmlBodyFactory bodyFactory = getHtmlBodyFactory();
        HtmlBodyFactory.AttachMetadata metadata = HtmlBodyFactory.AttachMetadata.fromAttachInfo(bodyFactory.getHeaderFactory().createAttachInfo(context, getMailMessageContent()));

        return bodyFactory.getBodyHtml(context, defaultBody
                , getSenderLogin(), getLocale(), getMailMessageContent(), metadata, true);
    }

    /**
     * Default factory for the EDIT state; subclasses may override it.
     */
    protected HtmlBodyFactory getEditBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_DEFAULT;
    }

    @Override
    public HtmlBodyFactory getHtmlBodyFactory() {
        // super.getHtmlBodyFactory is passed as the default, but none of the three
        // HtmlBodyForState implementations uses it.
        return webViewState.mHtmlBodyForState.getHtmlBody(this, super.getHtmlBodyFactory());
    }

    public HtmlBodyFactory getCurrentBodyFactory() {
        return getExistingBodyFactory();
    }


    /**
     * Runs on the main thread from FormatHtmlBodyTask.onComplete. The data manager then adds
     * scripts and the palette, and its callback calls loadHtml.
     */
    private void onHtmlFormatted(HtmlFormatter.FormatResult result) {
        initWebView();
        getAccessorComponent().postEvent(new AppendScriptToMessageEvent(this, result.getHtml()));
    }

    private void loadHtml(String html) {
        // The base host string depends on whether the current mailbox has imapOnlyFeatureN.
        String baseHost = getString(CommonDataManager.getInstance(getContext()).getCurrentMailbox()
                .hasFeature(MailFeature.imapOnlyFeatureN)
                ? R.string.null_webview_base_host
                : R.string.webview_base_host);
        // The base URL lets relative URLs in the message resolve against that host; the data is
        // sent as text/html in UTF-8, with no history URL.
        webView.loadDataWithBaseURL("https://" + baseHost, html, ContentType.TEXT_HTML.getMimeType(), "utf-8", null);
    }

    /**
     * Each constant pairs the visibility action applied to the views with the strategy that picks
     * the body factory; DELETED and EDIT hide everything in the same way but build different
     * bodies.
     */
    enum WebViewState {
        CLOSED(new SwitchToClosedStateAction(), new HtmlBodyForExistingWebView())
        , OPENED(new SwitchToOpenStateAction(), new HtmlBodyForExistingWebView())
        , DELETED(new SwitchToDeletedWebViewState(), new HtmlBodyForDeletedWebView())
        , EDIT(new SwitchToDeletedWebViewState(), new HtmlBodyEditWebView())
        , EMPTY_CONTENT(new SwitchToEmptyMessageContentState(), new HtmlBodyForExistingWebView());

        private final SwitchToStateAction mSwitchToStateAction;

        private final HtmlBodyForState mHtmlBodyForState;

        WebViewState(SwitchToStateAction switchToStateAction, HtmlBodyForState htmlBodyForState) {
            mSwitchToStateAction = switchToStateAction;
            mHtmlBodyForState = htmlBodyForState;
        }

        /**
         * Changes only the views; it does not set the fragment's webViewState field.
         */
        void apply(FilledWithWebViewMailFragment fragment) {
            mSwitchToStateAction.switchToState(fragment);
        }
    }

    private static final String WEBVIEW_SATE_ARGUMENT_KEY = "webview_state_argument";

    /**
     * Collapsed quote: the open button is shown, and the WebView and reply buttons are hidden.
     */
    private static class SwitchToClosedStateAction implements SwitchToStateAction {

        @Override
        public void switchToState(FilledWithWebViewMailFragment fragment) {
            fragment.webViewOpenButton.setVisibility(View.VISIBLE);
            fragment.webView.setVisibility(View.GONE);
            fragment.replyButtons.setVisibility(View.GONE);
        }

        private static final long serialVersionUID = 4238063076994050984L;
    }

    private static class SwitchToOpenStateAction implements SwitchToStateAction {

        @Override
        public void switchToState(FilledWithWebViewMailFragment fragment) {
            fragment.webViewOpenButton.setVisibility(View.GONE);
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.setReplyButtonsVisibility(View.VISIBLE);
        }

        private static final long serialVersionUID = 5458644702514818091L;
    }

    /**
     * Hides the open button, the WebView and the reply buttons; used by both DELETED and EDIT.
     */
    private static class SwitchToDeletedWebViewState implements SwitchToStateAction {

        @Override
        public void switchToState(FilledWithWebViewMailFragment fragment) {
            fragment.webViewOpenButton.setVisibility(View.GONE);
            fragment.webView.setVisibility(View.GONE);
            fragment.replyButtons.setVisibility(View.GONE);
        }

        private static final long serialVersionUID = 5985824331450371742L;
    }

    /**
     * Shows the WebView but hides both the open button and the reply buttons.
     */
    private static class SwitchToEmptyMessageContentState implements SwitchToStateAction {
        @Override
        public void switchToState(FilledWithWebViewMailFragment fragment) {
            fragment.webViewOpenButton.setVisibility(View.GONE);
            fragment.webView.setVisibility(View.VISIBLE);
            fragment.replyButtons.setVisibility(View.GONE);
        }

        private static final long serialVersionUID = -3898896795104315197L;
    }

    private interface SwitchToStateAction extends Serializable {
        void switchToState(FilledWithWebViewMailFragment fragment);
    }

    private interface HtmlBodyForState extends Serializable {
        HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultValue);
    }

    private static class HtmlBodyForExistingWebView implements HtmlBodyForState {

        @Override
        public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultValue) {
            return fragment.getCurrentBodyFactory();
        }

        private static final long serialVersionUID = 869415015949140898L;

    }

    private static class HtmlBodyForDeletedWebView implements HtmlBodyForState {

        @Override
        public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultValue) {
            return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE;
        }

        private static final long serialVersionUID = 3714199856963783992L;
    }

    private static class HtmlBodyEditWebView implements HtmlBodyForState {

        @Override
        public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultValue) {
            return fragment.getEditBodyFactory();
        }

        private static final long serialVersionUID = -5992991940955848099L;
    }

    /**
     * Formats the body HTML off the main thread. The context and formatter parameters are captured
     * in the constructor on the calling thread, and only the first string argument is formatted.
     */
    private static class FormatHtmlBodyTask extends AsyncTaskDetachable<String, Void, HtmlFormatter.FormatResult, FilledWithWebViewMailFragment> {

        /**
         * Transient, so the context is not written if the task is serialized.
         */
        private final transient Context context;

        private final HtmlFormatter.FormatterParams mFormatterParams;

        public FormatHtmlBodyTask(FilledWithWebViewMailFragment detachable) {
            super(detachable);
            context = detachable.getContext();
            mFormatterParams = new HtmlFormatter.FormatterParams(context);
        }

        @Override
        protected void onPreExecute() {
            // Registers the task with the fragment's accessor component under a SingleDetach.True
            // policy, so detaching reaches onDetach below.
            getFragment().getAccessorComponent().attachWithPolicy(this, new SingleDetach.True());
        }


        @Override
        protected HtmlFormatter.FormatResult doInBackground(String... bodyHtml) {
            return new HtmlFormatter(context, mFormatterParams).format(bodyHtml[0]);
        }

        @Override
        protected void onComplete(@NonNull FilledWithWebViewMailFragment fragment, HtmlFormatter.FormatResult result) {
            fragment.onHtmlFormatted(result);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // cancel(false) does not interrupt a format that is already running, but AsyncTask
            // then reports to onCancelled instead of onPostExecute.
            cancel(false);
        }

        private static final long serialVersionUID = -6707855512385053854L;
    }

    /**
     * Carries the formatted HTML and a palette, taken at construction from the fragment's
     * dark-theme flag and its background and link colors. access passes the event itself as the
     * listener, and getDataManagerOrThrow raises AccessibilityException when no data manager is
     * available.
     */
    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<FilledWithWebViewMailFragment, DataManager.AppendScriptsToMailBodyListener> {

        private static final long serialVersionUID = 19838128101005591L;

        private final String mHtml;
        private final MailPalette mMailPalette;

        private AppendScriptToMessageEvent(@NonNull FilledWithWebViewMailFragment fragment, @NonNull String html) {
            super(fragment);
            mHtml = html;
            mMailPalette = new MailPalette(
                    DarkThemeUtils.isDarkThemeActive(fragment.getContext())
                    , ContextCompat.getColor(fragment.getContext(), R.color.color_bg)
                    , ContextCompat.getColor(fragment.getContext(), R.color.color_link)
            );
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().appendScriptsToMailBody(mMailPalette, mHtml, this);
        }

        @NonNull
        @Override
        protected DataManager.AppendScriptsToMailBodyListener getCallHandler(@NonNull final FilledWithWebViewMailFragment fragment) {
            // The returned listener is bound to the given fragment and loads the script-augmented
            // HTML into its WebView.
            return new DataManager.AppendScriptsToMailBodyListener() {
                @Override
                public void onScriptsAppended(String resultHtml) {
                    fragment.loadHtml(resultHtml);
                }
            };
        }
    }
}
