/*
 * Selector for quality queries; each constant picks one quality source.
 */
package ru.pelraro.util.connection_class;

/**
 * Which quality source to ask: the measured real connection, or the composite estimate of all the
 * connection class managers.
 */
public enum ConnectionType {
    REAL_CONNECTION,
    COMPOSITE_CONNECTION
}
