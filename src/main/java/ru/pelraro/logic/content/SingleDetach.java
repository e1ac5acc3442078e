/*
 * Carries the flag as the serializable subclasses True and False, each returning a constant, so it
 * can be saved with the detachable. Unlike Recoverable they have no toString of their own. Their
 * serialVersionUIDs have to stay fixed for saved states to load.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Tells whether a detachable is dropped after its first detach instead of being attached again.
 */
public abstract class SingleDetach implements Serializable {

    private static final long serialVersionUID = -6311815096326781840L;

    public abstract boolean isSingleDetach();

    public static class True extends SingleDetach {
        private static final long serialVersionUID = 6604563823262449513L;

        @Override
        public boolean isSingleDetach() {
            return true;
        }
    }

    public static class False extends SingleDetach {
        private static final long serialVersionUID = -2984040117296563046L;

        @Override
        public boolean isSingleDetach() {
            return false;
        }
    }
}
