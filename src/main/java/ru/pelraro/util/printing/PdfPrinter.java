/*
 * Prints a mail message by rendering its content in a web view through the given client. The web
 * view's base URL host depends on a feature flag.
 */
package ru.pelraro.util.printing;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebViewClient;

import com.my.mail.R;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class PdfPrinter extends MessagePrinter {

    public PdfPrinter(Context context, MailMessageContent messageContent) {
        super(context, messageContent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void print(WebViewClient client) {
        createWebView(client);
    }

    @Override
    protected String getBaseUrl() {
        Context ctx = getContext();
        boolean isImapOnlyFeatureEnabled = CommonDataManager.from(ctx)
                .isFeatureEnabled(MailFeature.imapOnlyFeatureN, new Void[0]);
        // When the IMAP-only feature is enabled, the null host resource is used instead of the
        // normal host; either one is prefixed with https.
        String host = ctx.getString(isImapOnlyFeatureEnabled ? R.string.null_webview_base_host : R.string.webview_base_host);
        return "https://" + host;
    }
}
