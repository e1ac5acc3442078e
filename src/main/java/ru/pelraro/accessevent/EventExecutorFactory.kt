package ru.pelraro.accessevent

/**
 * Фабрика создания [EventExecutor] для регистрируемых слушателей [T]
 */
interface EventExecutorFactory<T : Any> {
    /**
     * Создает [EventExecutor], отнесенный к слушателю [listener]
     */
    fun createExecutor(listener: T): EventExecutor<T>
}
