/*
 * Counts OAuth transition attempts in the default shared preferences, so the count survives
 * restarts. Tries remain while the count is below 3.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.preference.PreferenceManager;

public class OAuthTransitionManager {

    private Context context;

    public OAuthTransitionManager(Context context) {
        this.context = context;
    }

    /**
     * Reads, adds one and writes back asynchronously with apply. The count keeps rising past 3: 0,
     * 1 and 2 leave tries, and the third increment makes the count 3, which ends them.
     */
    public void incrementTryCount() {
        saveTryCount(getTryCount() + 1);
    }

    public void resetTryCount() {
        saveTryCount(0);
    }

    private void saveTryCount(int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("oauth_transition_try_count", count)
                .apply();
    }

    //mark oauth transition as exhausted
    void markExhausted() {
        // Writing the limit value directly makes hasTriesLeft false at once.
        saveTryCount(3);
    }

    public boolean hasTriesLeft() {
        return getTryCount() < 3;
    }

    public int getTryCount() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("oauth_transition_try_count", 0);
    }
}
