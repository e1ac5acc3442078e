/*
 * Static tests on raw UTF-16 units, used while scanning a char array. hasItem guards index reads;
 * the other methods classify one unit or a surrogate pair.
 */
package ru.pelraro.registration.utils;

/**
 * Char checks the emoji parser uses to find where an emoji starts and how far it extends.
 */
public class CharactersUtils {

    private static final char VARIATION_SELECTOR_FIRST = '\uFE00';
    private static final char VARIATION_SELECTOR_LAST = '\uFE0F';

    private CharactersUtils() {
    }

    public static boolean isSurrogate(char ch) {
        // True for either half of a pair (U+D800..U+DFFF); it does not check that the pair is well
        // formed.
        return Character.isSurrogate(ch);
    }

    /**
     * Whether index points into the array.
     */
    public static boolean hasItem(char[] source, int index) {
        // For an array of length 3, indexes 0..2 pass and -1 and 3 fail.
        return index >= 0 && index < source.length;
    }

    /**
     * Symbols of the U+2600..U+26FF block, such as the gender signs that follow a joiner in
     * "woman running".
     */
    public static boolean isMiscellaneousSymbol(char ch) {
        // Testing one UTF-16 unit is enough because this block lies in the BMP.
        return Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS;
    }

    /**
     * Variation selectors VS1..VS16 (U+FE00..U+FE0F); VS16 asks for the emoji presentation.
     */
    public static boolean isVariationSelector(char ch) {
        return ch >= VARIATION_SELECTOR_FIRST && ch <= VARIATION_SELECTOR_LAST;
    }

    /**
     * Whether the surrogate pair encodes a char of the Enclosed Alphanumeric Supplement block
     * (U+1F100..U+1F1FF), which holds the regional indicators two of which make a flag.
     */
    public static boolean isEnclosedAlphanumericSupplement(char high, char low) {
        // An unpaired or reversed high and low unit is rejected first, since toCodePoint gives a
        // meaningless value for them.
        if (!Character.isSurrogatePair(high, low)) {
            return false;
        }
        int codePoint = Character.toCodePoint(high, low);
        return Character.UnicodeBlock.of(codePoint) == Character.UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT;
    }
}
