/*
 * Copies and summarises a holder of mail items and its optional thread position. Items are copied
 * through a list descriptor built from the supplied element descriptor, threads through a list
 * descriptor of thread copies; hashing and equality stay with the base Objects defaults.
 */
package ru.pelraro.logic.eventcache.descriptor;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.MetaThreadsPosition;

public class MailItemsHolderDescriptor<T extends MailItem<?>> extends BaseFieldDescriptor<MailItemsHolder<T>> {

    private final ListFieldDescriptor<T> itemsDescriptor;
    private final ListFieldDescriptor<MetaThread> threadsDescriptor;

    public MailItemsHolderDescriptor(FieldDescriptor<T> elementDescriptor) {
        itemsDescriptor = new ListFieldDescriptor<>(elementDescriptor);
        threadsDescriptor = new ListFieldDescriptor<>(new MetaThreadDescriptor());
    }

    public MailItemsHolder<T> copyHolder(MailItemsHolder<T> item) {
        // The new holder gets a rebuilt item list and a rebuilt position, so edits to the copy's
        // lists leave the original's lists untouched.
        return new MailItemsHolder<>(itemsDescriptor.copyList(item.getItems()), copyPosition(item.getPosition()));
    }

    private MetaThreadsPosition copyPosition(MetaThreadsPosition position) {
        // A null position stays null; otherwise only the threads list is rebuilt, while positions
        // and index are passed to the new object as the getters return them.
        return position != null ? new MetaThreadsPosition(threadsDescriptor.copyList(position.getThreads()),
                position.getPositions(), position.getIndex()) : null;
    }

    public String describeHolder(final MailItemsHolder<T> holder) {
        // Description reports sizes only: three items and no position give
        // "MailItemsHolder{mailItemsSize=3, metaThreadSize=absent}".
        final String metaThreadSize;
        if (holder.getPosition() != null) {
            metaThreadSize = Integer.toString(holder.getPosition().getThreads().size());
        } else {
            metaThreadSize = "absent";
        }
        return "MailItemsHolder{" +
                "mailItemsSize=" + holder.getItems().size() +
                ", metaThreadSize=" + metaThreadSize +
                '}';
    }

    @Override
    public MailItemsHolder<T> copy(MailItemsHolder<T> value) {
        return copyHolder(value);
    }
    
    @Override
    public String describe(MailItemsHolder<T> item) {
        return describeHolder(item);
    }
}
