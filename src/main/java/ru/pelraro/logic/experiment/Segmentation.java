/*
 * Single query reporting whether the current user falls in the experiment segment.
 */
package ru.pelraro.logic.experiment;

/**
 * Splits users into the experiment segment and the control group.
 */
interface Segmentation {

    boolean isInSegment();
}
