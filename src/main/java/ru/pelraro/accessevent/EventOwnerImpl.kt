/*
 * Pairs a listener with its accessor component and error delegate, as the owner handed to event
 * factories.
 */
package ru.pelraro.accessevent

import ru.pelraro.logic.content.AccessibilityErrorDelegate

/**
 * Базовая реализация владельца [T] событий доступности
 */
internal class EventOwnerImpl<out T>(
        override val listener : T,
        override val accessorComponent : ExtendedAccessorComponent,
        private val accessibilityErrorDelegate: AccessibilityErrorDelegate
) : EventOwner<T> {
    /**
     * Returns the delegate from the constructor, so it is never null here.
     */
    override fun getErrorDelegate(): AccessibilityErrorDelegate? = accessibilityErrorDelegate
}
