/*
 * Marks a command type that offers a single authorize() action.
 */
package ru.pelraro.network;

public interface CommandWithAuthorization {

    void authorize();
}
