/*
 * Starts, restores or restarts the login flow for its host activity.
 */
package ru.pelraro.auth;

import android.os.Bundle;

public interface LoginFlowNavigator {
    void startLoginFlow();

    void restoreOrStartFlow(Bundle savedInstanceState);

    void restartLoginFlowNavigation();
}
