/*
 * Three submission priorities; their declaration order, and so their ordinal, sets the queue
 * order.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Priority of a submitted command. Queues take the smaller value first, so the order of the
 * constants is the order in which waiting tasks are started: HIGH before MEDIUM before LOW.
 */
public enum Priority {
    HIGH,
    MEDIUM,
    LOW
}
