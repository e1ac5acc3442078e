package ru.pelraro.accessevent

import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider

/**
 * Оболочка над классом, который должен обрабатыватывать [ExtendedEventsActionMap.AccessEventRegister.onEvent]
 *
 * Хранит в себе [listener]
 */
interface EventOwner<out T> : AccessorComponentProvider, AccessibilityErrorDelegateProvider {
    /**
     * Covariant, so an owner of a subtype can be used where an owner of its supertype is expected.
     */
    val listener : T
}
