/*
 * Base undo-handling fragment that hands callers a mail items event receiver of a type fixed by
 * the subclass.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.event.MailItemsEventReceiver;

public abstract class HeadersAccessorFragment<T extends MailItemsEventReceiver> extends AbstractUndoHandlerFragment {

    public abstract T getEventReceiver();
}
