/*
 * Contract for an error list: collect messages with addMessage, display them with showMessages,
 * reset with clearMessages.
 */
package ru.pelraro.widget;

/**
 * The list of errors under a registration form: messages are collected first and shown together.
 */
public interface RegErrorsViewInterface {

    /**
     * Only queues the message; nothing changes on screen until showMessages.
     */
    void addMessage(String message);

    /**
     * Shows the collected messages; the view stays hidden while there are none.
     */
    void showMessages();

    /**
     * Drops the messages and hides the view.
     */
    void clearMessages();
}
