/*
 * Caches the last header info delivered by the header info loading use case. wrapListener returns
 * a listener that routes each onHeaderInfoLoaded call through one CacheField, and the original
 * listener is notified only on change. notifyListener replays the cached info to any listener, and
 * clear drops it.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.util.log.Log;

public class LoadHeaderInfoCache implements EventDataCache<LoadHeaderInfoUseCase.Listener> {

    /**
     * No descriptor is passed, so the BaseFieldDescriptor from the two-argument constructor
     * decides whether two HeaderInfo values are equal.
     */
    private final CacheField<HeaderInfo, LoadHeaderInfoUseCase.Listener> headerInfo = new CacheField<HeaderInfo, LoadHeaderInfoUseCase.Listener>("header info", new Updater<HeaderInfo, LoadHeaderInfoUseCase.Listener>() {
        @Override
        public void update(LoadHeaderInfoUseCase.Listener listener, HeaderInfo headerInfo) {
            listener.onHeaderInfoLoaded(headerInfo);
        }
    });

    @Override
    public void notifyListener(Log log, LoadHeaderInfoUseCase.Listener l) {
        notifyCached(log, l);
    }

    @Override
    public LoadHeaderInfoUseCase.Listener wrapListener(final Log log, final LoadHeaderInfoUseCase.Listener listener) {
        return createListener(log, listener);
    }

    public LoadHeaderInfoUseCase.Listener createListener(final Log log, final LoadHeaderInfoUseCase.Listener listener) {
        return new LoadHeaderInfoUseCase.Listener() {
            @Override
            public void onHeaderInfoLoaded(HeaderInfo info) {
                // Info equal to the cached value is logged and not forwarded. After clear, the
                // next info is always forwarded.
                headerInfo.updateValue(log, listener, info);
            }
        };
    }

    public void notifyCached(Log log, LoadHeaderInfoUseCase.Listener l) {
        headerInfo.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        headerInfo.clear(log);
    }
}
