/*
 * onCompleted has an empty body, so completion is ignored.
 */
package ru.pelraro.logic.content;

/**
 * A completion listener for callers that do not wait for the result.
 */
public class EmptyCompleteListener implements DataManager.OnCompleteListener {

    @Override
    public void onCompleted() {
    }
}
