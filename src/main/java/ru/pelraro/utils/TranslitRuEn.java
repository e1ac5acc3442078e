/*
 * Transliterates through a character table that is built once: the constructor pairs each letter
 * of CYRILLIC with the LATIN entry at the same index. transliterate looks each character up in
 * lower case and restores capitalisation afterwards. One shared instance holds the table, which is
 * never changed after construction.
 */
package ru.pelraro.utils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Transliterates Russian (Cyrillic) letters to Latin the way people spell Russian names in e-mail
 * addresses, so a Cyrillic prefix can be matched against addresses.
 */
public class TranslitRuEn {

    /**
     * Both tables have 33 entries and must stay in the same order. An extra or missing entry
     * shifts every later pairing, and a longer CYRILLIC makes the constructor throw.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LATIN = {
            "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "y", "", "e", "yu", "ya"
    };

    // Created after the tables above, which its constructor reads.
    private static final TranslitRuEn INSTANCE = new TranslitRuEn();

    private final Map<Character, String> table = new HashMap<>();

    private TranslitRuEn() {
        for (int i = 0; i < CYRILLIC.length(); i++) {
            table.put(CYRILLIC.charAt(i), LATIN[i]);
        }
    }

    public static TranslitRuEn getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces each Russian letter by its Latin spelling (an upper-case letter gives a capitalised
     * spelling, "Жанна" gives "Zhanna") and keeps every other character. Returns "" when the text
     * has no Russian letter, since there is nothing to transliterate then.
     */
    @NonNull
    public String transliterate(@NonNull String text) {
        StringBuilder result = new StringBuilder(text.length() + 8);
        boolean transliterated = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String latin = table.get(Character.toLowerCase(c));
            if (latin == null) {
                result.append(c);
                continue;
            }
            transliterated = true;
            // The hard and soft signs map to "", and the emptiness check keeps charAt(0) from
            // throwing on an upper-case sign. Example: "Щи" gives "Schi".
            if (Character.isUpperCase(c) && !latin.isEmpty()) {
                result.append(Character.toUpperCase(latin.charAt(0))).append(latin, 1, latin.length());
            } else {
                result.append(latin);
            }
        }
        return transliterated ? result.toString() : "";
    }
}
