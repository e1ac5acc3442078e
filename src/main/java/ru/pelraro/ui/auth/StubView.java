/*
 * Implements every TwoStepAuthPresenter.View method with an empty body, so it can be attached
 * wherever the presenter needs a view but nothing should be shown.
 */
package ru.pelraro.ui.auth;

public class StubView implements TwoStepAuthPresenter.View {
    @Override
    public void showProgress() {}

    @Override
    public void hideProgress() {}

    @Override
    public void showRestoreScreen() {}

    @Override
    public void startExternalRegistration() {}

    @Override
    public void openRegistration() {}

    @Override
    public void openRestorePassword(String login) {}

    @Override
    public void openCodeAuth(String login) {}

    /**
     * close does nothing either, so a presenter holding this view cannot end the screen through
     * it.
     */
    @Override
    public void close() {}

    @Override
    public void updateLogin(String login) {}

    @Override
    public void showStep(String login, TwoStepAuthPresenter.View.Step step) {}

    @Override
    public void showInvalidLogin(TwoStepAuthPresenter.View.Step step) {}

    @Override
    public void showDomainNotSupported() {}

    @Override
    public void setFocusedField(TwoStepAuthPresenter.FocusedField field) {}
}
