/*
 * Checked and message-only; MarkdownTextCompiler.compile declares it, so it reaches whoever calls
 * compile.
 */
package ru.pelraro.logic.markdown.entity;

/**
 * Thrown when a parsed markdown node cannot be turned into an entity or rendered, for example a
 * variable whose uri no parser resolves.
 */
public class PrepareEntityException extends Exception {

    public PrepareEntityException(String message) {
        super(message);
    }
}
