/*
 * Fragment event that runs the data manager's counter use case and passes one number to the
 * fragment: the unread count in other folders, taken from each Counters update. A new
 * CalculateCounterCache is given to the base class as its data cache for every event instance.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.eventcache.CalculateCounterCache;
import ru.pelraro.logic.usecase.CalculateCounterUseCase;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CalculateCounterEvent", logLevel = Level.D)
public class CalculateCounterEvent<T extends AbstractAccessFragmentCore & CalculateCounterEvent.Receiver>
        extends FragmentUseCaseEvent<T, CalculateCounterUseCase.Listener, CalculateCounterUseCase> {

    private static final long serialVersionUID = 2027561008215144401L;

    /**
     * The bound on T makes the fragment itself a Receiver, so the cast inside the listener always
     * succeeds.
     */
    public interface Receiver {
        void onCounterChanged(int count);
    }

    public CalculateCounterEvent(T fragment) {
        super(fragment, new CalculateCounterCache());
    }

    @Override
    protected CalculateCounterUseCase createUseCase(AccessCallBackHolder accessCallBackHolder, DataManager dataManager) {
        // The use case comes from the data manager, which access obtains from the owner and passes
        // in.
        return dataManager.createCounterUseCase(accessCallBackHolder);
    }

    @Override
    protected CalculateCounterUseCase.Listener createListener(@NonNull final T fragment) {
        // Of each Counters update, only getUnreadInOtherFolders reaches the fragment; for example,
        // a value of 3 becomes onCounterChanged(3).
        return new CalculateCounterUseCase.Listener() {
            @Override
            public void onCountersChanged(CalculateCounterUseCase.Counters counters) {
                ((Receiver) fragment).onCounterChanged(counters.getUnreadInOtherFolders());
            }
        };
    }
}
