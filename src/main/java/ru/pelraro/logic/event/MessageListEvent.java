/*
 * Loads the messages of a container identified by a Long id, using a MessageDescriptor for the
 * list cache.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.eventcache.descriptor.MessageDescriptor;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MessageListEvent")
public class MessageListEvent extends ConcreteMailItemsEvent<MailMessage, Long> {
    private static final long serialVersionUID = 7847502030699951262L;

    public MessageListEvent(HeadersAccessorFragment headersAccessorFragment, Params<Long> params) {
        super(headersAccessorFragment, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<Long, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        return dataManager.createMessagesLoadUseCase(holder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
