/*
 * List descriptor for mail list items whose elements use MailListItemDescriptor, with a short
 * size-only description.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.List;

import ru.pelraro.logic.content.MailListItem;

public class MailItemsListDescriptor extends ListFieldDescriptor<MailListItem<?>> {

    public MailItemsListDescriptor() {
        super(new MailListItemDescriptor());
    }

    @Override
    public String describeList(List<MailListItem<?>> value) {
        // Because describe in the parent calls describeList, this override makes describe return,
        // for five items, "mailItemsSize = 5" with no per-item text.
        return "mailItemsSize = " + value.size();
    }

}
