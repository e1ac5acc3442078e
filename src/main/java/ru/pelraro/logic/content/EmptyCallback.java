/*
 * Answers every call at once by delivering a new listener whose onCompleted does nothing, so the
 * call completes without a real consumer.
 */
package ru.pelraro.logic.content;

/**
 * Handles a completion call with a listener that does nothing; for callers that do not wait for
 * the operation to end.
 */
public class EmptyCallback implements DataManager.Callback<DataManager.OnCompleteListener> {

    @Override
    public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {
        call.deliver(new DataManager.OnCompleteListener() {
            @Override
            public void onCompleted() {
            }
        });
    }
}
