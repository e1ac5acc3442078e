/*
 * Loads the thread representations of a container identified by a Long id. The fragment, the
 * parameters and a representation descriptor go to ConcreteMailItemsEvent. createUseCase builds
 * the use case through the DataManager's thread load factory, using the container id and the
 * meta-thread flag.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.eventcache.descriptor.RepresentationDescriptor;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadRepresentationListEvent")
public class ThreadRepresentationListEvent extends ConcreteMailItemsEvent<MailThreadRepresentation, Long> {

    private static final long serialVersionUID = 2517634917456238375L;

    public ThreadRepresentationListEvent(HeadersAccessorFragment headersAccessorFragment, Params<Long> params) {
        // Any Params<Long> is accepted here, because createUseCase reads only fields that the base
        // Params type declares.
        super(headersAccessorFragment, params, new RepresentationDescriptor());
    }

    @Override
    protected LoadItemsUseCase<Long, MailItemsHolder<MailThreadRepresentation>> createUseCase(AccessCallBackHolder dataAccess, DataManager dataManager) {
        return dataManager.createThreadsLoadUseCase(dataAccess, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
