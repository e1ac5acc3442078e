/*
 * Single check answering whether upgrade actions are due for the installed build, with the Context
 * as its only input.
 */
package ru.pelraro.util;

import android.content.Context;

/**
 * Tells whether the installed build is newer than the one whose version was last saved, so that
 * upgrade actions have to run.
 */
public interface ApplicationUpgradeChecker {

    boolean needsUpgrade(Context context);
}
