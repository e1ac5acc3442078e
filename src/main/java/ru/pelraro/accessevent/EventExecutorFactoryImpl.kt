/*
 * Builds a new EventExecutorImpl for each listener, all sharing this factory's lifecycle, accessor
 * state and error delegate.
 */
package ru.pelraro.accessevent

import ru.pelraro.logic.content.AccessibilityErrorDelegate

/**
 * Реализация фабрики создания [EventExecutor]
 */
internal class EventExecutorFactoryImpl<T : Any>(
        private val lifecycle: Lifecycle,
        private val accessProcessorState: AccessProcessorState,
        private val errorDelegate: AccessibilityErrorDelegate
) : EventExecutorFactory<T> {
    override fun createExecutor(listener: T): EventExecutor<T> = newExecutor(listener)

    /**
     * Each call adds another observer to both the lifecycle and the accessor state.
     */
    fun newExecutor(owner: T) =
            EventExecutorImpl(lifecycle, accessProcessorState, owner, errorDelegate)
}
