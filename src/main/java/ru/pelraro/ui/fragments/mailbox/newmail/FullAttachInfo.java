/*
 * Turns a message's link attachments and cloud attachments into one text block that a forwarded
 * body can include. The Builder renders up to two blocks. Each block starts with "--" and a
 * localized header, followed by numbered "name(size)" lines. The constructor joins the two blocks,
 * with two separators between them only when both are non-empty. The separator is "\n" by default
 * or "<br>" for HTML. It must be set before the append calls, because each block is rendered as
 * soon as it is appended.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;

public class FullAttachInfo {
    private String text;

    /**
     * With separator "<br>", links block "L" and cloud block "C" give "L<br><br>C". A links block
     * alone gives "L". No blocks give "".
     */
    private FullAttachInfo(Builder builder) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(builder.linksBlock);
        if (!TextUtils.isEmpty(builder.linksBlock) && !TextUtils.isEmpty(builder.cloudBlock)) {
            stringBuilder.append(builder.separator);
            stringBuilder.append(builder.separator);
        }
        stringBuilder.append(builder.cloudBlock);
        text = stringBuilder.toString();
    }

    public static Builder builder(Context context, MailMessageContent content) {
        return new Builder(context, content);
    }

    /**
     * This uses a fresh MailMessageContent and calls no append method, so toString returns "".
     */
    public static FullAttachInfo createEmpty(Context context) {
        return new Builder(context, new MailMessageContent()).build();
    }

    @Override
    public String toString() {
        return text;
    }

    static class Builder {
        private Context context;
        private MailMessageContent content;
        /**
         * Each append call reads this value while building its block. Calling setSeparator later
         * changes only the join done by the constructor.
         */
        private String separator = "\n";
        private String linksBlock = "";
        private String cloudBlock = "";

        public Builder(Context context, MailMessageContent content) {
            this.context = context;
            this.content = content;
        }

        /**
         * Each cloud entry adds a numbered line and then its referer on the next line. Numbering
         * restarts at 1 in each block. An empty collection leaves cloudBlock as "".
         */
        public Builder appendCloudAttachments() {
            Collection<AttachCloud> attachmentsCloud = content.getAttachmentsCloud();

            if (!attachmentsCloud.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                builder.append("--").append(separator).append(context.getString(R.string.files_cloud_header));
                int index = 1;
                for (AttachCloud attach : attachmentsCloud) {
                    appendAttachInfo(builder, index++, attach);
                    builder.append(separator).append(attach.getReferer(context));
                }

                this.cloudBlock = builder.toString();
            }

            return this;
        }

        /**
         * Adds one numbered line per link, then a download-link line and an expiry line. An empty
         * collection leaves linksBlock as "".
         */
        public Builder appendLinkAttachments() {
            Collection<AttachLink> links = content.getAttachLinksList();

            if (!links.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                builder.append("--")
                        .append(separator)
                        .append(context.getString(R.string.files_mail_ru_header));

                int index = 1;
                for (AttachLink attach : links) {
                    appendAttachInfo(builder, index++, attach);
                }

                // With no group id this returns "". The line then ends with the label and a space.
                String downloadLink = getDownloadLink();
                // Keeps only the text before the first comma of the due date. A value without a
                // comma is used whole.
                String date = content.getAttachLinkDueDate().split(",")[0];
                builder.append(separator)
                        .append(context.getString(R.string.files_mail_ru_download_link))
                        .append(' ')
                        .append(downloadLink)
                        .append(separator)
                        .append(context.getString(R.string.files_mail_ru_expires))
                        .append(" ")
                        .append(date);

                this.linksBlock = builder.toString();
            }

            return this;
        }

        public Builder setSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        /**
         * Example with separator "<br>", index 2 and name "a&b.txt": the result is "<br>2.
         * a&amp;b.txt(size)". No space comes before the parenthesis.
         */
        private void appendAttachInfo(StringBuilder builder, int index, AttachInformation attach) {
            builder.append(separator)
                    .append(index)
                    .append(". ")
                    // Only the HTML form (separator "<br>") is escaped; the editor text keeps the name as is.
                    .append("<br>".equals(separator) ? TextUtils.htmlEncode(attach.getFullName()) : attach.getFullName())
                    .append("(")
                    .append(Attach.getFormattedSize(attach.getFileSizeInBytes(), context.getApplicationContext()))
                    .append(")");
        }

        private String getDownloadLink() {
            Collection<AttachLink> links = content.getAttachLinksList();
            String groupId = content.getAttachLinkGroupId();

            if (links != null && groupId != null) {
                return buildDownloadUri(groupId);
            }

            return "";
        }

        private String buildDownloadUri(String groupId) {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(context.getString(R.string.files_default_scheme))
                    .authority(context.getString(R.string.files_default_host))
                    .appendPath(groupId);
            return uriBuilder.toString();
        }

        /**
         * Each call creates a new FullAttachInfo from the builder's current blocks.
         */
        public FullAttachInfo build() {
            return new FullAttachInfo(this);
        }
    }
}
