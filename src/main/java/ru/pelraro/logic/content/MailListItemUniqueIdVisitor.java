/*
 * Derives a long key for each list item. Messages, thread representations and threads use the hash
 * code of their message, last-message or thread id, while MetaThread uses its folder id unchanged.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MailListItemUniqueIdVisitor implements MailListItemVisitor {
    @Override
    public Object visitMailMessage(MailMessage item) {
        return uniqueId(item);
    }

    @Override
    public Object visitMailThread(MailThread item) {
        return uniqueId(item);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation item) {
        return uniqueId(item);
    }

    @Override
    public Object visitMetaThread(MetaThread item) {
        return uniqueId(item);
    }

    public Long uniqueId(MailMessage mailMessage) {
        // A hash code widened to long stays within the int range, so this key never exceeds
        // Integer.MAX_VALUE.
        return (long) mailMessage.getMailMessageId().hashCode();
    }

    public Long uniqueId(MailThreadRepresentation mailThreadRepresentation) {
        // A representation's key follows its last message id rather than its thread id.
        return (long) mailThreadRepresentation.getLastMessageId().hashCode();
    }

    public Long uniqueId(MailThread mailThread) {
        return (long) mailThread.getId().hashCode();
    }

    public Long uniqueId(MetaThread metaThread) {
        return metaThread.getFolderId();
    }
}
