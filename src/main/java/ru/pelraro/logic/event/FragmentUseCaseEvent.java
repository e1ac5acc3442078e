/*
 * Ties a fragment-owned access event to a use case that it creates on each access and then
 * observes. Results reach a listener built by createListener for the current owner fragment. On
 * access, any previous use case is released and the shared EventDataCache is cleared before a new
 * use case is created. onAttach hands a fresh listener to the cache and re-observes the use case,
 * and onDetach releases it. Calls delivered through handle reach the owner only via a listener
 * that the cache has wrapped.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.eventcache.EventDataCache;
import ru.pelraro.logic.usecase.UseCase;
import ru.pelraro.util.log.Log;

public abstract class FragmentUseCaseEvent<F extends Fragment & AccessibilityErrorDelegateProvider & AccessorComponentProvider, L, U extends UseCase<L>>
        extends FragmentAccessEvent<F, L> {

    private static final long serialVersionUID = -424094483113466822L;
    private final transient Log log8 = Log.getLog(this);
    private final transient EventDataCache<L> cache;
    @Nullable
    private transient U useCase;

    public FragmentUseCaseEvent(F owner, EventDataCache<L> cache) {
        super(owner);
        this.cache = cache;
    }

    @Nullable
    protected U getUseCase() {
        return useCase;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        if (useCase != null) { // new useCase is starting
            useCase.release(); // release previous one
            cache.clear(log8);
        }
        // getDataManagerOrThrow can throw AccessibilityException, which access passes on to its
        // caller instead of creating a use case.
        useCase = createUseCase(holder, getDataManagerOrThrow());
        useCase.observe(this);
    }

    @Override
    @NonNull
    protected L getCallHandler(@NonNull F owner) {
        // A new listener is built on each call, so it always targets the owner passed in; the
        // cache wraps it before handing it out.
        L listener = createListener(owner);
        return cache.wrapListener(log8, listener);
    }

    protected abstract L createListener(@NonNull F owner);

    @Override
    public void onAttach(F owner) {
        super.onAttach(owner);
        // A listener for the newly attached owner goes to the cache, so data the cache holds can
        // be delivered to it.
        L listener = createListener(owner);
        cache.notifyListener(log8, listener);
        // onDetach released this use case but kept the reference, so it is observed again here;
        // before the first access there is nothing to re-observe.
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

    protected abstract U createUseCase(AccessCallBackHolder holder, DataManager dataManager);

    @Override
    public void handle(DataManager.Call<L> call) {
        // A call that arrives while no owner is attached is dropped here.
        if(getOwner() != null) {
            call.deliver(getCallHandler(getOwner()));
        }
    }

    @Override
    protected void onAccess(@NonNull F owner) {
        // Access is not run directly: the event is posted to the owner's accessor component.
        owner.getAccessorComponent().postEvent(this);
    }
}
