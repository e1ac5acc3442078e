/*
 * Pairs onAttach and onDetach for an owner of type T, while isEmpty reports whether one is
 * attached right now.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * An object bound to an owner that can go away (a fragment, an activity) and come back. It is
 * detached while the owner is gone and attached to the new owner afterwards; detachables are kept
 * in saved state, so they are serializable.
 */
public interface Detachable<T> extends Serializable {

    void onAttach(T owner);

    void onDetach();

    /**
     * @return true when no owner is attached
     */
    boolean isEmpty();
}
