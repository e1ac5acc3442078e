package ru.pelraro.ui.auth;

/**
 * A no-op view so a presenter can be used with no real view attached; every call is ignored.
 */
public class StubView implements TwoStepAuthPresenter.View {
    @Override
    public void showStepWithLogin(String login, TwoStepAuthPresenter.View.Step step) {}

    @Override
    public void focusField(TwoStepAuthPresenter.FocusedField field) {}

    @Override
    public void showStep(TwoStepAuthPresenter.View.Step step) {}

    @Override
    public void showLoginError(String message) {}

    @Override
    public void showPasswordError(String message) {}

    @Override
    public void showMessage(String message) {}

    @Override
    public void showProgress() {}

    @Override
    public void dismissProgress() {}

    @Override
    public void showCodeScreen() {}

    @Override
    public void hideCodeScreen() {}

    @Override
    public void showRestoreScreen() {}
}
