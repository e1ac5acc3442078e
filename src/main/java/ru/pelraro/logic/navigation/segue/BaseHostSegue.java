/*
 * Matches links that point at the configured base host's checked redirect path and opens the
 * target given in their url parameter.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.OpenChromeCustomTabsPendingAction;

/**
 * Opens the target of a checked redirect link clicked in a letter.
 */
public class BaseHostSegue extends ContextualSegue {

    public BaseHostSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        String host = getContext().getString(R.string.webview_base_host);
        if (rawUrl.startsWith("http://" + host + "/cgi-bin/link?check=1") || rawUrl.startsWith("https://" + host + "/cgi-bin/link?check=1")) {
            String link = Uri.parse(rawUrl).getQueryParameter("url");
            // getQueryParameter returns the decoded value, or null when the parameter is missing;
            // in that case this segue declines by returning null.
            if (link != null) {
                return new OpenChromeCustomTabsPendingAction(link);
            }
        }
        return null;
    }
}
