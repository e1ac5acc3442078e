/*
 * Adapts a MailMessageContent to the InlineAttachProvider interface of the web view client.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.Collection;
import java.util.Collections;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * Gives the web view client the attachments of the shown mail, among which it looks up the
 * images the body refers to by cid. Reads them from the content at each call, so attachments
 * loaded later are found too.
 */
public class MessageContentInlineAttachProvider implements MailWebViewClient.InlineAttachProvider {

    private final MailMessageContent content;

    public MessageContentInlineAttachProvider(MailMessageContent content) {
        this.content = content;
    }

    @Override
    public Collection<Attach> getAttaches() {
        // A null content gives an empty collection, so callers never get null from here.
        if (content == null) {
            return Collections.emptyList();
        }
        // The list is fetched on each call, and this class keeps no copy of its own.
        return content.getAttachList();
    }
}
