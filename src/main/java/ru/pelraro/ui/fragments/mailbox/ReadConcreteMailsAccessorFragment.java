/*
 * Narrows the accessor fragment's loaded-items type to a holder of mail items, and hands the
 * holder's item list straight to the subclass's message adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemsHolder;

public abstract class ReadConcreteMailsAccessorFragment<T extends MailItem<?>, ID extends Serializable> extends ReadMailsAccessorFragment<T, ID, MailItemsHolder<T>> {

    @Override
    protected void applyItems(MailItemsHolder<T> holder) {
        getAdapter().setMailMessages(holder.getItems());
    }

}
