package ru.pelraro.accessevent

import android.os.Bundle
import ru.pelraro.logic.content.AccessStateVisitorAcceptor
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.EventCreator
import ru.pelraro.logic.content.SimpleAccessor
import java.io.Serializable

/**
 * Реализация [EventExecutor]
 *
 * На вход принимает:
 * 1) [Lifecycle]
 * 2) [AccessProcessorState]
 * 3) слушатель событий [T]
 *
 * Реализует интерфейсы
 * 1) [Lifecycle.Observer] - На входящие создание, сохранение состояния и удаление
 * 2) [AccessProcessorState.Observer] - На входящие регистрацию/отмену регистрации Accessor и диспетчеризацию
 * 3) [EventExecutor] - создание и диспетчеризацию событий [BaseAccessEvent]
 */
internal class EventExecutorImpl<T : Any>(
        lifecycle: Lifecycle,
        accessProcessorState: AccessProcessorState,
        eventListener: T,
        errorDelegate: AccessibilityErrorDelegate
) : AccessProcessorState.Observer, EventExecutor<T>, Lifecycle.Observer {

    /**
     * The component is keyed by the listener's runtime class, not by the instance.
     */
    private val accessorComponent = ExtendedAccessorComponentImpl(eventListener::class.java)
    /**
     * Wraps the listener with its component and error delegate, and is passed to every event this
     * executor creates.
     */
    private val owner = EventOwnerImpl(eventListener, accessorComponent, errorDelegate)

    /**
     * Registering with access state may call onAccessorSet at once, so accessorComponent and owner
     * must already be initialised above.
     */
    init {
        // Both sources keep this executor in their observer sets; no removal is shown, so it stays
        // registered for the lifetime of those sources.
        lifecycle.addObserver(this)
        accessProcessorState.addObserver(this)
    }

    //region Lifecycle.Observer
    /** пробрасывает onCreate на регистрируемый компонент */
    override fun onCreate(bundle : Bundle?) =
            accessorComponent.onAccessEvent(owner, bundle)

    /** пробрасывает onSaveState на регистрируемый компонент */
    override fun onSaveState(bundle : Bundle?) =
            accessorComponent.saveState(bundle)

    /** пробрасывает onDestroy на регистрируемый компонент */
    override fun onDestroy() =
            accessorComponent.suspend()
    //endregion

    //region AccessProcessorState.Observer
    override fun onAccessorSet(accessor: SimpleAccessor) =
            accessorComponent.setAccessor(accessor)

    /**
     * Relays the reset so the component stops using the accessor that was cleared.
     */
    override fun onAccessorReset() =
            accessorComponent.clearAccessor()

    /** пробрасывает [AccessStateVisitorAcceptor.Visitor] на регистрируемый компонент */
    override fun acceptVisitor(visitor: AccessStateVisitorAcceptor.Visitor) =
            accessorComponent.acceptVisitor(visitor)
    //endregion

    //region EventExecutor
    /** Пробрасывает создание события с owner, который является слушателем событий на регистрируемый компонент */
    override fun <C : Any, E : BaseAccessEvent<EventOwner<T>, C>, F : Any> createEvent(
            clazz: Class<F>, creator: (EventOwner<T>) -> E
    ): E = accessorComponent.createAndDispatch(
            owner,
            clazz,
            null,
            EventCreator<EventOwner<T>, Serializable, E> { owner, _ -> creator(owner) })

    /** Пробрасывает диспетчеризацию события с owner, который является слушателем событий на регистрируемый компонент */
    override fun <C : Any, E : BaseAccessEvent<EventOwner<T>, C>> dispatchEvent(
            creator: (EventOwner<T>) -> E
    ) = accessorComponent.postEvent(creator(owner))
    //endregion
}
