package ru.pelraro.data.cache;

/**
 * Определяет поведение, для работы с логикой блокировки уведомлений об изменении данных. См. {@link OperationsBuffer}.
 */
public interface NotificationLockable {

    /**
     * Устанавливает блокировку на уведомления об изменении кэша
     */
    void lock();

    /**
     * Снимает блокировку на уведомления об изменении кэша.
     */
    void unlock();
}
