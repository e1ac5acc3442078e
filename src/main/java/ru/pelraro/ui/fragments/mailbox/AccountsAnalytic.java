/*
 * Sends account-drawer analytics events through AnalyticsLogger and adds a drawer-state parameter
 * to avatar clicks. Every tracking method builds a fresh ordered parameter map and skips logging
 * when the stored context is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;

public class AccountsAnalytic {

    /**
     * Maps the drawer state to a label: 4 gives "opened", 3 gives "expanded", and any other value
     * gives "unknown". isIgnored is always false, so this evaluator never suppresses an event.
     */
    public static class AccountsDrawerStateEvaluator implements LogEvaluator<Integer> {

        @Override
        public String evaluate(Integer param) {
            if (param == 4) {
                return "opened";
            } else if (param == 3) {
                return "expanded";
            }

            return "unknown";
        }

        public boolean isIgnored() {
            return false;
        }
    }

    private final Context context;

    public AccountsAnalytic(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Analytics
    public void trackDrawerExpanded() {
        Context context = getContext();
        // The expanded and opened events carry an empty map; only the event name differs.
        Map<String, String> parameters = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Accounts_Drawer_Expanded_View", parameters);
        }
    }

    @Analytics
    public void trackDrawerOpened() {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Accounts_Drawer_Opened_View", parameters);
        }
    }

    @Analytics
    public void trackAvatarClick(@Analytics.Param Integer accountsPopupState) {
        Context context = getContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        AccountsDrawerStateEvaluator evaluator = new AccountsDrawerStateEvaluator();
        // For example, a state of 3 is logged as drawerState=expanded. The evaluator's ignore flag
        // is checked as well, but it is always false here.
        parameters.put("drawerState", String.valueOf(evaluator.evaluate(accountsPopupState)));
        boolean ignored = evaluator.isIgnored();
        if (!(context instanceof DummyContext) && !ignored) {
            AnalyticsLogger.getEventLogger(context).logEvent("Accounts_Drawer_Avatar_click_Action", parameters);
        }
    }
}
