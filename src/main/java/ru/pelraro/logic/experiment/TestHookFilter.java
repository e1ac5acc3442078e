/*
 * Wraps a filter so a stored preference can force acceptance or denial; with no forcing the
 * decision goes to the wrapped filter. The policy is read once in the constructor, so later
 * preference changes only take effect for a newly built filter.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TestHookFilter implements Filter {

    private final Filter delegate;
    private final ForcePolicy policy;

    public TestHookFilter(Context context, Filter delegate) {
        this.delegate = delegate;
        policy = readForcePolicy(context);
    }

    private ForcePolicy readForcePolicy(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Since the two build type strings differ, the first condition holds, and forcing depends
        // only on whether the key is stored.
        final String key = "force_filter_accept";
        // build type compared against the UI test build type
        if (!"release".equals("mailUiTest") && !prefs.contains(key)) {
            return ForcePolicy.DO_NOT_FORCE;
        }
        // A stored true forces acceptance, a stored false forces denial.
        return prefs.getBoolean(key, false) ? ForcePolicy.FORCE_ACCEPT : ForcePolicy.FORCE_DENY;
    }

    @Override
    public boolean accepts() {
        // Forced policies return without calling the delegate at all.
        switch (policy) {
            case FORCE_DENY:
                return false;
            case FORCE_ACCEPT:
                return true;
            default:
                return delegate.accepts();
        }
    }

    private enum ForcePolicy {
        FORCE_DENY,
        FORCE_ACCEPT,
        DO_NOT_FORCE,
    }
}
