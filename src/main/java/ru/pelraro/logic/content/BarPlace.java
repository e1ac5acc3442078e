/*
 * One constant only, so a switch over it has a single case.
 */
package ru.pelraro.logic.content;

/**
 * A bar whose action order the configuration sets.
 */
public enum BarPlace {
    MESSAGES_IN_THREAD_TOOLBAR
}
