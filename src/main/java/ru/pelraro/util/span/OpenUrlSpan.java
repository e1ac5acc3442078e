/*
 * A ClickableSpan that, on a tap, builds an ACTION_VIEW intent for its URL and starts it only when
 * some activity can handle it. It then calls the optional listener with the same URL.
 */
package ru.pelraro.util.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A link in text that opens its URL in the browser when tapped and tells the listener which URL
 * was chosen.
 */
public class OpenUrlSpan extends ClickableSpan {

    /**
     * The context is held as long as the span is, so an activity context lives as long as the text
     * holding the span.
     */
    private final Context context;
    private final String url;
    @Nullable
    private final UrlSelectionListener listener;

    /**
     * @param context used to start the browser; an application context works, since the
     *                activity is started in a new task
     */
    public OpenUrlSpan(@NonNull Context context, @NonNull String url, @Nullable UrlSelectionListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the context need not be an activity, and starting an activity
        // from a non-activity context without it fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an activity for the URL nothing is opened, but the selection is still reported.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        if (listener != null) {
            listener.onUrlSelected(url);
        }
    }

    public interface UrlSelectionListener {
        void onUrlSelected(@NonNull String url);
    }
}
