/*
 * Double-dispatch contract with one method per list item type, each returning a result of type R;
 * the visitors shown here implement it as a raw type and return Object.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public interface MailListItemVisitor<R> {
    R visitMailMessage(MailMessage mailMessage);

    R visitMailThread(MailThread mailThread);

    R visitMailThreadRepresentation(MailThreadRepresentation mailThreadRepresentation);

    R visitMetaThread(MetaThread metaThread);
}
