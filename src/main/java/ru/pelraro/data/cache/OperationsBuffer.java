package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Буфер операций над состоянием {@code T}, который имеет возможность откладывать их применение до момента вызова
 * {@link OperationsBuffer#flush()}.
 * Как {@link NotificationLockable} буфер самостоятельно вызывает
 * {@link OperationsBuffer#flush()} при снятии последней блокировки.
 */
public abstract class OperationsBuffer<T> implements NotificationLockable {

    private int pendingLocks;
    private final List<Operation<T>> operations;

    public OperationsBuffer() {
        pendingLocks = 0;
        operations = new ArrayList<Operation<T>>();
    }

    @Override
    public void lock() {
        // Locks nest: each lock needs a matching unlock before buffered operations run.
        pendingLocks++;
    }

    @Override
    public void unlock() {
        // Extra unlocks do not drive the count negative; each one with no locks held flushes
        // again.
        if (pendingLocks > 0) {
            pendingLocks--;
        }

        // Reached also after an unmatched unlock, which then flushes whatever is queued, possibly
        // an empty list.
        if (pendingLocks == 0) {
            flush();
        }
    }

    /**
     * Определяет, доступен ли буфер операций для немедленной обработки операции {@link OperationsBuffer#add(Operation)}. Если {@code true}, вызов add запустит немедленное выполнение операции.
     */
    public boolean isIdle() {
        return pendingLocks == 0;
    }

    /**
     * Добавляет операцию {@code operation} для немедленной или отложеной обработки.
     */
    public void add(Operation<T> operation) {
        // Operations are dispatched in insertion order, and queued ones go out together with this
        // one.
        operations.add(operation);
        if (isIdle()) {
            flush();
        }
    }

    /**
     * Дергает диспатч операций в наследнике и сбрасывает список уже зарегистрированных операций.
     */
    private void flush() {
        // The list is cleared only after dispatch returns; if dispatch throws, the operations stay
        // queued and run again on the next flush.
        dispatch(operations);
        operations.clear();
    }

    /**
     * Производит запуск операций {@code operations} для состояния {@code T}.
     */
    protected abstract void dispatch(List<Operation<T>> operations);

    public interface Operation<T> {

        void apply(T t);
    }
}
