/*
 * Contract for one piece of parsed markdown that turns itself into output text.
 */
package ru.pelraro.logic.markdown.entity;

public interface MarkdownEntity {

    String render() throws PrepareEntityException;

}
