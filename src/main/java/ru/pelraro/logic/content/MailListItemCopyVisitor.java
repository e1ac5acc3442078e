/*
 * Produces a new instance of a list item of the same concrete type through that type's copy
 * constructor. Each visit method forwards to the copy overload that matches its parameter type,
 * chosen at compile time, so the result's class always equals the visited item's class.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MailListItemCopyVisitor implements MailListItemVisitor {
    @Override
    public Object visitMailMessage(MailMessage item) {
        return copy(item);
    }

    @Override
    public Object visitMailThread(MailThread item) {
        return copy(item);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation item) {
        return copy(item);
    }

    @Override
    public Object visitMetaThread(MetaThread item) {
        return copy(item);
    }

    /**
     * Returns a fresh MailMessage built from the given one; how deep the copy goes is decided by
     * the MailMessage copy constructor.
     */
    public MailListItem<?> copy(MailMessage mailMessage) {
        return new MailMessage(mailMessage);
    }

    public MailListItem<?> copy(MailThreadRepresentation mailThreadRepresentation) {
        return new MailThreadRepresentation(mailThreadRepresentation);
    }

    public MailListItem<?> copy(MailThread mailThread) {
        return new MailThread(mailThread);
    }

    public MailListItem<?> copy(MetaThread metaThread) {
        return new MetaThread(metaThread);
    }
}
