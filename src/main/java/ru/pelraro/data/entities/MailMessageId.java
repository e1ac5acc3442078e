/*
 * Lets callers get a message's server id without knowing its entity type.
 */
package ru.pelraro.data.entities;

/**
 * Anything that refers to one mail message by its server id.
 */
public interface MailMessageId {

    String getMailMessageId();
}
