/*
 * Caches the two outputs of the representation loading use case, a thread model and a count, in
 * separate CacheFields. The wrapped listener routes onThread and onCount to their own fields, and
 * each field is forwarded only when its own value changes. notifyListener replays the thread model
 * first and then the count, skipping any field with no cached value. clear empties both fields.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.eventcache.descriptor.ThreadModelDescriptor;
import ru.pelraro.logic.usecase.LoadRepresentationUseCase;
import ru.pelraro.util.log.Log;

public class LoadRepresentationCache implements EventDataCache<LoadRepresentationUseCase.Listener> {

    /**
     * ThreadModelDescriptor decides equality and copying for thread models. The count field uses
     * the default descriptor instead.
     */
    private final CacheField<ThreadModel, LoadRepresentationUseCase.Listener> threadModel = new CacheField<ThreadModel, LoadRepresentationUseCase.Listener>("thread model", new ThreadModelDescriptor(), new Updater<ThreadModel, LoadRepresentationUseCase.Listener>() {
        @Override
        public void update(LoadRepresentationUseCase.Listener listener, ThreadModel threadModel) {
            listener.onThread(threadModel);
        }
    });
    private final CacheField<Integer, LoadRepresentationUseCase.Listener> counterInThread = new CacheField<Integer, LoadRepresentationUseCase.Listener>("counter in thread", new Updater<Integer, LoadRepresentationUseCase.Listener>() {
        @Override
        public void update(LoadRepresentationUseCase.Listener listener, Integer integer) {
            listener.onCount(integer);
        }
    });

    @Override
    public void notifyListener(Log log, LoadRepresentationUseCase.Listener l) {
        notifyCached(log, l);
    }

    @Override
    public LoadRepresentationUseCase.Listener wrapListener(final Log log, final LoadRepresentationUseCase.Listener listener) {
        return createListener(log, listener);
    }

    public LoadRepresentationUseCase.Listener createListener(final Log log, final LoadRepresentationUseCase.Listener listener) {
        return new LoadRepresentationUseCase.Listener() {
            @Override
            public void onThread(ThreadModel model) {
                threadModel.updateValue(log, listener, model);
            }

            @Override
            public void onCount(int count) {
                // The int is boxed to Integer for the field. The two fields never affect each
                // other, so a changed count is forwarded even when the thread model stayed the
                // same, and the reverse also holds.
                counterInThread.updateValue(log, listener, count);
            }
        };
    }

    public void notifyCached(Log log, LoadRepresentationUseCase.Listener l) {
        // The thread model is replayed before the count, so a replayed listener receives them in
        // that order.
        threadModel.notifyCached(log, l);
        counterInThread.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        threadModel.clear(log);
        counterInThread.clear(log);
    }
}
