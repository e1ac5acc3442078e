package ru.pelraro.logic.shrink;

/**
 * Asked between the steps of a database shrink; a shrink that may not continue stops and leaves the
 * original database in place.
 */
public interface ShrinkTerminationCondition {

    boolean shouldContinue();
}
