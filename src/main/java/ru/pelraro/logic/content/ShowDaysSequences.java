/*
 * Static factory for ShowDaysSequence values that also holds a shared empty sequence; the class
 * itself is never instantiated.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;
import java.util.Collection;

import ru.pelraro.logic.plates.PredefinedDaysSequence;

public final class ShowDaysSequences {

    private static final ShowDaysSequence EMPTY_SEQUENCE = new EmptySequence();

    private ShowDaysSequences() {
    }

    public static ShowDaysSequence createSequence(Collection<Integer> days, int minAllowedSequencePosition, int maxAllowedSequencePosition) {
        return new PredefinedDaysSequence(days, minAllowedSequencePosition, maxAllowedSequencePosition);
    }

    /**
     * Empty sequence: it reports itself empty, gives -1 as the index of any day and treats no
     * index as lying within the sequence.
     */
    private static class EmptySequence implements Serializable, ShowDaysSequence {
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int getIndexWithinSequence(int day) {
            return -1;
        }

        @Override
        public boolean isDayWithinSequence(int indexWithinSequence) {
            return false;
        }
    }
}
