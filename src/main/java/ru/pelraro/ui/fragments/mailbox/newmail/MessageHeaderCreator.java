/*
 * Builds forward and reply headers from the original message's fields. Line breaks, addresses and
 * the subject are all rendered through the given HeaderFormatter, so the same code serves editor
 * text and HTML.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.util.DateFormat;

public class MessageHeaderCreator {

    private final Context context;
    private final HeaderFormatter formatter;


    public MessageHeaderCreator(Context context, HeaderFormatter formatter) {
        this.context = context;
        this.formatter = formatter;
    }


    /**
     * Layout: a banner line, then From, To and CC lines, then a date line and a subject line. Each
     * address line appears only when its value is non-empty. The subject line has no trailing line
     * break.
     */
    public String createForwardHeader(MessageContentEntity messageContentEntity) {
            StringBuilder header = new StringBuilder();

            header.append("-------- ")
                    .append(context.getString(R.string.forwarded_message))
                    .append(" --------")
                    .append(formatter.newLineSequence());

            appendHeaderLine(header, R.string.mailbox_from, messageContentEntity.getFromFull());
            appendHeaderLine(header, R.string.mailbox_to, messageContentEntity.getTo());
            appendHeaderLine(header, R.string.mailbox_cc, messageContentEntity.getCC());

            header.append(context.getString(R.string.forward_header_date_symbol)).append(" ")
                    .append(DateFormat.formatLongDate(messageContentEntity.getFullDate())).append(formatter.newLineSequence())
                    .append(context.getString(R.string.forward_header_subject_symbol)).append(" ")
                    .append(formatter.formatSubject(messageContentEntity.getSubject()));
            return header.toString();

    }

    /**
     * A null or empty value skips the whole line, label included. The entire string is passed to
     * formatAddress at once.
     */
    private void appendHeaderLine(StringBuilder header, @StringRes int fieldLabelRes, String replaceId) {
        if (!TextUtils.isEmpty(replaceId)) {
            String formattedString = formatter.formatAddress(replaceId);
            String fieldLabelString = context.getString(fieldLabelRes);
            header.append(fieldLabelString).append(" ").append(formattedString).append(formatter.newLineSequence());
        }
    }


    /**
     * Returns a single line of the form "<long date> <symbol> <sender>:". The sender is formatted
     * even when empty.
     */
    public String createReplyHeader(MessageContentEntity messageContentEntity) {
            String sender = formatter.formatAddress(messageContentEntity.getFromFull());
            return DateFormat.formatLongDate(messageContentEntity.getFullDate())
                    + " " + context.getString(R.string.reply_header_sender_symbol) + " "
                    + sender
                    + ":";
    }


}
