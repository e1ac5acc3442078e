/*
 * Chooses, for each compose mode, the header placed above a quoted original and the attachment
 * summary that goes with it. DEFAULT and REPLY return an empty summary. FORWARD lists link
 * attachments and then cloud attachments, separated by "<br>". DEFAULT returns no header. FORWARD
 * and REPLY pass the caller's HeaderFormatter to MessageHeaderCreator, so one constant can produce
 * either editor text or HTML.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import ru.pelraro.data.entities.MailMessageContent;

public enum HeaderFactory {
    DEFAULT {
        @Override
        public FullAttachInfo createAttachInfo(Context context, MailMessageContent content) {
            return FullAttachInfo.createEmpty(context);
        }

        // Returns an empty string rather than null, so callers can concatenate the header without
        // a check.
        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageContentEntity messageContent) {
            return "";
        }
    },
    FORWARD {
        @Override
        public FullAttachInfo createAttachInfo(Context context, MailMessageContent content) {
            return getFullAttachInfo(content, context);
        }

        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageContentEntity messageContent) {
            return new MessageHeaderCreator(context, formatter).createForwardHeader(messageContent);
        }

        // Uses the same builder chain as HtmlBodyFactory's forward constant, so both produce the
        // same HTML summary.
        public FullAttachInfo getFullAttachInfo(MailMessageContent content, Context context) {
            return FullAttachInfo.builder(context, content).setSeparator("<br>").appendLinkAttachments().appendCloudAttachments().build();
        }
    },
    REPLY {
        @Override
        public FullAttachInfo createAttachInfo(Context context, MailMessageContent content) {
            return FullAttachInfo.createEmpty(context);
        }

        @Override
        public String createHeader(Context context, HeaderFormatter formatter, MessageContentEntity messageContent) {
            return new MessageHeaderCreator(context, formatter).createReplyHeader(messageContent);
        }
    };

    public abstract FullAttachInfo createAttachInfo(Context context, MailMessageContent content);

    public abstract String createHeader(Context context, HeaderFormatter formatter, MessageContentEntity messageContent);

}
