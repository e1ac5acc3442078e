/*
 * Opens a compose screen that addresses a new message to the signed-in mailbox's own login and
 * prefills the subject with the shortcut config's first text. newInstance packs these values into
 * the fragment arguments. After the view is created, the body field's focus listener is wrapped.
 * The first focus change then reads the shortcut config again and may show a snackbar that either
 * pastes the clipboard at once or offers an action that pastes it. On send, logSend records
 * whether the subject matches, contains or differs from the configured text, then hands over to
 * the parent.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.MessageFromShortcutConfig;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.rfc822.Rfc822Token;

@LogConfig(logLevel = Level.D, logTag = "FromShortcutToMyselfMailFragment")
public class FromShortcutToMyselfMailFragment extends SharingMailFragment {

    /**
     * The recipient is an RFC 822 token with only its address part set, so the To list holds
     * exactly one entry: the current login.
     */
    public static FromShortcutToMyselfMailFragment newInstance(Context context) {
        NewMailParameters.Builder parametersBuilder = new NewMailParameters.Builder();
        String myMailName = CommonDataManager.getInstance(context).getCurrentMailbox().getProfile().getLogin();
        Configuration configuration = Locator.from(context).locate(ConfigurationRepository.class).getConfiguration();
        parametersBuilder.to(Collections.singletonList(new Rfc822Token(null, myMailName, null).toString()));
        parametersBuilder.subject(configuration.getMessageFromShortcutConfig().getFirstText());
        Bundle arguments = createArguments(parametersBuilder.build(),
                WayToOpenNewEmail.FROM_SHORTCUT_TO_MYSELF, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
        FromShortcutToMyselfMailFragment fragment = new FromShortcutToMyselfMailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Messages composed here report their own send type, separate from ordinary new mail.
     */
    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.NEW_MAIL_FROM_SHORTCUT_TO_MYSELF;
    }

    @Override
    protected void logSend(Map<String, String> stats, SendMessageParams params) {
        // The configured text is read again at send time, not taken from the arguments. The stat
        // is skipped for a null or empty value, because contains("") would match any subject.
        String defaultText = Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration().getMessageFromShortcutConfig().getFirstText();
        if (!TextUtils.isEmpty(defaultText)) {
            stats.put("subject_from_config_usage", getSubjectUsage(defaultText));
        }
        super.logSend(stats, params);
    }

    /**
     * Exact match is checked before substring match. With default "Note": subject "Note" gives
     * from_config, "Note: milk" gives from_config_and_custom, and "Milk" gives custom.
     */
    private String getSubjectUsage(String defaultText) {
        String subject = subjectEdit.getText().toString();
        if (defaultText.equals(subject)) {
            return "from_config";
        } else if (subject.contains(defaultText)) {
            return "from_config_and_custom";
        } else {
            return "custom";
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup runs first. The wrapper takes whatever getBodyFocusChangeListener
        // returns as its delegate, so the parent's focus handling still runs on every change.
        super.onViewCreated(view, savedInstanceState);

        CompositeFocusChangeListener listener = new CompositeFocusChangeListener(getBodyFocusChangeListener());
        setBodyFocusChangeListener(listener);
        bodyEdit.setOnFocusChangeListener(listener);
    }

    // Puts the clipboard contents in front of the current body text.
    private void pasteClipboard() {
        // This replaces the whole body and adds no separator. For example, clipboard "abc" and
        // body "Hi" give "abcHi". Each call prepends another copy.
        String addedFromBuffer = getClipboardText() + getBodyText();
        bodyEdit.setText(addedFromBuffer);
    }

    // Returns the first clipboard item as plain text or HTML, or an empty string.
    private String getClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();

        if (clip != null) {
            ClipDescription description = clip.getDescription();
            // A description, at least one item and at least one MIME type are all required. Only
            // the first MIME type picks the branch, so any other first type yields "".
            if (description != null && clip.getItemCount() > 0 && description.getMimeTypeCount() > 0) {
                if (description.getMimeType(0).equals(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    // getText() can return null for an item that holds only a URI or intent, which
                    // gives an empty string here.
                    CharSequence text = clip.getItemAt(0).getText();
                    return text != null ? text.toString() : "";
                } else if (description.getMimeType(0).equals(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    return clip.getItemAt(0).getHtmlText();
                }
            }
        }

        return "";
    }

    /**
     * Passes every focus event to the delegate first, then adds a one-time step. The code does not
     * check hasFocus, so the step fires on the first focus event whether focus was gained or lost.
     */
    private class CompositeFocusChangeListener implements View.OnFocusChangeListener {

        private View.OnFocusChangeListener delegate;
        /**
         * This flag belongs to one listener instance. onViewCreated creates a new listener each
         * time, so the step can run again after the view is recreated.
         */
        private boolean isFirstFocus = true;

        public CompositeFocusChangeListener(View.OnFocusChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            delegate.onFocusChange(v, hasFocus);

            // Outcomes: if the first flag is false, nothing happens. If both flags are true, an
            // action snackbar appears and the paste happens only on tap. If only the first flag is
            // true, the paste happens immediately and a plain snackbar follows. Both snackbars
            // show the second text.
            if (isFirstFocus) {
                isFirstFocus = false;
                Configuration configuration = Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
                MessageFromShortcutConfig messageFromShortcutConfig = configuration.getMessageFromShortcutConfig();
                if (messageFromShortcutConfig.isFirstFlag()) {
                    if (messageFromShortcutConfig.isSecondFlag()) {
                        showSnackbarWithAction(messageFromShortcutConfig.getSecondText(),
                                getString(com.my.mail.R.string.yes));
                    } else {
                        showSnackbar(messageFromShortcutConfig.getSecondText());
                    }
                }
            }
        }

        /**
         * The clipboard is read only when the action is tapped, so it pastes whatever the
         * clipboard holds at that moment. Both snackbar kinds last 2750 ms.
         */
        private void showSnackbarWithAction(String text, String actionText) {
            SnackbarParams snackbarParams = new SnackbarParams();
            snackbarParams.setDuration(2750);
            snackbarParams.setText(text).setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pasteClipboard();
                }
            });
            FromShortcutToMyselfMailFragment.this.showSnackbar(snackbarParams);
        }

        private void showSnackbar(String text) {
            // The paste happens before the snackbar is shown, so the body already contains the
            // clipboard text when the message appears.
            pasteClipboard();
            SnackbarParams snackbarParams = new SnackbarParams();
            snackbarParams.setText(text);
            snackbarParams.setDuration(2750);
            FromShortcutToMyselfMailFragment.this.showSnackbar(snackbarParams);
        }
    }
}
