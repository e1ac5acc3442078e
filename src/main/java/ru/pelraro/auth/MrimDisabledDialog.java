/*
 * Builds an alert dialog saying that the given email's account is disabled, with the email picked
 * out in a highlight color and one unblock button. Pressing the button formats an unblock URL from
 * a string resource with the email and the current locale, opens it with an ACTION_VIEW intent if
 * the URL is not empty, and then logs an analytics event. The dialog has no icon, and its body
 * comes from a custom layout.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.view.FontTextView;

public class MrimDisabledDialog {

    public static AlertDialog createDialog(Context context, String email) {
        return new AlertDialog.Builder(context)
                .setIcon(0)
                .setView(createDialogView(context, email))
                .setPositiveButton(context.getString(R.string.mrim_disabled_unblock), new PositiveButtonListener(context, email))
                .create();
    }

    /**
     * Inflates with a null parent, so the layout's root layout parameters are not applied until
     * the dialog attaches the view. Spannable text is enabled before the text is set so that the
     * highlight span is kept.
     */
    private static View createDialogView(Context context, String email) {
        View view = LayoutInflater.from(context).inflate(R.layout.mrim_disabled_dialog, null);
        FontTextView messageView = view.findViewById(R.id.mrim_disabled_message);
        messageView.setSpannableEnabled(true);
        messageView.setText(buildMessage(context, email));
        return view;
    }

    private static Spannable buildMessage(Context context, String email) {
        String message = context.getString(R.string.mrim_disabled_message, email);
        Spannable spannable = new SpannableString(message);
        int startPosition = message.indexOf(email);
        int endPosition = startPosition + email.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mrim_disabled_highlight)), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static class PositiveButtonListener implements DialogInterface.OnClickListener {
        private final Context context;
        private final String email;

        private PositiveButtonListener(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        @Analytics
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Formats the resource with the email and the locale's string form. An empty result
            // skips the browser launch, but the click is still logged.
            String url = context.getString(R.string.mrim_disabled_unblock_url, email, String.valueOf(context.getResources().getConfiguration().locale));
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
            logEvent("Unblock");
        }

        /**
         * Sends one event whose only parameter records the element name. The call is skipped when
         * the context is a DummyContext.
         */
        private void logEvent(String element) {
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf(element));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("MrimDisabled_Action", params);
            }
        }

        private Context getContext() {
            return context;
        }
    }

}
