/*
 * Turns mailto links into a compose screen started with ACTION_SENDTO. The links may be bare or
 * wrapped in a web compose or sentmsg URL.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;

public class MailToSegue extends ContextualSegue {

    /**
     * Group 5 is the value after ?mailto= in the web form; group 6 is the whole bare mailto: link.
     * matches() requires the entire decoded string to fit one of the two alternatives.
     */
    private static final Pattern pattern = Pattern.compile("((http|https)://" + "(.*mail\\.ru|.*my\\.com)" + "/(cgi-bin/sentmsg|compose/)\\?mailto=(.*?)$)|(mailto:.*$)");

    public MailToSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        Matcher matcher = pattern.matcher(Uri.decode(rawUrl));
        if (matcher.matches()) {
            String mailto = matcher.group(matcher.group(5) == null ? 6 : 5);
            if (mailto != null) {
                Intent i = WriteActivity.createIntent(getContext(), SharingActivity.class);
                i.setData(Uri.parse(mailto)).setAction(Intent.ACTION_SENDTO);
                return new StartActivityPendingAction(i);
            }
        }
        return null;

    }
}
