/*
 * An activity that hosts the subscription fragments in android.R.id.content and answers their Host
 * callbacks by swapping fragments. It starts with SubscriptionFragment. When there is no
 * subscription it replaces that fragment with SubscriptionListFragment; when another subscription
 * is wanted it stacks the list on top. After the list closes it clears the back stack and shows
 * SubscriptionFragment again. Every swap goes through showFragment, which drops the request once
 * state is saved.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's subscription screen: the subscription bought, or the list of subscriptions on offer
 * when there is none. After a purchase the list gives way to the subscription bought.
 */
@LogConfig(logLevel = Level.D, logTag = "SubscriptionsActivity")
public class SubscriptionsActivity extends BaseMailActivity
        implements SubscriptionFragment.Host, SubscriptionListFragment.Host {

    private static final Log LOG = Log.getLog(SubscriptionsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after recreation the fragment manager brings the shown fragment back by itself
        if (savedInstanceState == null) {
            showFragment(new SubscriptionFragment(), false);
        }
    }

    /**
     * No subscription bought: the list to buy from takes its place.
     */
    @Override
    public void openSubscriptionList() {
        // Replaces without using the back stack, so back leaves the activity instead of returning
        // to the fragment that was replaced.
        showFragment(new SubscriptionListFragment(), false);
    }

    /**
     * The list is shown over the subscription bought, so back returns to it.
     */
    @Override
    public void onAnotherSubscription() {
        showFragment(new SubscriptionListFragment(), true);
    }

    /**
     * Subscriptions are managed (cancelled, renewed) in the store.
     */
    @Override
    public void openSettings() {
        // Opens the Play Store subscription page for this app's package in any app that handles
        // the view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only logged; when no app can open the page, the screen stays as it is.
            LOG.e("No app to open the subscription settings", e);
        }
    }

    /**
     * After a purchase the subscription bought is shown from scratch, without the list below it.
     */
    @Override
    public void onSubscriptionListClosed() {
        // Pops every back stack entry at once, so a list stacked by onAnotherSubscription cannot
        // be returned to with back. It pops immediately so the replace below applies to the
        // cleared stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new SubscriptionFragment(), false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // Committing after state is saved throws, so the request is dropped and the fragment
        // already shown stays.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
