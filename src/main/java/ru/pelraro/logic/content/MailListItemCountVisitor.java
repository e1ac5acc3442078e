/*
 * Counts how many messages a list item stands for. A single message counts as 1, a thread
 * representation reports its own messages count, and MailThread and MetaThread items contribute 0.
 * Visit methods forward to the matching overload and return the boxed Integer as Object.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MailListItemCountVisitor implements MailListItemVisitor {
    @Override
    public Object visitMailMessage(MailMessage item) {
        return count(item);
    }

    @Override
    public Object visitMailThread(MailThread item) {
        return count(item);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation item) {
        return count(item);
    }

    @Override
    public Object visitMetaThread(MetaThread item) {
        return count(item);
    }

    public Integer count(MailMessage mailMessage) {
        return 1;
    }

    /**
     * The value comes straight from the item, so a representation holding 7 messages adds 7.
     */
    public Integer count(MailThreadRepresentation mailThreadRepresentation) {
        return mailThreadRepresentation.getMessagesCount();
    }

    public Integer count(MailThread mailThread) {
        return 0;
    }

    public Integer count(MetaThread metaThread) {
        return 0;
    }
}
