/*
 * Mail items event whose result is a plain list of MailListItem values, described by a new
 * MailItemsListDescriptor. It reports loaded lists together with their size, and reports clearing
 * as an empty list with count 0.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.eventcache.descriptor.MailItemsListDescriptor;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;

public abstract class CommonMailItemsEvent<ID extends Serializable> extends MailItemsEvent<MailListItem<?>, ID, List<MailListItem<?>>> {

    private static final long serialVersionUID = 836509423375398601L;

    public CommonMailItemsEvent(HeadersAccessorFragment accessorFragment, Params<ID> params) {
        super(accessorFragment, params, new MailItemsListDescriptor());
    }

    @Override
    protected void updateList(MailItemsEventReceiver<List<MailListItem<?>>> mailItemsEventReceiver, List<MailListItem<?>> items) {
        // The count is taken from the list itself, so a list of 25 items is reported with 25.
        mailItemsEventReceiver.onItemsLoaded(items, items.size());
    }

    @Override
    protected void clearList(MailItemsEventReceiver<List<MailListItem<?>>> mailItemsEventReceiver) {
        // A fresh empty ArrayList is sent on each clear, so the receiver never gets the same empty
        // list twice.
        mailItemsEventReceiver.onItemsLoaded(new ArrayList<MailListItem<?>>(), 0);
    }
}
