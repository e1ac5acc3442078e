package ru.pelraro.network;

import android.content.Context;

/**
 * Погранслой для взаимодействия конкретных АПИ серверных с общими параметрами
 */
public interface ServerApi<T extends NetworkCommand> {

    /**
     * Фабрика для создания хоста
     * @param context контекст
     * @return хост отправляющий в запросы нужные данные
     */
    HostProvider getHostProvider(Context context);

    /**
     * Парсер результата от сервера
     * @param response ответ с сервера
     * @param delegate делегат команды
     */
    ResponseProcessor createResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate);

    /**
     * Фабрика, создает делегат команды для получения доступа к данным, отправленным в запросе, и обработки полученных
     * @param command команда
     * @return делегат команды
     */
    NetworkCommand.NetworkCommandBaseDelegate createDelegate(T command);
}
