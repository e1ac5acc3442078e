/*
 * Holds a search suggestion's text and count; toString returns only the text, so anything that
 * renders the object as a string shows just the suggestion.
 */
package ru.pelraro.ui.fragments.mailbox;

public class SearchSuggestion {

    private String text;
    private int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return text;
    }

}
