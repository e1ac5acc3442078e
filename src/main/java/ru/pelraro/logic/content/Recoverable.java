/*
 * Expresses the flag as two serializable subclasses, True and False, each answering isRecoverable
 * with a constant and naming itself in toString, so the value can travel inside a serialized
 * state. Each class has its own serialVersionUID, which has to stay fixed for saved states to be
 * read back.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Tells whether a detachable is saved with the owner's state and restored with it.
 */
public abstract class Recoverable implements Serializable {

    private static final long serialVersionUID = 2210397541934806717L;

    public abstract boolean isRecoverable();

    public static class True extends Recoverable {
        private static final long serialVersionUID = -1931744622371716342L;

        @Override
        public boolean isRecoverable() {
            return true;
        }

        @Override
        public String toString() {
            return "Recoverable.True";
        }
    }

    public static class False extends Recoverable {
        private static final long serialVersionUID = 8040612719563190853L;

        @Override
        public boolean isRecoverable() {
            return false;
        }

        @Override
        public String toString() {
            return "Recoverable.False";
        }
    }
}
