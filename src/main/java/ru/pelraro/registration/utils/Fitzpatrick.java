/*
 * Each constant holds its modifier as the two-char UTF-16 string the emoji parser compares input
 * against.
 */
package ru.pelraro.registration.utils;

/**
 * The five skin tone modifiers (U+1F3FB..U+1F3FF) that may follow an emoji.
 */
public enum Fitzpatrick {
    TYPE_1_2("\uD83C\uDFFB"),
    TYPE_3("\uD83C\uDFFC"),
    TYPE_4("\uD83C\uDFFD"),
    TYPE_5("\uD83C\uDFFE"),
    TYPE_6("\uD83C\uDFFF");

    private final String mUnicode;

    Fitzpatrick(String unicode) {
        mUnicode = unicode;
    }

    /**
     * The modifier the two chars spell, or null when they are not a skin tone modifier.
     */
    public static Fitzpatrick fitzpatrickFromUnicode(String unicode) {
        // A linear scan of the five values using equals, so the input must be exactly those two
        // chars; a longer string or null gives null.
        for (Fitzpatrick value : values()) {
            if (value.mUnicode.equals(unicode)) {
                return value;
            }
        }
        return null;
    }
}
