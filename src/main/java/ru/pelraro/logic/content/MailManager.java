/*
 * A single method gives an Editor for messages with given ids.
 */
package ru.pelraro.logic.content;

/**
 * Operations on single messages.
 */
public interface MailManager {

    Editor createEditor(String[] ids);
}
