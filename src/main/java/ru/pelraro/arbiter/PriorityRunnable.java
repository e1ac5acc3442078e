/*
 * Runnable that exposes a Priority and accepts a listener for priority updates.
 */
package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.Prioritized;
import ru.pelraro.utils.datastructures.PriorityUpdatable;

public interface PriorityRunnable extends Runnable, Prioritized<Priority>, PriorityUpdatable<Priority, PriorityRunnable> {
}
