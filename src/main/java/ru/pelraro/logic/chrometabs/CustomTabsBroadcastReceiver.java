/*
 * Handles the broadcasts fired by the custom tab toolbar actions. Share sends the URL through a
 * chooser, open-in shows a chooser of apps that can view it, and copy puts it on the clipboard and
 * shows a toast. Each action then logs a "BrowserScreen_Action" event with its action name, except
 * when the context is a DummyContext. The action strings are the ones CustomTab attaches to its
 * PendingIntents.
 */
package ru.pelraro.logic.chrometabs;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;

public class CustomTabsBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_SHARE = "ru.pelraro.logic.chrometabs.customtabsbroadcastreceiver.action_share";
    public static final String ACTION_COPY = "ru.pelraro.logic.chrometabs.customtabsbroadcastreceiver.action_copy";
    public static final String ACTION_OPEN = "ru.pelraro.logic.chrometabs.customtabsbroadcastreceiver.action_open";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The URL is read from the intent's data; when there is none, no branch runs and nothing
        // happens.
        final String url = intent.getDataString();
        if (url != null && intent.getAction().equals(ACTION_SHARE)) {
            shareLink(context, url);
        } else if (url != null && intent.getAction().equals(ACTION_OPEN)) {
            openIn(context, url);
        } else if (url != null && intent.getAction().equals(ACTION_COPY)) {
            // The clipboard label reuses the localized copy-link text.
            String CLIPBOARD_LABEL = context.getString(R.string.action_copy_link);
            copyLink(context, CLIPBOARD_LABEL, url);
        }
    }

    @Analytics
    private void shareLink(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        final Intent shareIntent = Intent.createChooser(intent, "Share");
        // Started from a receiver's context rather than an Activity, so the new task flag is
        // required to launch it.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);

        // LinkedHashMap keeps parameters in insertion order; here there is just the one.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Share"));
        // A DummyContext performs the action without logging analytics.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("BrowserScreen_Action", params);
        }
    }

    @Analytics
    private void openIn(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        final Intent openInIntent = Intent.createChooser(intent, context.getString(R.string.action_open_in));
        // Needs the new task flag for the same reason as the share chooser.
        openInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openInIntent);

        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("OpenIn"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("BrowserScreen_Action", params);
        }
    }

    @Analytics
    private void copyLink(Context context, String title, String url) {
        // Marked as plain text so pasting targets treat the URL as text.
        ClipData clipData = new ClipData(title, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(url));
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);

        // The toast confirms the copy, since the clipboard gives no visible feedback.
        showCopiedToast(context);

        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("CopyLink"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("BrowserScreen_Action", params);
        }
    }

    private void showCopiedToast(Context context) {
        Toast.makeText(context, R.string.copied_to_clipboard_toast, Toast.LENGTH_SHORT).show();
    }
}
