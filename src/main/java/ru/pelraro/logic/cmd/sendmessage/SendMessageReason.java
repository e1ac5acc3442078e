/*
 * Plain constants with no fields; callers branch on the constant itself.
 */
package ru.pelraro.logic.cmd.sendmessage;

/**
 * Why a message goes to the server: it is sent now, saved as a draft, or scheduled for later.
 */
public enum SendMessageReason {
    NEW_MAIL,
    DRAFT,
    SCHEDULE
}
