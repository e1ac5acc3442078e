/*
 * InputFilter run on each edit. It first scans the inserted range and returns null to accept it
 * unchanged when every character passes isAllowed. Otherwise it copies the range and deletes the
 * rejected characters. Surrogate checks look only inside start..end, so a half whose partner sits
 * in dest counts as unpaired.
 */
package ru.pelraro.uikit.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Input filter that drops symbols which cannot be shown or sent as text: control characters other
 * than line breaks and tabs, and halves of surrogate pairs that have no partner. Spans of the
 * kept text are preserved.
 */
public class SymbolsFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean allowed = true;
        for (int i = start; i < end && allowed; i++) {
            allowed = isAllowed(source, i, start, end);
        }
        // null keeps the input as it is
        if (allowed) {
            return null;
        }

        // The builder is indexed from 0, so source index i maps to i - start. For example, with
        // start 3, a bad character at 5 deletes builder position 2.
        SpannableStringBuilder filtered = new SpannableStringBuilder(source, start, end);
        // deleting from the end keeps the indexes of the characters still to be checked
        for (int i = end - 1; i >= start; i--) {
            // isAllowed reads source, not the shrinking builder, so the checks on a pair still see
            // both halves.
            if (!isAllowed(source, i, start, end)) {
                filtered.delete(i - start, i - start + 1);
            }
        }
        // A plain String input gets a String back, so no spans are introduced into unspanned text.
        return source instanceof Spanned ? filtered : filtered.toString();
    }

    private static boolean isAllowed(CharSequence source, int index, int start, int end) {
        char c = source.charAt(index);
        if (c == '\n' || c == '\r' || c == '\t') {
            return true;
        }
        if (Character.isISOControl(c)) {
            return false;
        }
        if (Character.isHighSurrogate(c)) {
            return index + 1 < end && Character.isLowSurrogate(source.charAt(index + 1));
        }
        if (Character.isLowSurrogate(c)) {
            return index - 1 >= start && Character.isHighSurrogate(source.charAt(index - 1));
        }
        return true;
    }
}
