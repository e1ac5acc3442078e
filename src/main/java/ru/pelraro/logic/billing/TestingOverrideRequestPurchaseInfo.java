/*
 * A debug variant of the purchase query. When a preference flag is set, it reports an empty
 * purchase list instead of asking billing. Otherwise it runs the normal query.
 */
package ru.pelraro.logic.billing;

import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.pelraro.logic.subscription.PurchaseInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PlayBillingManager", logLevel = Level.D)
class TestingOverrideRequestPurchaseInfo extends RequestPurchaseInfo {

    private final static Log log = Log.getLog(TestingOverrideRequestPurchaseInfo.class);

    private SharedPreferences preferences;

    protected TestingOverrideRequestPurchaseInfo() {
        super(null, null);
    }

    @Override
    public void execute() {
        // The flag defaults to false, so a missing key leads to the real query.
        if (preferences.getBoolean("disable_purchased_subscription", false)) {
            log.d("Purchased info was overridden for debugging purposes");
            // An empty list makes every caller see no owned subscriptions.
            notifySuccess(new ArrayList<PurchaseInfo>());
        } else {
            super.execute();
        }
    }
}
