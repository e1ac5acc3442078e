/*
 * Decodes Base64 text one four-character group at a time. decode first strips whitespace, checks
 * that the length is a multiple of four and counts the trailing padding. It then packs each group
 * into 24 bits and writes out up to three bytes. decodeChar maps a character to its 6-bit value
 * through DECODE_TABLE, which the static block builds from ALPHABET.
 */
package ru.pelraro.utils;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

/**
 * Decoder for standard Base64 (RFC 4648 alphabet with '+' and '/', '=' padding).
 */
public class Base64Coder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Indexed by character code over the 128 ASCII codes; codes not in ALPHABET stay -1, which
     * decodeChar rejects.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 0; i < ALPHABET.length(); i++) {
            DECODE_TABLE[ALPHABET.charAt(i)] = (byte) i;
        }
    }

    /**
     * Decodes the text. Whitespace (such as the line breaks of wrapped output) is skipped; the
     * rest must be whole groups of four characters, with at most two '=' only at the very end.
     *
     * @throws IllegalArgumentException on a character outside the alphabet, misplaced padding or
     *                                  an incomplete last group
     */
    @NonNull
    public static byte[] decode(@NonNull String text) {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                clean.append(c);
            }
        }
        int length = clean.length();
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 data is not a multiple of 4: " + length);
        }
        int padding = 0;
        // At most two '=' count as padding, and the length test keeps empty input from reading
        // before index 0; a third '=' from the end is left to decodeChar, which rejects it.
        while (padding < 2 && length - padding > 0 && clean.charAt(length - padding - 1) == '=') {
            padding++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length / 4 * 3);
        for (int group = 0; group < length; group += 4) {
            int bits = 0;
            for (int i = 0; i < 4; i++) {
                int index = group + i;
                int value;
                // Padding slots add zero bits, so they only shift the group's value.
                if (index >= length - padding) {
                    value = 0;
                } else {
                    value = decodeChar(clean.charAt(index), index);
                }
                bits = (bits << 6) | value;
            }
            // Only the last group loses bytes to padding: for "QUI=" the padding is 1, so
            // bytesInGroup is 2 and the lowest byte of the 24 bits is not written.
            int bytesInGroup = group + 4 == length ? 3 - padding : 3;
            out.write((bits >> 16) & 0xFF);
            if (bytesInGroup > 1) {
                out.write((bits >> 8) & 0xFF);
            }
            if (bytesInGroup > 2) {
                out.write(bits & 0xFF);
            }
        }
        return out.toByteArray();
    }

    private static int decodeChar(char c, int index) {
        // Characters from 128 up would fall outside the table, so they are rejected before any
        // indexing.
        int value = c < 128 ? DECODE_TABLE[c] : -1;
        if (value < 0) {
            throw new IllegalArgumentException("Illegal character '" + c + "' in Base64 data at " + index);
        }
        return value;
    }
}
