/*
 * Renders its stored text wrapped in HTML underline tags, passing the text through unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class UnderlinedEntity implements MarkdownEntity {

    private final String text;

    public UnderlinedEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<u>" + text + "</u>";
    }
}
