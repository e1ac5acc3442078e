package ru.pelraro.accessevent

import ru.pelraro.logic.content.BaseAccessEvent

/**
 * Диспетчер событий, пришедших в [EventListener].
 *
 * Единоразовый регистратор слушателя, для которого будут обрабатываться события в рамках [T]
 */
interface EventExecutor<T> {
    /**
     *  Создает событие для слушателя [T]
     *
     *  @param eventClass - класс, соответствующий описанию события, например, `ChangeMailAccount::class.java`
     *  @param create - фабрика для создания события, класс которого должен соответсвовать [EventOwner] для [T]
     */
    fun <C : Any, E : BaseAccessEvent<EventOwner<T>, C>, F : Any> createEvent(
            eventClass: Class<F>,
            create: (EventOwner<T>) -> E
    ): E

    /**
     *  Посылает событие для слушателя [T]
     *
     *  @param create - Фабрика для создания события, класс которого должен соответсвовать [EventOwner] для [T].
     *  Как правило, создание события происходит ссылкой на конструктор создаваемого события.
     *
     *  Пример вызова:
     *  `executor.dispatchEvent { ChangeMailAccount(it, oldMailAccount, newMailAccount) }`
     */
    fun <C : Any, E : BaseAccessEvent<EventOwner<T>, C>> dispatchEvent(create: (EventOwner<T>) -> E)
}
