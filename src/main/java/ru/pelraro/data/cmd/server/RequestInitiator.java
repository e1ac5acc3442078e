/*
 * Tags who started a request; the enum holds only the three values.
 */
package ru.pelraro.data.cmd.server;

/**
 * Who asked for a request: the user explicitly (MANUAL), the app in the course of showing
 * something (STANDARD), or background work (BACKGROUND).
 */
public enum RequestInitiator {
    BACKGROUND,
    MANUAL,
    STANDARD
}
