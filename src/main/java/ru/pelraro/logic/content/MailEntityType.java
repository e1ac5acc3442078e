/*
 * Three kinds, from a single message up to a meta thread.
 */
package ru.pelraro.logic.content;

/**
 * The kind of mail entity a list reference points to; stored by name in the reference table.
 */
public enum MailEntityType {
    MESSAGE,
    THREAD,
    META_THREAD
}
