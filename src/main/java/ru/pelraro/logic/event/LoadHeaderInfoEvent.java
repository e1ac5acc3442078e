/*
 * Loads header info for a fragment that also implements Receiver. The use case is built from the
 * HeaderInfo given at construction, and results reach the receiver's onHeaderInfoLoaded. A denied
 * folder is reported through the receiver's onAccessDenied, but only while the fragment is added.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.eventcache.LoadHeaderInfoCache;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadHeaderInfoEvent")
public class LoadHeaderInfoEvent<T extends AbstractAccessFragmentCore & LoadHeaderInfoEvent.Receiver> extends FragmentUseCaseEvent<T, LoadHeaderInfoUseCase.Listener, LoadHeaderInfoUseCase> {
    private static final long serialVersionUID = 9074578488588399815L;

    /**
     * Not transient, unlike the use case and cache in the base class, so every access builds its
     * use case from this same HeaderInfo.
     */
    private HeaderInfo mHeaderInfo;


    public LoadHeaderInfoEvent(T owner, HeaderInfo headerInfo) {
        super(owner, new LoadHeaderInfoCache());
        mHeaderInfo = headerInfo;
    }

    @Override
    protected LoadHeaderInfoUseCase createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        return dataManager.createHeaderLoadUseCase(holder, mHeaderInfo);
    }

    @Override @NonNull
    protected LoadHeaderInfoUseCase.Listener createListener(@NonNull T receiver) {
        return new LoadHeaderInfoUseCase.Listener() {
            @Override
            public void onHeaderInfoLoaded(HeaderInfo headerInfo) {
                receiver.onHeaderInfoLoaded(headerInfo);
            }
        };
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        T fragment = getOwner();
        // The isAdded check keeps the callback from reaching a fragment that is no longer added to
        // an activity; with no owner nothing happens.
        if (fragment != null && fragment.isAdded()) {
            fragment.onAccessDenied();
        }
    }

    /**
     * The owner fragment must implement these callbacks, which the bound on T enforces.
     */
    public interface Receiver {
        void onHeaderInfoLoaded(HeaderInfo headerInfo);
        void onAccessDenied();
    }
}
