/*
 * Relays accessor set, reset and visitor calls to every registered observer, and remembers the
 * current accessor so an observer added later still receives onAccessorSet at once.
 */
package ru.pelraro.accessevent

import ru.pelraro.logic.content.AccessStateVisitorAcceptor
import ru.pelraro.logic.content.SimpleAccessor

/**
 * Реализация [AccessProcessorState]
 */
class AccessProcessorStateImpl : AccessProcessorState, AccessProcessorState.Observer {
    /**
     * Holds the last accessor passed to onAccessorSet; it is null before the first set and after a
     * reset.
     */
    private var accessor: SimpleAccessor? = null
    private val observers = hashSetOf<AccessProcessorState.Observer>()

    override fun addObserver(observer: AccessProcessorState.Observer) {
        // The set keeps one copy of a repeated observer, but the accessor is still replayed to it.
        observers.add(observer)
        //Если на момент добавления Accessor доступен, то вызовем у observer его
        accessor?.let(observer::onAccessorSet)
    }

    override fun acceptVisitor(visitor: AccessStateVisitorAcceptor.Visitor) {
        observers.forEach { it.acceptVisitor(visitor) }
    }

    override fun onAccessorSet(accessor: SimpleAccessor) {
        this.accessor = accessor
        observers.forEach { it.onAccessorSet(accessor) }
    }

    override fun onAccessorReset() {
        this.accessor = null
        observers.forEach { it.onAccessorReset() }
    }
}
