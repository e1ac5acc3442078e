/*
 * Answers each DataManager call at once by delivering the value from getValue.
 */
package ru.pelraro.logic.content;

public abstract class SimpleCallback<T> implements DataManager.Callback<T> {

    @Override
    public void handle(DataManager.Call<T> call) {
        call.deliver(getValue());
    }

    protected abstract T getValue();
}
