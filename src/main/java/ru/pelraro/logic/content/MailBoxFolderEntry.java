/*
 * A read-only view of a mailbox folder: its name, parent flag, message and unread counts, and
 * access restriction.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.data.entities.Identifier;

public interface MailBoxFolderEntry extends Identifier<Long> {
    public String getName();

    public boolean hasParent();

    public int getMessagesCount();

    public boolean isAccessRestricted();

    public int getUnreadMessagesCount();

    public String getName(Context context);
}
