/*
 * Pairs a UiRole with a string resource. Both are fixed at construction, and toString shows only
 * the role, since the title is a resource id.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import androidx.annotation.StringRes;

import ru.pelraro.ui.fragments.mailbox.UiRole;

/**
 * One operation of the mass operations toolbar: the role it runs and the title it shows.
 */
public class ContentEntry {

    private final UiRole command;
    @StringRes
    private final int title;

    public ContentEntry(UiRole command, @StringRes int title) {
        this.command = command;
        this.title = title;
    }

    public UiRole getCommand() {
        return command;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ContentEntry{command=" + command + '}';
    }
}
