/*
 * Three outcomes, one callback each; onCancelled is the only one that answers back to its caller.
 */
package ru.pelraro.logic.content;

/**
 * Told how a deferred access ended: the problem was resolved and access granted, the user
 * cancelled, or access was denied for good.
 */
public interface AccessCallBack {

    void onAccessed();

    /**
     * @return true when the cancellation has been handled
     */
    boolean onCancelled();

    void onAccessDenied();
}
