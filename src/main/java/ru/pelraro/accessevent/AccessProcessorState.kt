package ru.pelraro.accessevent

import ru.pelraro.logic.content.AccessStateVisitorAcceptor
import ru.pelraro.logic.content.SimpleAccessor

/**
 * Объект, учавствующий в подписке на чужие методы работы с accessibility.
 */
interface AccessProcessorState {
    /**
     * An implementation may be both the state holder and an observer, so it can relay events from
     * a source to its own observers.
     */
    interface Observer {
        /** Вызывается при установке [SimpleAccessor] */
        fun onAccessorSet(accessor : SimpleAccessor)

        /** Вызывается при сбросе [SimpleAccessor] */
        fun onAccessorReset()

        /** Вызывается при попытке диспетчеризации [AccessStateVisitorAcceptor] */
        fun acceptVisitor(visitor: AccessStateVisitorAcceptor.Visitor)
    }

    /**
     * Добавляет [observer] на слушание событий
     * [Observer.onAccessorSet], [Observer.onAccessorReset] и
     * [Observer.acceptVisitor]
     *
     * @param observer - [Observer]
     */
    fun addObserver(observer: Observer)
}
