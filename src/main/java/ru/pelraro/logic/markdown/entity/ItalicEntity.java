/*
 * Renders its stored text wrapped in HTML italic tags, passing the text through unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class ItalicEntity implements MarkdownEntity {

    private final String text;

    public ItalicEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<i>" + text + "</i>";
    }
}
