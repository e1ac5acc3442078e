/*
 * Screen steps that a login flow navigator calls on its host, such as LoginActivity.
 */
package ru.pelraro.auth;

public interface LoginFragmentInitializer {
    void initLoginFlow();

    boolean showServiceChooserIfNeeded();

    void openServiceChooser();

    void openSecondStep();

    void openRegistration();

    void openLoginSuggest();

    void onLoginFlowReady();
}
