package ru.pelraro.network;

import android.net.Uri;

import ru.pelraro.network.service.NetworkService;

/**
 * Supplies session data to a request; both methods throw BadSessionException when the session
 * cannot be applied.
 */
public interface SessionSetter {

    /**
     * Добавление в Uri.Builder данных о сессии
     */
    void applyToUrl(Uri.Builder urlBuilder) throws NetworkCommandWithSession.BadSessionException;

    /**
     * Добавление в NetworkService так же данных о сессии
     */
    void applyToService(NetworkService service) throws NetworkCommandWithSession.BadSessionException;
}
