/*
 * Base event for paged mail lists shown by a HeadersAccessorFragment. The use case is created by
 * subclasses from a container id and a meta-thread flag. After the base access creates it,
 * loadDefault starts the first load, and loadMore and refresh pass straight to it. The listener
 * routes each use case callback to the fragment's MailItemsEventReceiver; loaded results go
 * through the abstract updateList. Results pass through a MailItemCache built from the supplied
 * FieldDescriptor.
 */
package ru.pelraro.logic.event;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.eventcache.MailItemCache;
import ru.pelraro.logic.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailItemsEvent")
public abstract class MailItemsEvent<T extends MailListItem<?>, ID extends Serializable, R>
        extends FragmentUseCaseEvent<HeadersAccessorFragment, LoadItemsUseCase.Listener<R>, LoadItemsUseCase<ID, R>> {

    private static final long serialVersionUID = 4302815229560230892L;
    /**
     * Non-transient, so the container id and flag survive serialization and feed each new use
     * case.
     */
    private final Params<ID> mParams;

    /**
     * Generic over the container id type, so subclasses can use a Long or a String id.
     */
    public static class Params<ID> implements Serializable {
        private static final long serialVersionUID = 8859795584511865387L;

        private final ID containerId;
        private final boolean isMetaThreadAllowed;

        public Params(ID containerId, boolean isMetaThreadAllowed) {
            this.containerId = containerId;
            this.isMetaThreadAllowed = isMetaThreadAllowed;
        }

        public ID getContainerId() {
            return containerId;
        }

        public boolean isMetaThreadAllowed() {
            return isMetaThreadAllowed;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when the meta-thread flags match and the container ids are equal or both null.
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            return isMetaThreadAllowed == params.isMetaThreadAllowed &&
                    Objects.equals(containerId, params.containerId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(containerId, isMetaThreadAllowed);
        }
    }

    public MailItemsEvent(HeadersAccessorFragment headersAccessorFragment, Params<ID> params, FieldDescriptor<R> fieldDescriptor) {
        super(headersAccessorFragment, new MailItemCache<>(fieldDescriptor));
        mParams = params;
    }

    /**
     * super.access releases any earlier use case and builds a new one; if it throws, loadDefault
     * is never reached.
     */
    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        super.access(holder);
        // Read back through getUseCase because the base class owns the field.
        LoadItemsUseCase<ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.loadDefault();
        }
    }

    /**
     * Does nothing before the first access, since no use case exists yet.
     */
    public void loadMore(int visibleItemCount) {
        LoadItemsUseCase<ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.loadMore(visibleItemCount);
        }
    }

    /**
     * Does nothing before the first access, since no use case exists yet.
     */
    public void refresh() {
        LoadItemsUseCase<ID, R> useCase = getUseCase();
        if (useCase != null) {
            useCase.refresh();
        }
    }

    protected Params<ID> getParams() {
        return mParams;
    }

    @Override
    @NonNull
    protected LoadItemsUseCase.Listener<R> createListener(@NonNull final HeadersAccessorFragment fragment) {
        // Each callback fetches the receiver again from the fragment captured here, so a fragment
        // whose receiver changes gets results at its current receiver.
        return new LoadItemsUseCase.Listener<R>() {

            @Override
            public void onHeaderUpdated(long loadMoreKey) {
                // The load-more key is passed on as the receiver's total count argument.
                getReceiver(fragment).onTotalCount(loadMoreKey);
            }

            @Override
            public void onItemsLoaded(R result) {
                // Loaded results go through the subclass's updateList rather than directly to the
                // receiver.
                updateList(getReceiver(fragment), result);
            }

            @Override
            public void onStateChanged(MailItemListState state) {
                getReceiver(fragment).onStateChanged(state);
            }

            @Override
            public void onHasMoreChanged(boolean hasMore) {
                // The has-more flag is forwarded as the receiver's loading flag.
                getReceiver(fragment).onLoadingChanged(hasMore);
            }

            @Override
            public void onRefreshResultChanged(RefreshResult result) {
                getReceiver(fragment).onRefreshed(result);
            }

            @Override
            public void onError() {
                // An error is reported to the receiver as onCleared.
                getReceiver(fragment).onCleared();
            }

            @Override
            public void onRefreshingChanged(boolean isRefreshing){
                getReceiver(fragment).onRefreshingChanged(isRefreshing);
            }
        };
    }

    /**
     * Called from onFolderAccessDenied when the denied folder is the current one.
     */
    protected abstract void clearList(MailItemsEventReceiver<R> receiver);

    protected abstract void updateList(MailItemsEventReceiver<R> receiver, R result);

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        super.onFolderAccessDenied(accessCallBack, folder);
        // The list is cleared only when a receiver and data manager exist and the denied folder id
        // matches the value returned by getCurrentFolderId.
        MailItemsEventReceiver<R> receiver = getReceiver();
        CommonDataManager commonDataManager = getDataManager();
        //noinspection ConstantConditions
        if(receiver != null && commonDataManager != null && commonDataManager.getCurrentFolderId() == folder.getId()) {
            clearList(receiver);
        }
    }

    @Override
    public boolean onCancelled() {
        HeadersAccessorFragment owner = getOwner();
        // Only an attached, added owner triggers the cleanup below.
        if (owner != null && owner.isAdded()) {
            LoadItemsUseCase<ID, R> useCase = getUseCase();
            if (useCase != null) {
                // The use case is released but kept, so onAttach can observe it again.
                useCase.release();
            }
            // The owner's activity must be a BaseMailActivity, or this cast throws.
            BaseMailActivity activity = (BaseMailActivity) owner.getActivity();
            // If no folder access is pending, the activity restarts as a new task: with both flags
            // set, ClearTaskActivity replaces the whole task, and the current activity then
            // finishes.
            if (activity != null && !activity.hasPendingFolderAccess()) {
                Intent intent = new Intent(activity, ClearTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
        // The result is false in every case, including after the cleanup above.
        return false;
    }

    @Nullable
    private HeadersAccessorFragment<MailItemsEventReceiver<R>> getOwnerFragment() {
        HeadersAccessorFragment<MailItemsEventReceiver<R>> fragment = null;
        HeadersAccessorFragment headersAccessorFragment = getOwner();
        if (headersAccessorFragment != null) {
            fragment = asHeadersFragment(headersAccessorFragment);
        }
        return fragment;
    }

    @CheckForNull
    @Nullable
    protected MailItemsEventReceiver<R> getReceiver() {
        HeadersAccessorFragment<MailItemsEventReceiver<R>> mail;
        mail = getOwnerFragment();
        return mail != null ? mail.getEventReceiver() : null;
    }

    @NonNull
    protected MailItemsEventReceiver<R> getReceiver(@NonNull HeadersAccessorFragment fragment) {
        return asHeadersFragment(fragment).getEventReceiver();
    }

    @SuppressWarnings("unchecked")
    private HeadersAccessorFragment<MailItemsEventReceiver<R>> asHeadersFragment(@NonNull HeadersAccessorFragment fragment) {
        return (HeadersAccessorFragment<MailItemsEventReceiver<R>>)fragment;
    }
}
