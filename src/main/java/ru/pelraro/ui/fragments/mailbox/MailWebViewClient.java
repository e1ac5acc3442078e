/*
 * Routes the navigation and resource loads of a mail body WebView through the app instead of the
 * network wherever it can. Link taps are never loaded in place: the URL, with query parameters
 * appended for this message, is posted as a navigation event to the owning fragment core. Each
 * intercepted request is tried in turn as a cid: inline attachment, an AMP script, an inline image
 * from the mail reading page and then an image cached by the stickers loader. A null response lets
 * the WebView load the resource itself. The core is held weakly, and release drops it together
 * with the transport and mailbox context.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.transport.Transport;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.StickersImageLoader;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.navigation.NavigatorOpenUrlEvent;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "MailWebViewClient")
public class MailWebViewClient<T extends AbstractAccessFragmentCore> extends WebViewClient {
    /**
     * Group 5 is the still-encoded value after ?mailto= on a sentmsg or compose link of the listed
     * hosts; group 6 is an entire plain mailto: URL, prefix included.
     */
    private static final Pattern mailtoPattern = Pattern.compile("((http|https)://(.*postbox\\.example|.*postoffice\\.example)/(cgi-bin/sentmsg|compose/)\\?mailto=(.*?)$)|(mailto:.*$)");
    private static final Pattern ampJsPattern = Pattern.compile("https://cdn.ampproject.org/.+\\.js");
    private static final Pattern readMsgPattern = Pattern.compile("https://(.*?)postbox.example/cgi-bin/readmsg.*");
    private static final Log log = Log.getLog(WebViewClient.class);
    private static final Pattern cidPattern = Pattern.compile("cid:(.*)");
    private final MailApplication app;
    private final MessageContentEntity message;
    private final StickersImageLoader imageLoader;
    private final InlineAttachProvider attachProvider;
    /**
     * Nulled by release; interception does not reach them afterwards because release also clears
     * the core, so getActivity returns null first.
     */
    private Transport transport;
    private MailboxContext mailboxContext;
    /**
     * Held weakly so the client does not keep the fragment core alive; every use checks it for
     * null.
     */
    private WeakReference<T> coreRef;
    @Nullable
    private final AMPCallback ampCallback;
    private final WebViewJavascriptDownloader jsDownloader;
    private final WebViewInlineImagesDownloader inlineImagesDownloader;
    private final AppendingQueryParamsProcessor queryProcessor;
    /**
     * Read once at construction from the authenticator config; inline images go through the
     * downloader only while it is true.
     */
    private boolean inlineImagesEnabled;

    public MailWebViewClient(T core, MessageContentEntity message, InlineAttachProvider attachProvider, @Nullable AMPCallback ampCallback) {
        this.message = message;
        this.coreRef = new WeakReference<>(core);
        // Needs a live activity at construction; the application context obtained here outlives
        // the core.
        this.app = (MailApplication) core.getActivity().getApplicationContext();
        this.mailboxContext = app.getMailboxContext();
        this.imageLoader = Locator.from(app).locate(ImageLoaderRepository.class).getStickersImageLoader();
        this.transport = mailboxContext.getTransport();
        this.attachProvider = attachProvider;
        this.ampCallback = ampCallback;
        this.jsDownloader = new WebViewJavascriptDownloader(ampJsPattern, app);
        this.inlineImagesDownloader = new WebViewInlineImagesDownloader(readMsgPattern, app);
        this.inlineImagesEnabled = AuthenticatorConfig.getInstance().isActive();
        this.queryProcessor = new AppendingQueryParamsProcessor(app);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        T core = getCore();
        if (core != null) {
            core.getAccessorComponent().postEvent(new NavigatorOpenUrlEvent(core, queryProcessor.processUrl(url, message)));
        }
        // Returning true keeps the WebView from loading any link itself, even when the core is
        // gone and no event is posted.
        return true;
    }

    @Nullable
    protected Activity getActivity() {
        AbstractAccessFragmentCore core = coreRef.get();
        return core == null ? null : core.getActivity();
    }

    @Nullable
    protected T getCore() {
        return coreRef.get();
    }

    @Nullable
    public static String extractMailto(String url) {
        try {
            Matcher matcher = mailtoPattern.matcher(url);
            if (matcher.matches()) {
                String email = null;
                if (matcher.group(5) != null) {
                    email = matcher.group(5);
                } else if (matcher.group(6) != null) {
                    email = matcher.group(6);
                }
                if (email != null) {
                    return URLDecoder.decode(email, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * On API 21 and above the WebView passes a request object; only its URL is used, so the method
     * and headers play no part in the choice.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptUrl(request.getUrl().toString());
    }


    /**
     * Returns null whenever the core's activity is gone, which also covers the time after release.
     */
    private WebResourceResponse interceptUrl(String url) {
        Activity activity = getActivity();
        if (activity != null) {
            Matcher cidMatcher = cidPattern.matcher(url);
            // The order decides which loader handles a URL; anything that matches no earlier
            // branch falls to the sticker cache lookup, which returns null on a miss.
            if (cidMatcher.matches()) {
                log.i(url + " loading intercepted");
                return loadAttachByCid(activity, cidMatcher.group(1));
            } else if (jsDownloader.matchesUrl(url)) {
                return loadJsResource(url);
            } else if (shouldInlineImage(url)) {
                // The current profile's login is handed to the downloader together with the URL.
                return inlineImagesDownloader.loadInlineImage(url, mailboxContext.getProfile().getLogin());
            } else {
                return loadLocalImage(activity, url);
            }
        }
        return null;
    }

    private boolean shouldInlineImage(String url) {
        // All three conditions must hold: the authenticator feature was active at construction,
        // the message has inline attaches, and the URL matches the readmsg pattern.
        return inlineImagesEnabled && message.hasInlineAttaches() && inlineImagesDownloader.matchesUrl(url);
    }

    private WebResourceResponse loadLocalImage(Activity activity, String url) {
        File file = imageLoader.getImageFile(activity.getApplicationContext(), new ImageParameters(url));
        // A missing or zero-length cached file counts as a miss; on a hit the response always
        // declares image/png.
        if (file.exists() && file.length() > 0) {
            try {
                return new WebResourceResponse("image/png", "binary", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    private WebResourceResponse loadAttachByCid(Activity activity, String cid) {
        Attach attach = findAttachByCid(cid);
        if (attach != null) {
            CommandStatus<AttachRequest.Result> status = loadAttach(activity, attach);
            // A null status from loadAttach is not an OK status, so a failed or interrupted load
            // is logged here as well.
            if (!(status instanceof CommandStatus.OK)) {
                log.w(String.format("Error getting attach (cid %s): %s", cid, status));
            } else {
                return buildAttachResponse(attach, status.getData());
            }
        } else {
            log.w(String.format("Attach (cid %s) not found in message content", cid));
        }
        return null;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only the alpha build types would skip SSL errors
        if (Arrays.asList(new String[]{"alpha", "branchAlpha"}).contains("release")) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private WebResourceResponse loadJsResource(String url) {
        WebResourceResponse response = jsDownloader.loadJavascript(url);
        // A failed download notifies the AMP callback, if one was given, and still returns null so
        // that the WebView handles the request itself.
        if (response == null) {
            if (ampCallback != null) {
                ampCallback.onScriptLoadFailed();
            }
            return null;
        }
        return response;
    }

    @Nullable
    private WebResourceResponse buildAttachResponse(Attach attach, AttachRequest.Result result) {
        WebResourceResponse resourceResponse;
        try {
            FileInputStream fileInputStream = new FileInputStream(result.getFile());
            resourceResponse = new WebResourceResponse(attach.getContentType(), "binary", fileInputStream);
            // An explicit 200 status makes the WebView treat the file stream as a successful
            // response.
            setOkStatus(resourceResponse);
        } catch (FileNotFoundException e) {
            log.w(String.format("Could not find file '%s' file after loading", result.getFile().getAbsoluteFile()));
            return null;
        }

        return resourceResponse;
    }

    private void setOkStatus(WebResourceResponse resourceResponse) {
        resourceResponse.setStatusCodeAndReasonPhrase(200, "OK");
    }

    /**
     * Waits on the command's future until the attachment file is ready, blocking the calling
     * thread. An interruption or an execution failure is logged and yields null, and the cast
     * assumes the command produces an AttachRequest.Result.
     */
    @Nullable
    private CommandStatus<AttachRequest.Result> loadAttach(Activity activity, Attach attach) {
        RequestArbiter requestArbiter = Locator.locate(activity.getApplicationContext(), RequestArbiter.class);
        Command<?, ?> loadAttachCommand = transport.loadAttachment(activity, mailboxContext, message.getFrom(), message.getId(), attach, null);
        try {
            return (CommandStatus<AttachRequest.Result>) loadAttachCommand.execute(requestArbiter).get();
        } catch (InterruptedException | ExecutionException e) {
            log.i("Unable to execute load attach command", e);
        }
        return null;
    }

    private Attach findAttachByCid(String cid) {
        Collection<Attach> attaches = attachProvider.getAttaches();
        // Linear scan in which the first attach with an equal cid wins; an attach whose cid is
        // null never matches.
        for (Attach attach : attaches) {
            if (cid.equals(attach.getCid())) {
                return attach;
            }
        }
        return null;
    }

    /**
     * After this call interception returns null and link taps post nothing, since the core
     * reference is empty.
     */
    public void release() {
        coreRef.clear();
        transport = null;
        mailboxContext = null;
    }

    /**
     * Told when an AMP script could not be downloaded, so the caller can react.
     */
    public interface AMPCallback {
        void onScriptLoadFailed();
    }

    /**
     * Supplies the attaches searched for cid: references; it is queried again on each such
     * request.
     */
    public interface InlineAttachProvider {

        Collection<Attach> getAttaches();
    }
}
