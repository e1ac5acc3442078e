/*
 * Event that drives a UseCase and sends its results to a listener built from the owner, with an
 * EventDataCache between them. access releases any earlier use case and clears the cache, then
 * creates and observes a new one. onAttached passes cached data to a fresh listener and resumes
 * observing, and onDetach releases the use case. The data manager is read from the owner's
 * listener, so access needs an owner.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.accessevent.EventOwner;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerProvider;
import ru.pelraro.logic.eventcache.EventDataCache;
import ru.pelraro.logic.usecase.UseCase;
import ru.pelraro.util.log.Log;

public abstract class BasePresenterUseCaseEvent<T extends DataManagerProvider, L, U extends UseCase<L>>
        extends BasePresenterEvent<T, L> {

    private final transient Log log = Log.getLog(this);

    private final transient EventDataCache<L> dataCache;

    @Nullable
    private transient U useCase;

    private static final long serialVersionUID = 6782936204837316901L;

    protected BasePresenterUseCaseEvent(EventOwner<T> owner, EventDataCache<L> dataCache) {
        super(owner);
        this.dataCache = dataCache;
    }

    @Override
    @NonNull
    protected L getCallHandler(@NonNull EventOwner<T> owner) {
        // The listener made from the owner's listener object is wrapped by the data cache, and
        // that wrapper is the call handler used for this owner.
        return dataCache.wrapListener(log, createListener(owner.getListener()));
    }

    protected abstract L createListener(@NonNull T owner);

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // On a repeated access the old use case is released and the cached data cleared first, so
        // results from the earlier run are not handed to later listeners.
        if (useCase != null) {
            useCase.release();
            dataCache.clear(log);
        }
        // Throws through getDataManagerOrThrow when there is no owner or its data manager is null,
        // so access only succeeds while an owner with a data manager is present.
        useCase = createUseCase(accessCallBackHolder, getDataManagerOrThrow());
        useCase.observe(this);
    }

    protected abstract U createUseCase(AccessCallBackHolder accessCallBackHolder, DataManager dataManager);

    @Override
    protected void onAttached(EventOwner<T> owner) {
        // A new listener is built on each attach, so cached data goes to the current owner's
        // listener rather than one tied to an earlier owner.
        dataCache.notifyListener(log, createListener(owner.getListener()));
        if (useCase != null) {
            useCase.observe(this);
        }
    }

    @Override
    public void onDetach() {
        if (useCase != null) {
            useCase.release();
        }
        super.onDetach();
    }

    @Override
    public void onAccessed() {
        super.onAccessed();
        // After access the event is marked not logically complete, then registered with the
        // owner's accessor component. With no owner, registration is skipped.
        setLogicallyComplete(false);
        EventOwner<T> owner = getOwner();
        if (owner != null) {
            //register event if it accessed
            owner.getAccessorComponent().attach(this);
        }
    }

    @Nullable
    protected DataManager getDataManager() {
        EventOwner<T> owner = getOwner();
        if (owner != null) {
            return owner.getListener().getDataManager();
        }
        return null;
    }

    @NonNull
    protected DataManager getDataManagerOrThrow() {
        DataManager manager = getDataManager();
        if (manager == null) {
            // Fails with the exception built by createAccessNullPointerException, tagged with this
            // method's name.
            throw createAccessNullPointerException("getDataManagerOrThrow()");
        }
        return manager;
    }
}
