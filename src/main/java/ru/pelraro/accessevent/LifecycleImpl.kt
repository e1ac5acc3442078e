package ru.pelraro.accessevent

import android.os.Bundle

/**
 * Реализация [Lifecycle]
 *
 * На вход принимает слушателей [Lifecycle.Observer].
 * При самом вызове вызывает соответсвующие методы у подписчиков
 */
internal class LifecycleImpl : Lifecycle, Lifecycle.Observer {
    /**
     * A hash set: duplicates are ignored and observers are called in no fixed order.
     */
    private val observers = hashSetOf<Lifecycle.Observer>()
    /**
     * Вызывает аналогичный метод у [Observer]'ов
     */
    override fun onCreate(bundle : Bundle?) =
            observers.forEach { it.onCreate(bundle) }

    /**
     * Вызывает аналогичный метод у [Observer]'ов
     */
    override fun onSaveState(bundle : Bundle?) =
            observers.forEach { it.onSaveState(bundle) }

    /**
     * Вызывает аналогичный метод у [Observer]'ов
     */
    override fun onDestroy() =
            observers.forEach { it.onDestroy() }

    /**
     * Добавление нового подписчика [observer]
     */
    override fun addObserver(observer: Lifecycle.Observer) {
        // No matching removal exists, so observers remain until this object is discarded.
        observers += observer
    }
}
