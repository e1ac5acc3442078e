/*
 * Immutable value holder filled once in the constructor: a notification id, a drawable resource
 * for the icon, and the text and title to show.
 */
package ru.pelraro.util.signal_indicator;

import androidx.annotation.DrawableRes;

/**
 * What the signal indicator notification shows for one quality: its icon and text, under the
 * notifier's id and title.
 */
public class SignalNotification {

    private final int id;
    @DrawableRes
    private final int iconRes;
    private final String text;
    private final String title;

    public SignalNotification(int id, @DrawableRes int iconRes, String text, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.text = text;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
