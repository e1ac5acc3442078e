/*
 * Renders its stored text wrapped in HTML bold tags, passing the text through unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class BoldEntity implements MarkdownEntity {

    private final String text;

    public BoldEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<b>" + text + "</b>";
    }
}
