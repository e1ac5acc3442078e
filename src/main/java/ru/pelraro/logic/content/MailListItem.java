/*
 * Combines the item's own id with an Integer row id; the getter and setter of the generated id
 * work on that row id, and acceptVisitor returns what the visitor computes for the concrete type.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.RawId;

/**
 * An item of a mail list: a message, a thread, a thread representation or a meta thread. Besides
 * its own id it has the generated row id of the local database; the concrete type is reached
 * through a MailListItemVisitor.
 */
public interface MailListItem<ID extends Comparable<ID>> extends Identifier<ID>, RawId<Integer> {

    Integer getGeneratedId();

    void setGeneratedId(Integer id);

    <T> T acceptVisitor(MailListItemVisitor<T> visitor);
}
