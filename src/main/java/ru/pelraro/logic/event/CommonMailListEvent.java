/*
 * Concrete list event keyed by a Long container id. It loads items through the data manager's
 * items-load use case, passing the params' container id and meta-thread flag.
 */
package ru.pelraro.logic.event;

import java.util.List;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CommonMailListEvent", logLevel = Level.D)
public class CommonMailListEvent extends CommonMailItemsEvent<Long> {

    private static final long serialVersionUID = -5653365328438054256L;

    public CommonMailListEvent(HeadersAccessorFragment accessorFragment, Params<Long> params) {
        super(accessorFragment, params);
    }

    @Override
    protected LoadItemsUseCase<Long, List<MailListItem<?>>> createUseCase(AccessCallBackHolder accessCallBackHolder, DataManager dataManager) {
        // Params are read when the use case is created, so each access uses the container id and
        // flag this event was built with.
        return dataManager.createItemsLoadUseCase(accessCallBackHolder, getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }
}
