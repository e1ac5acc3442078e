/*
 * Presenter event that decides what the listener shows for the mail cloud feature. access first
 * checks that the feature is enabled and reports onCloudUnavailable if it is not. Otherwise it
 * either starts a cloud info load for the current mailbox or uses the info the data manager
 * already holds. Load results come back through the CloudInfoListener built by getCallHandler.
 * Every path that has info ends in showButtonState, which treats special accounts as unavailable
 * and passes any other info, including null, to onCloudInfo.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.accessevent.EventOwner;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerProvider;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshMailCloudInfoEvent")
public class RefreshMailCloudInfoEvent<T extends RefreshMailCloudInfoEvent.Listener> extends BasePresenterEvent<T,
        DataManager.CloudInfoListener> {

    private static final long serialVersionUID = 813661503124541573L;
    private static final Log LOG = Log.getLog(RefreshMailCloudInfoEvent.class);

    public RefreshMailCloudInfoEvent(EventOwner<T> owner) {
        super(owner);
    }

    @Override
    public boolean onCancelled() {
        EventOwner<T> owner = getOwner();
        // With no owner, no listener is notified and false is returned. Otherwise the listener
        // receives onCancelRequested and the method returns true.
        if (owner != null) {
            T listener = owner.getListener();
            listener.onCancelRequested();
        }
        return owner != null;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        EventOwner<T> owner = getOwnerOrThrow();
        final T listener = owner.getListener();
        DataManager dataManager = listener.getDataManager();
        boolean isEnabled = dataManager.isFeatureEnabled(MailFeature.openMailCloudFeature, new Context[]{dataManager.getApplication()});
        if (isEnabled) {
            MailboxContext mailboxContext = dataManager.getCurrentMailbox();
            if (dataManager.shouldRequestCloudInfo(mailboxContext)) {
                dataManager.loadCloudInfo(mailboxContext, this);
            } else {
                // The cached value may be null, in which case showButtonState hands null to
                // onCloudInfo.
                UserMailCloudInfo cloudInfo = dataManager.getCloudInfo(mailboxContext);
                showButtonState(cloudInfo, listener);
            }
        } else {
            listener.onCloudUnavailable();
        }
    }

    @Override
    @NonNull
    protected DataManager.CloudInfoListener getCallHandler(@NonNull final EventOwner<T> owner) {
        return new DataManager.CloudInfoListener() {

            @Override
            public void onCloudInfoLoaded(UserMailCloudInfo info) {
                // The listener is looked up from the owner when the result arrives, not when the
                // load started.
                showButtonState(info, owner.getListener());
            }

            @Override
            public void onCloudInfoFailed() {
                // On failure, the info already held for the current mailbox is reused and flagged
                // with setLastInfoRefreshFailed, so the listener still receives that info. If none
                // is held, null goes to onCloudInfo.
                DataManager manager = owner.getListener().getDataManager();
                UserMailCloudInfo cloudInfo = manager.getCloudInfo(manager.getCurrentMailbox());
                if (cloudInfo != null) {
                    cloudInfo.setLastInfoRefreshFailed(true);
                }
                showButtonState(cloudInfo, owner.getListener());
            }
        };
    }

    private void showButtonState(@Nullable UserMailCloudInfo info, T listener) {
        LOG.d("On handle ui button state with CloudInfo : " + (info != null ? info.toString() : null));
        // A special account gets the same onCloudUnavailable answer as a disabled feature, even
        // when its info loaded successfully.
        if (info != null && info.isSpecialAccount()) {
            listener.onCloudUnavailable();
        } else {
            listener.onCloudInfo(info);
        }
    }

    /**
     * Implementers also supply the DataManager through DataManagerProvider; both access and the
     * failure handler depend on it.
     */
    public interface Listener extends DataManagerProvider {
        void onCloudUnavailable();

        void onCloudInfo(@Nullable UserMailCloudInfo cloudInfo);

        void onCancelRequested();
    }
}
