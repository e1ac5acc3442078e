/*
 * Adds a snackbar to the advertising mail list and routes message-sending progress into it.
 * onCreateView builds the SnackbarUpdater over the view's coordinator layout, or the one from
 * getCoordinatorLayout, and wraps it in a SendingMessageSnackBarUpdater. Both fields are set only
 * there, so onStart, onStop, updateProgress and showSnackbar rely on it having run. Between
 * onStart and onStop the fragment is the SendMessageProgressReceiver's listener, and the updater
 * is started and stopped alongside.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.SendMessageProgressDetachableStatus;
import ru.pelraro.logic.content.SendMessageProgressReceiver;
import ru.pelraro.logic.content.SendingMessageSnackBarUpdater;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.SnackBarAnchorIdProvider;
import ru.pelraro.utils.Locator;

public abstract class BaseAdvertisingWithSnackBarFragment extends BaseAdvertisingFragment implements ProgressListener, SnackBarAnchorIdProvider, SnackbarHolder {

    private SendingMessageSnackBarUpdater sendingUpdater;
    protected SnackbarUpdater snackbarUpdater;

    @Override
    public void updateProgress(Object progress) {
        // Progress objects are cast to SendMessageProgressDetachableStatus; any other type fails
        // the cast.
        forwardProgress((SendMessageProgressDetachableStatus) progress);
    }

    public void forwardProgress(SendMessageProgressDetachableStatus progress) {
        sendingUpdater.onStatusUpdated(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup coordinator = (ViewGroup) view.findViewById(com.my.mail.R.id.coordinator_layout);
        // Falls back when the inflated view has no coordinator_layout inside it.
        if (coordinator == null) {
            coordinator = (ViewGroup) getCoordinatorLayout();
        }
        int customParam = getCustomSnackbarParam();
        if (customParam != -1) {
            snackbarUpdater = new SnackbarUpdater(coordinator, inflater, getContext(), customParam);
        } else {
            snackbarUpdater = new SnackbarUpdater(coordinator, inflater, getContext());
        }
        sendingUpdater = new SendingMessageSnackBarUpdater(snackbarUpdater);
        return view;
    }

    @Override
    protected View getCoordinatorLayout() {
        // The activity's snack_bar_container is used only when the SNACK_BAR_CONTAINER feature is
        // on and that view exists; otherwise the base class picks the layout.
        View viewById = getActivity().findViewById(com.my.mail.R.id.snack_bar_container);
        if (isSnackBarContainerEnabled(getActivity()) && viewById != null) {
            return viewById;
        }
        return super.getCoordinatorLayout();
    }

    private boolean isSnackBarContainerEnabled(Context context) {
        return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.SNACK_BAR_CONTAINER, context);
    }

    @Override
    public void onStart() {
        super.onStart();
        Locator.from(getContext()).locate(SendMessageProgressReceiver.class).setListener(this);
        snackbarUpdater.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop the sending updater is reset and the snackbar updater stopped before the
        // fragment stops listening for progress.
        sendingUpdater.reset();
        snackbarUpdater.stop();
        Locator.from(getContext()).locate(SendMessageProgressReceiver.class).removeListener(this);
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        // Always reports the snackbar as handled.
        snackbarUpdater.show(params);
        return true;
    }

    /**
     * @return extra value for the {@link SnackbarUpdater}, or -1 to use its default constructor
     */
    public int getCustomSnackbarParam() {
        return -1;
    }

}
