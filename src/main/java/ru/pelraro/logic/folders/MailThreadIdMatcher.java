/*
 * Matches a thread representation whose underlying mail thread id equals the given id; the thread
 * and its id must be non-null, and a null target never matches.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public class MailThreadIdMatcher implements BaseMailMessagesAdapter.Matcher<MailThreadRepresentation> {

    private final String threadId;

    public MailThreadIdMatcher(String threadId) {
        this.threadId = threadId;
    }

    @Override
    public boolean matches(MailThreadRepresentation item) {
        return item.getMailThread().getId().equals(threadId);
    }
}
