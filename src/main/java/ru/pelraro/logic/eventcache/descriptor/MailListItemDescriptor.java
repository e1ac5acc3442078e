/*
 * Descriptor for mail list items that copies through a copy visitor and treats the reminder state,
 * read through a second visitor, as part of identity. Both visitors are created once per
 * descriptor and reused for every call.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.Objects;

import ru.pelraro.logic.content.HasReminderVisitor;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemCopyVisitor;

public class MailListItemDescriptor extends BaseFieldDescriptor<MailListItem<?>> {

    private final MailListItemCopyVisitor copyVisitor = new MailListItemCopyVisitor();
    private final HasReminderVisitor reminderVisitor = new HasReminderVisitor();

    public MailListItem<?> copyItem(MailListItem<?> item) {
        // The visitor's result is cast back to a list item; the concrete copy is whatever the
        // visitor builds for the item's type.
        return (MailListItem<?>) item.acceptVisitor(copyVisitor);
    }

    public String idText(MailListItem<?> item) {
        return item.getId().toString();
    }

    /**
     * Items that are equal by equals but differ in reminder result count as unequal, so a reminder
     * change alone is seen as a change.
     */
    public boolean isEqualItem(MailListItem<?> v1, MailListItem<?> v2) {
        return super.isEqual(v1, v2)
                && v1.acceptVisitor(reminderVisitor) == v2.acceptVisitor(reminderVisitor);
    }

    /**
     * The reminder result is mixed into the hash so that the hash stays consistent with
     * isEqualItem.
     */
    public int hashItem(MailListItem<?> value) {
        return Objects.hash(super.hash(value), value.acceptVisitor(reminderVisitor));
    }



    @Override
    public int hash(MailListItem<?> value) {
        return hashItem(value);
    }

    @Override
    public boolean isEqual(MailListItem<?> value1, MailListItem<?> value2) {
        return isEqualItem(value1, value2);
    }

    @Override
    public MailListItem<?> copy(MailListItem<?> value) {
        return copyItem(value);
    }
    
    @Override
    public String describe(MailListItem<?> item) {
        // Description is just the item id's text, not the full item.
        return idText(item);
    }
}
