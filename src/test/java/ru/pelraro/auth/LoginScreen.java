/*
 * Opens the app's login activity the way the account manager does when an account is added, and
 * gives tests the pieces they need: the add-account future, the activity controller and the login
 * form's view. The constructor calls addAccount through the app's account manager wrapper with a
 * plain caller activity, waits for the caller to start the login screen, and builds that screen
 * from the started intent. The static helpers answer the welcome screen the login opens after a
 * successful sign-in and wait until the login closes. idleUntil drives the main looper, with short
 * real-time pauses, until a condition holds or ten seconds pass.
 */
package ru.pelraro.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import ru.pelraro.Authenticator.R;
import ru.pelraro.ui.auth.MailRuLoginActivity;

/**
 * The app's login screen as the account manager opens it when an account of the app is added: the account
 * manager asks the app's authenticator, which starts the screen.
 */
public final class LoginScreen {

    /**
     * Completes only after the login has made the authenticator give its final answer; before
     * that, getResult blocks.
     */
    public final AccountManagerFuture<Bundle> added;
    public final ActivityController<MailRuLoginActivity> screen;
    public final View form;

    public LoginScreen(Application app, String login) throws Exception {
        Bundle options = new Bundle();
        // The login passed here is what the login form shows, so tests only type the password.
        options.putString("add_account_login", login);
        // the service the service chooser picks for the login's domain
        options.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.fromAccount(login).getService());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        added = Authenticator.getAccountManagerWrapper(app).addAccount(Authenticator.ACCOUNT_TYPE,
                Authenticator.AUTH_TOKEN_TYPE, null, options, caller, null, null);
        // The add request runs on the main looper, so the looper is run until the caller has
        // recorded the started screen.
        idleUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        // Built from the recorded intent, so the login gets the response and options the
        // authenticator put into it.
        screen = Robolectric.buildActivity(MailRuLoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // Runs what setup posted before the form is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        form = screen.get().findLoginFragment().getView();
    }

    /** Types the password and taps "sign in". */
    public void signIn(String password) {
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_in).performClick();
    }

    /** Signs in with the password and waits until the screen has added the account and closed. */
    public static void signIn(Application app, String login, String password) throws Exception {
        LoginScreen loginScreen = new LoginScreen(app, login);
        loginScreen.signIn(password);
        passWelcome(loginScreen.screen.get());
    }

    /** Waits for the welcome screen that the login opens for the account it added; gives its intent. */
    public static Intent welcome(Activity login) throws Exception {
        Intent[] welcome = {null};
        // Each call takes one recorded start from the login, so starts before the welcome screen
        // are used up while waiting.
        idleUntil(() -> (welcome[0] = shadowOf(login).getNextStartedActivity()) != null && welcome[0].getComponent() != null
                && welcome[0].getComponent().getClassName().equals("ru.pelraro.ui.WelcomeActivity"));
        return welcome[0];
    }

    /** Answers the welcome screen of the login as its "Done" does, and waits until the login has closed. */
    public static void passWelcome(Activity login) throws Exception {
        // Acts as the welcome screen finishing with OK, which lets the login complete the account
        // and close.
        shadowOf(login).receiveResult(welcome(login), Activity.RESULT_OK, null);
        idleUntil(login::isFinishing);
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most ten seconds of real time; the condition is checked before each round, so one
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to post their work before the looper is run again.
            Thread.sleep(20);
        }
    }
}
