/*
 * Loads messages for a container identified by a String id, using a MessageDescriptor for the list
 * cache.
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

@LogConfig(logLevel = Level.D, logTag = "MessageListInThreadEvent")
public class MessageListInThreadEvent extends ConcreteMailItemsEvent<MailMessage, String> {
    private static final long serialVersionUID = 4219115199803132665L;

    public MessageListInThreadEvent(HeadersAccessorFragment fragment, Params<String> params){
        super(fragment, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<String, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        return dataManager.createMessagesLoadUseCaseByLogin(holder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

}
