/*
 * In-memory store of helper records per profile login and helper type, shared by the repository
 * and written to disk. Every public method is synchronized on the holder. getHelper returns a
 * zeroed default for logins registered through putHelpers. applyTransaction merges a transaction
 * into the stored record and stamps it with the current time. getHelpers returns the same map
 * instance the holder mutates, so a disk save sees whatever state the map has when it runs.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HelpersHolder {

    /**
     * A map keyed by profile with a map of helper states keyed by helper type
     */
    private final Map<String, SparseArray<Helper>> helpers;
    /**
     * Holds the logins passed to putHelpers; putHelper and applyTransaction do not add to it, so
     * for those logins a missing type still yields null.
     */
    private final Set<String> knownKeys;

    public HelpersHolder(Map<String, SparseArray<Helper>> helpers) {
        this.helpers = helpers;
        knownKeys = new HashSet<>();
    }

    public synchronized Map<String, SparseArray<Helper>> getHelpers() {
        return helpers;
    }

    /**
     * Guarantees to return helper instance as long as the helpers of its profile were put via putHelpers
     */
    @Nullable
    public synchronized Helper getHelper(String login, int helperType) {
        Helper result = findHelper(login, helperType);
        // A known login with no record of this type gets a fresh (false, 0, 0, 0) helper that is
        // not stored; an unknown login gets null.
        if (result == null && isKnown(login)) {
            result = createEmptyHelper();
        }
        return result;
    }

    @Nullable
    private Helper findHelper(String login, int helperType) {
        SparseArray<Helper> helpersByProfile = helpers.get(login);
        return helpersByProfile != null ? helpersByProfile.get(helperType) : null;
    }

    private Helper createEmptyHelper() {
        return new Helper(false, 0, 0, 0);
    }

    public synchronized void putHelpers(String login, SparseArray<Helper> helpers) {
        knownKeys.add(login);
        // Replaces the login's whole array, so records for types absent from the new array are
        // dropped.
        this.helpers.put(login, helpers);
    }

    /**
     * Detects whether helpers information for this profile was put via putHelpers even if this information was empty
     */
    private boolean isKnown(String login) {
        return knownKeys.contains(login);
    }

    public synchronized void putHelper(String login, int type, Helper helper) {
        getOrCreateArray(login).put(type, helper);
    }

    public synchronized Helper applyTransaction(String login, HelperUpdateTransaction transaction) {
        SparseArray<Helper> array = getOrCreateArray(login);
        // array.get returns null for a type never stored, and mergeTransaction then starts from
        // the zeroed default.
        Helper newState = mergeTransaction(array.get(transaction.getType()), transaction);
        array.put(transaction.getType(), newState);
        return newState;
    }

    private Helper mergeTransaction(Helper current, HelperUpdateTransaction transaction) {
        if (current == null) {
            current = createEmptyHelper();
        }
        boolean newState = transaction.hasState() ? transaction.getState() : current.getState();
        // The time is always reset to now, even when the transaction changes nothing else.
        long newTime = System.currentTimeMillis();
        int newShowCount = current.getShowCount();
        int newCloseCount = current.getCloseCount();
        if (transaction.hasShowIncrement()) {
            // Example: a stored show count of 2 with a show increment becomes 3; each transaction
            // adds at most one.
            newShowCount++;
        }
        if (transaction.hasCloseIncrement()) {
            newCloseCount++;
        }
        return new Helper(newState, newTime, newShowCount, newCloseCount);
    }

    private SparseArray<Helper> getOrCreateArray(String login) {
        SparseArray<Helper> result = helpers.get(login);
        if (result == null) {
            result = new SparseArray<>();
            // The new array is stored in the map so later calls for this login reuse it.
            helpers.put(login, result);
        }
        return result;
    }
}
