/*
 * Builds short text descriptions of list items that name the type and its identifying ids. Visit
 * methods forward to the describe overload for the item's type, and describeAll applies one
 * visitor instance to a whole list and joins the results.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MailListItemShortDescriptionVisitor implements MailListItemVisitor {
    @Override
    public Object visitMailMessage(MailMessage item) {
        return describe(item);
    }

    @Override
    public Object visitMailThread(MailThread item) {
        return describe(item);
    }

    @Override
    public Object visitMailThreadRepresentation(MailThreadRepresentation item) {
        return describe(item);
    }

    @Override
    public Object visitMetaThread(MetaThread item) {
        return describe(item);
    }

    public String describe(MailMessage mailMessage) {
        // Example: an id of abc in folder 3 gives MailMessage(id=abc, folderId=3).
        return "MailMessage(" + "id=" + mailMessage.getMailMessageId()
                + ", folderId=" + mailMessage.getFolderId()
                + ")";
    }

    public String describe(MailThreadRepresentation mailThreadRepresentation) {
        return "MailThreadRepresentation("
                + "lastMessageId=" + mailThreadRepresentation.getLastMessageId()
                + ", threadId=" + mailThreadRepresentation.getMailThreadId()
                + ", folderId=" + mailThreadRepresentation.getFolderId()
                + ")";
    }

    public String describe(MailThread mailThread) {
        return "MailThread(id=" + mailThread.getId() + ")";
    }

    public String describe(MetaThread metaThread) {
        // Only the folder id appears, printed without a field name, for example MetaThread(42).
        return "MetaThread(" + metaThread.getFolderId() + ")";
    }

    /**
     * Every description is followed by a newline, the last one included, so two items give two
     * lines each ending in a newline and an empty list gives an empty string. The cast to String
     * holds because every describe overload returns String.
     */
    public static <V extends MailListItem<?>> String describeAll(List<V> list) {
        MailListItemShortDescriptionVisitor describer = new MailListItemShortDescriptionVisitor();
        StringBuilder builder = new StringBuilder();
        for (V value : list) {
            builder.append((String) value.acceptVisitor(describer));
            builder.append("\n");
        }
        return builder.toString();
    }
}
