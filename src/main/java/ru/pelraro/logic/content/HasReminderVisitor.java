/*
 * Maps each kind of mail list item to its reminder state through the visitor interface. Each visit
 * method returns a MailItem.RemindState boxed as Object. Single messages and thread
 * representations report what their own hasReminder returns. Mail threads and meta threads always
 * report NO_REMIND. Callers can use the typed get methods directly to avoid casting the Object
 * result.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class HasReminderVisitor implements MailListItemVisitor {

    @Override
    public Object visitMailThread(MailThread t) {
        return getThreadRemindState(t);
    }

    @Override
    public Object visitMailMessage(MailMessage m) {
        return getMessageRemindState(m);
    }

    @Override
    public Object visitMetaThread(MetaThread t) {
        return getMetaThreadRemindState(t);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation m) {
        return getRepresentationRemindState(m);
    }

    /**
     * Delegates to the message, so m must not be null.
     */
    public MailItem.RemindState getMessageRemindState(MailMessage m) {
        return m.hasReminder();
    }

    public MailItem.RemindState getRepresentationRemindState(MailThreadRepresentation m) {
        return m.hasReminder();
    }

    /**
     * Returns NO_REMIND without reading t, so a null thread also gives NO_REMIND. The same holds
     * for meta threads below.
     */
    public MailItem.RemindState getThreadRemindState(MailThread t) {
        return MailItem.RemindState.NO_REMIND;
    }

    public MailItem.RemindState getMetaThreadRemindState(MetaThread t) {
        return MailItem.RemindState.NO_REMIND;
    }

}
