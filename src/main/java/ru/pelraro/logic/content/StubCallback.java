/*
 * handle ignores the Call, so no listener is ever delivered to.
 */
package ru.pelraro.logic.content;

/**
 * A callback that drops every call; used where a caller does not ask for the result.
 */
public class StubCallback<T> implements DataManager.Callback<T> {

    @Override
    public void handle(DataManager.Call<T> call) {
    }
}
