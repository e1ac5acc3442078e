/*
 * Produces the HTML body of a message being composed, with one constant per compose mode, looked
 * up by name through get(). Most modes start with getNewBodyHtml: the user's plain text is
 * formatted, wrapped for the locale, and a trailing signature is marked if found. Forward and
 * reply then add a header and the original message in a blockquote, and forward also adds the
 * attachment summary. Each constant's HeaderFactory supplies the header. toEditableBody builds the
 * plain-text counterpart. BodyPlain and AttachMetadata are distinct types, so swapping them in a
 * call does not compile.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jsoup.parser.Parser;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.Locator;

public enum HtmlBodyFactory {
    /**
     * Uses only the new text. The original message, the attachment data and isNeedParse are
     * ignored.
     */
    NEW_MAIL_FRAGMENT(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD(HeaderFactory.FORWARD) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            // Output order: the new text, then the HTML header, then the quoted original, then the
            // attachment text (through AttachMetadata.toString).
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale)
                    + getWebViewBody(
                    messageContentEntity,
                    context,
                    getHeaderFactory(),
                    isNeedParse)
                    + attachMetadata;
        }

        @Override
        protected String toEditableBody(Context context, MessageContentEntity messageContentEntity, String newBody, AttachMetadata attachMetadata) {
            // Plain-text layout: the new text, three newlines, the plain header, three newlines,
            // the original plain body, two newlines, then the attachment text.
            return new StringBuilder(newBody)
                    .append("\n\n\n")
                    .append(getHeaderFactory().createHeader(context, HeaderFormatter.EDIT_TEXT, messageContentEntity))
                    .append("\n\n\n")
                    .append(messageContentEntity.getBodyPlain())
                    .append("\n\n")
                    .append(attachMetadata).toString();
        }

        @Override
        public String getAttachMetadata(Context context, MailMessageContent messageContentEntity) {
            return getFullAttachInfo(messageContentEntity, context).toString();
        }

        public FullAttachInfo getFullAttachInfo(MailMessageContent content, Context context) {
            return FullAttachInfo.builder(context, content).setSeparator("<br>").appendLinkAttachments().appendCloudAttachments().build();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY(HeaderFactory.REPLY) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            // Same as forward but without attachment text. The editable form below puts only two
            // newlines before the original body.
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale)
                    + getWebViewBody(
                    messageContentEntity,
                    context,
                    getHeaderFactory(),
                    isNeedParse);
        }

        @Override
        protected String toEditableBody(Context context, MessageContentEntity messageContentEntity, String newBody, AttachMetadata attachMetadata) {
            return new StringBuilder(newBody)
                    .append("\n\n\n")
                    .append(getHeaderFactory().createHeader(context, HeaderFormatter.EDIT_TEXT, messageContentEntity))
                    .append("\n\n")
                    .append(messageContentEntity.getBodyPlain()).toString();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REDIRECT(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            // The original HTML is appended as is, with no header, no blockquote and no entity
            // decoding.
            return getNewBodyHtml(context, bodyPlain, currentAccount, locale)
                    + messageContentEntity.getBodyHTML();
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_DEFAULT(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            // Formats and wraps the plain text but skips signature handling.
            HtmlFormatter formatter = Locator.from(context).locate(HtmlFormatter.class);
            return formatter.wrapBody(
                    formatter.formatPlainText(bodyPlain),
                    locale);
        }
    },
    FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_REPLY(HeaderFactory.DEFAULT) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            // If the text contains a signature, it is marked through formatSignature before the
            // formatter appends the quoted original.
            String editBody = getEditBodyWithBlockquote(context, bodyPlain, locale);
            HtmlFormatter formatter = Locator.from(context).locate(HtmlFormatter.class);
            String subscription = getSubscription(bodyPlain);
            if (subscription != null) {
                return formatter.appendQuotedMessage(
                        formatter.formatSignature(
                                editBody,
                                isDefaultSubscription(subscription, context, currentAccount)),
                        messageContentEntity);
            }
            return formatter.appendQuotedMessage(editBody, messageContentEntity);
        }

        protected String getEditBodyWithBlockquote(Context context, BodyPlain bodyPlain, Locale locale) {
            HtmlFormatter formatter = Locator.from(context).locate(HtmlFormatter.class);
            return formatter.wrapBody(
                    formatter.formatPlainText(bodyPlain),
                    locale);
        }
    },
    /**
     * get returns this constant for unknown names. A bad name therefore fails when the body is
     * built, not at lookup; the exception message includes the arguments. The header factory is
     * null here.
     */
    STUB(null) {
        @Override
        public String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity, AttachMetadata attachMetadata, boolean isNeedParse) {
            throw new UnsupportedOperationException("don't implement here. Data = bodyPlain : " + bodyPlain + "currentAccount : " + currentAccount + "MessageContentEntity : " + messageContentEntity + "AttachMetadata : " + attachMetadata);
        }
    };

    private final HeaderFactory mHeaderFactory;

    public static String getWebViewBody(MessageContentEntity messageContentEntity, Context context, HeaderFactory headerFactory, boolean isNeedParse) {
        // The quote is built first, but the header comes first in the returned string.
        String quotedBody = buildBlockquote(messageContentEntity, context, isNeedParse);
        String headerHtml = buildHeaderHtml(context, messageContentEntity, headerFactory);
        return headerHtml + quotedBody;
    }

    public static AttachMetadata emptyAttachMetadata(Context context) {
        return AttachMetadata.fromAttachInfo(FullAttachInfo.createEmpty(context));
    }

    private static String buildBlockquote(MessageContentEntity messageContentEntity, Context context, boolean isNeedParse) {
        Map params = new HashMap();
        params.put("cite", messageContentEntity.getId());
        // The 0xFFFFFF mask drops the alpha byte, so the format always gives six hex digits. For
        // example, 0xFF336699 becomes "#336699".
        params.put("style", "border-left:1px solid "
                + String.format("#%06X", 0xFFFFFF
                & ContextCompat.getColor(context, R.color.blockquote_line))
                + "; margin:0px 0px 0px 10px; padding:0px 0px 0px 10px;");

        // A new HtmlFormatter is created here, while the instance methods get theirs from Locator.
        HtmlFormatter formatter = new HtmlFormatter(
                context.getApplicationContext(),
                new HtmlFormatter.FormatterParams(context));

        String bodyHtml = messageContentEntity.getBodyHTML();
        // When isNeedParse is true and the body is non-empty, jsoup decodes entities before
        // quoting. For example, "&lt;b&gt;" becomes "<b>".
        boolean needParseBodyHtml = isNeedParse && !TextUtils.isEmpty(bodyHtml);
        return formatter.wrapInBlockquote(needParseBodyHtml
                ? Parser.unescapeEntities(bodyHtml, true)
                : bodyHtml, params);
    }

    @NonNull
    private static String buildHeaderHtml(Context context, MessageContentEntity messageContentEntity, HeaderFactory headerFactory) {
        // Two line breaks separate the header from the quote that follows.
        return headerFactory
                .createHeader(context, HeaderFormatter.HTML_VIEW, messageContentEntity) + "<br><br>";
    }

    private HtmlBodyFactory(HeaderFactory headerFactory) {
        mHeaderFactory = headerFactory;
    }

    public abstract String getBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale, MessageContentEntity messageContentEntity,
                                       AttachMetadata attachMetadata, boolean isNeedParse);


    public HeaderFactory getHeaderFactory() {
        return mHeaderFactory;
    }

    protected final String getNewBodyHtml(Context context, BodyPlain bodyPlain, String currentAccount, Locale locale) {
        HtmlFormatter formatter = getFormatter(context);
        String bodyHtml = formatter.wrapBody(
                formatter.formatPlainText(bodyPlain), locale);
        String subscription = getSubscription(bodyPlain);
        if (subscription != null) {
            return formatter.formatSignature(
                    bodyHtml,
                    isDefaultSubscription(subscription, context, currentAccount));
        }
        return bodyHtml;
    }

    /**
     * Returns the text after the last "\n\n--\n". For example, "Hi\n\n--\nSig" gives "Sig". A
     * delimiter at the very end gives "", which still counts as a signature. No delimiter gives
     * null.
     */
    public static String getSubscription(BodyPlain bodyPlain) {
        String plainText = bodyPlain.getValue();
        int delimiterPosition = plainText.lastIndexOf("\n\n--\n");
        if (delimiterPosition > -1
                && delimiterPosition + "\n\n--\n".length() <= plainText.length()) {
            return plainText.substring(delimiterPosition + "\n\n--\n".length());
        }
        return null;
    }

    protected HtmlFormatter getFormatter(Context context) {
        return Locator.from(context).locate(HtmlFormatter.class);
    }

    /**
     * True when the signature equals either the global default signature or the given account's
     * signature.
     */
    protected boolean isDefaultSubscription(String subscription, Context context, String currentAccount) {
        return subscription != null
                && (subscription.equals(BaseSettingsActivity.getDefaultSignature(context))
                || subscription
                .equals(BaseSettingsActivity.getAccountSignature(context, currentAccount)));
    }

    @NotNull
    public static HtmlBodyFactory get(String name) {
        for (HtmlBodyFactory htmlBodyFactory : values()) {
            if (htmlBodyFactory.name().equalsIgnoreCase(name)) {
                return htmlBodyFactory;
            }
        }
        return STUB;
    }

    public String getAttachMetadata(Context context, MailMessageContent messageContentEntity) {
        return "";
    }

    /**
     * Returns the new text unchanged. Only the forward and reply constants override this.
     */
    protected String toEditableBody(Context context, MessageContentEntity messageContentEntity, String newBody, AttachMetadata attachMetadata) {
        return newBody;
    }

    /**
     * toString returns the raw text, so string concatenation inserts the text itself.
     */
    public static class BodyPlain extends Holder<String> {
        private BodyPlain(String value) {
            super(value);
        }

        public static BodyPlain of(String value) {
            return new BodyPlain(value);
        }

        public static BodyPlain empty() {
            return BodyPlain.of("");
        }


        @Override
        public String toString() {
            return getValue();
        }
    }

    /**
     * toString returns the raw value, so forward's concatenation appends the attachment text
     * directly.
     */
    public static class AttachMetadata extends Holder<String> {

        private AttachMetadata(String value) {
            super(value);
        }

        public static AttachMetadata of(String value) {
            return new AttachMetadata(value);
        }

        public static AttachMetadata empty() {
            return AttachMetadata.of("");
        }


        @Override
        public String toString() {
            return getValue();
        }

        public static AttachMetadata fromAttachInfo(FullAttachInfo fullAttachInfo) {
            return of(fullAttachInfo.toString());
        }
    }

    /**
     * The value is final, so each holder keeps the string it was created with.
     */
    private static abstract class Holder<T> {
        private final T value;

        public Holder(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
