/*
 * Lets a screen ask its host whether a fragment transition is under way before it acts.
 */
package ru.pelraro.auth;

/**
 * Tells screens whether fragment changes are animated at the moment.
 */
public interface AnimationStateProvider {

    boolean isAnimating();
}
