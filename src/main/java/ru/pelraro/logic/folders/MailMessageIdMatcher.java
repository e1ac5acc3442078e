/*
 * Matches a mail message whose id equals the given id; the message id must be non-null, and a null
 * target id never matches.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public class MailMessageIdMatcher implements BaseMailMessagesAdapter.Matcher<MailMessage> {

    private final String messageId;

    public MailMessageIdMatcher(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean matches(MailMessage item) {
        return item.getId().equals(messageId);
    }
}
