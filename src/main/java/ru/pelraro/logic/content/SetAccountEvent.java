/*
 * Activity event that switches the app to a chosen mailbox profile. access asks the data manager
 * to authorize and switch to it, skipping the authorized-access check. If access is denied, the
 * activity shows a sign-in dialog whose sign-in, cancel and disconnect buttons map to the methods
 * below. Disconnecting logs the profile out with this event as the listener; onLogout then starts
 * the splash screen's logout flow and closes the activity.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BaseMailActivity;

public abstract class SetAccountEvent<T extends BaseMailActivity> extends AuthAccessEvent<T>
        implements DataManager.LogoutLastAccountListener {

    private static final long serialVersionUID = 2760691669111855038L;

    private MailboxProfile mProfile;

    public SetAccountEvent(T activity, MailboxProfile item) {
        super(activity);
        mProfile = item;
    }

    @Override
    public void access(AccessCallBackHolder callback) throws AccessibilityException {
        final CommonDataManager dataManager = getDataManager();
        new ActionBuilderImpl<>(getActivity(), dataManager).withoutAuthorizedAccessCheck().doAction(new ActionBuilder.AccessAction() {
            @Override
            public void run() throws AccessibilityException {
                dataManager.authorizeAndSwitch(mProfile);
            }
        });
    }

    protected CommonDataManager getDataManager() {
        return CommonDataManager.getInstance(getActivity());
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack callback, MailboxProfile profile) {
        getActivity().showSignInDialog(profile);
    }

    public void onSignInButtonClick() {
        // Sets the profile as current without the authorize-and-switch step that access uses.
        getDataManager().setCurrentProfile(mProfile);
    }

    public void onCancelButtonClick() {
        //nothing
    }

    public void onDisconnectButtonClick() {
        getDataManager().logoutAccount(mProfile, this);
    }

    @Override
    public void onLogout(MailboxProfile profile) {
        finishWithLogin(profile.getLogin());
    }

    private void finishWithLogin(String login) {
        T activity = getActivity();
        // The activity can be null here, in which case the logout flow is not started at all.
        if (activity != null) {
            SplashScreenActivity.startLogout(activity, login);
            activity.finish();
        }
    }

    protected String getLogin() {
        return mProfile.getLogin();
    }
}
