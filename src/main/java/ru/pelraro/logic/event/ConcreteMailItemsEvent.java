/*
 * Mail items event whose result is a MailItemsHolder of typed items; the given field descriptor is
 * wrapped in a MailItemsHolderDescriptor. It keeps its own reference to the params and reports
 * counts from the holder's item list.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.logic.eventcache.descriptor.MailItemsHolderDescriptor;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;

public abstract class ConcreteMailItemsEvent<T extends MailItem<?>, ID extends Serializable> extends MailItemsEvent<T, ID, MailItemsHolder<T>> {

    private static final long serialVersionUID = 836509423375398601L;

    /**
     * This is the same params reference that was passed to super; getParams returns this field
     * rather than going to the superclass.
     */
    private final Params<ID> mParams;

    public ConcreteMailItemsEvent(HeadersAccessorFragment accessorFragment, Params<ID> params,
                                  FieldDescriptor<T> fieldDescriptor) {
        super(accessorFragment, params, new MailItemsHolderDescriptor<>(fieldDescriptor));
        mParams = params;
    }

    @Override
    protected Params<ID> getParams() {
        return mParams;
    }

    @Override
    protected void updateList(MailItemsEventReceiver<MailItemsHolder<T>> mailItemsEventReceiver, MailItemsHolder<T> mailItemsHolder) {
        // The count is the size of the holder's item list, not anything stored separately in the
        // holder.
        mailItemsEventReceiver.onItemsLoaded(mailItemsHolder, mailItemsHolder.getItems().size());
    }

    @Override
    protected void clearList(MailItemsEventReceiver<MailItemsHolder<T>> mailItemsEventReceiver) {
        // Clearing sends a holder wrapped around a new empty list, with count 0.
        mailItemsEventReceiver.onItemsLoaded(new MailItemsHolder<T>(new ArrayList<T>()), 0);
    }

}
