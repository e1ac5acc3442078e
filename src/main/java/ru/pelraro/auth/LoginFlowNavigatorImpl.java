/*
 * Decides at activity start which login-flow steps run, calling back into its host through two
 * narrow interfaces. A registration request shows only the chooser and reports readiness;
 * otherwise a fresh start runs initLoginFlow and a restored one does nothing. Starting and
 * restarting both rerun initLoginFlow.
 */
package ru.pelraro.auth;

import android.os.Bundle;

public class LoginFlowNavigatorImpl implements LoginFlowNavigator {
    private final LoginFragmentInitializer fragmentInitializer;
    private final LoginStateInfo stateInfo;

    public LoginFlowNavigatorImpl(LoginFragmentInitializer fragmentInitializer,
                                  LoginStateInfo stateInfo) {
        this.fragmentInitializer = fragmentInitializer;
        this.stateInfo = stateInfo;
    }


    @Override
    public void restoreOrStartFlow(Bundle savedInstanceState) {
        // Checked before the saved state, so the registration path wins on recreation too.
        if (stateInfo.shouldMoveToRegistration()) {
            fragmentInitializer.showServiceChooserIfNeeded();
            fragmentInitializer.onLoginFlowReady();
        } else if (savedInstanceState == null) {
            // only a fresh start needs the flow initialized
            fragmentInitializer.initLoginFlow();
        }
    }

    @Override
    public void startLoginFlow() {
        fragmentInitializer.initLoginFlow();
    }

    @Override
    public void restartLoginFlowNavigation() {
        fragmentInitializer.initLoginFlow();
    }
}
