/*
 * Loads the representation of one thread in one folder for a fragment that implements Receiver.
 * The folder id and thread id come from a Params value kept with the event. The use case reports a
 * ThreadModel and a count, which are passed to the receiver's onThreadLoaded and onCountLoaded. A
 * LoadRepresentationCache sits between the use case and the listener.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.eventcache.LoadRepresentationCache;
import ru.pelraro.logic.usecase.LoadRepresentationUseCase;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;

public class LoadRepresentationEvent<T extends AbstractAccessFragmentCore & LoadRepresentationEvent.Receiver> extends FragmentUseCaseEvent<T, LoadRepresentationUseCase.Listener, LoadRepresentationUseCase> {

    private static final long serialVersionUID = -7267688888436541404L;
    /**
     * Non-transient, so createUseCase rebuilds the use case from the same folder and thread ids on
     * every access.
     */
    private final Params mParams;

    public LoadRepresentationEvent(T object, Params params) {
        super(object, new LoadRepresentationCache());
        mParams = params;
    }

    @Override
    protected LoadRepresentationUseCase createUseCase(AccessCallBackHolder holder, DataManager dataManager) {
        // The folder id and thread id are passed separately, in that order, to the data manager
        // factory.
        return dataManager.createRepresentationLoadUseCase(holder, mParams.getFolderId(), mParams.getThreadId());
    }

    @Override @NonNull
    protected LoadRepresentationUseCase.Listener createListener(@NonNull T receiver) {
        return new LoadRepresentationUseCase.Listener() {
            @Override
            public void onThread(ThreadModel threadModel) {
                receiver.onThreadLoaded(threadModel);
            }

            @Override
            public void onCount(int count) {
                receiver.onCountLoaded(count);
            }
        };
    }


    /**
     * Immutable pair of folder id and thread id, serializable so it can travel with the event.
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 2143926350101417633L;
        private final long mFolderId;
        private final String mThreadId;

        public Params(long folderId, String threadId) {
            mFolderId = folderId;
            mThreadId = threadId;
        }

        public long getFolderId() {
            return mFolderId;
        }

        public String getThreadId() {
            return mThreadId;
        }

        /**
         * Two Params are equal when the folder ids match and the thread ids are equal or both
         * null, e.g. (5, "a") equals (5, "a") but not (6, "a").
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            return mFolderId == params.mFolderId &&
                    Objects.equals(mThreadId, params.mThreadId);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, so equal Params share a hash code.
            return Objects.hash(mFolderId, mThreadId);
        }
    }

    /**
     * The owner fragment must implement these callbacks, which the bound on T enforces.
     */
    public interface Receiver {
        void onThreadLoaded(ThreadModel model);
        void onCountLoaded(int count);
    }
}
