/*
 * Finds the next emoji in a string from a given index and returns its UTF-16 chars.
 * getNextEmojiRepresentation scans forward to the first surrogate char. getEmojiEndPosition then
 * decides how far the emoji reaches: a flag takes two surrogate pairs, and other emoji are
 * extended over joiners, variation selectors, skin tone pairs and pairs that follow a joiner. The
 * inclusive start..end range is copied into an EmojiRepresentation. Any failure is logged and
 * yields null, which getNextEmojiChars turns into an empty array.
 */
package ru.pelraro.registration.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.registration.EmojiRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EmojiParser", logLevel = Level.V)
public class EmojiParser {

    private static final Log LOG = Log.getLog(EmojiParser.class);

    private static final char ZERO_WIDTH_JOINER = '\u200D';
    /**
     * Sentinel returned by both position helpers; real indices are never negative, so -1 cannot
     * clash with one.
     */
    private static final int EMOJI_NOT_FOUND = -1;

    @NonNull
    public static char[] getNextEmojiChars(String source, int wholeStringPosition) {
        EmojiRepresentation nextEmojiRepresentation = getNextEmojiRepresentation(source, wholeStringPosition);
        // A failed search becomes an empty array, so callers of this @NonNull method need no null
        // check.
        return nextEmojiRepresentation != null ? nextEmojiRepresentation.getChars() : new char[]{};
    }

    @Nullable
    public static EmojiRepresentation getNextEmojiRepresentation(String source, int wholeStringPosition) {
        final char[] sourceChar = source.toCharArray();
        // wholeStringPosition is an index into the char array, not a code point count, and
        // scanning starts there.
        final int startPosition = getEmojiStartPosition(sourceChar, wholeStringPosition);

        if (startPosition == EMOJI_NOT_FOUND) {
            LOG.w("Start position for emoji not found");
            return null;
        }

        final int endPosition = getEmojiEndPosition(sourceChar, startPosition);
        if (endPosition == EMOJI_NOT_FOUND) {
            LOG.w("End position for emoji not found");
            return null;
        }
        // endPosition is inclusive, hence the +1: start 4 and end 7 copy four chars, indices 4 to
        // 7.
        char[] result = new char[endPosition - startPosition + 1];
        for (int i = 0; i<result.length; ++i) {
            result[i] = sourceChar[i + startPosition];
        }
        return new EmojiRepresentation(result);
    }

    /**
     * If the char found here cannot open a surrogate pair with the one after it, the end search
     * fails and the whole lookup returns null.
     */
    private static int getEmojiStartPosition(char[] source, int offset) {
        for (int i = offset; i < source.length; i++) {
            if (CharactersUtils.isSurrogate(source[i])) {
                return i;
            }
        }
        return EMOJI_NOT_FOUND;
    }


    private static int getEmojiEndPosition(char[] source, int startPosition) {
        int nextIndex = startPosition + 1;

        // The emoji must open with a two-char surrogate pair, so both the start and the following
        // index have to be present.
        if (!CharactersUtils.hasItem(source, startPosition) || !CharactersUtils.hasItem(source,nextIndex)) {
            LOG.w("Start or next index is not valid");
            return EMOJI_NOT_FOUND;
        }

        if (CharactersUtils.isSurrogate(source[startPosition]) && Character.isSurrogatePair(source[startPosition], source[nextIndex])) {
            if (isEmojiFlag(source[startPosition], source[nextIndex])) {
                // A flag is taken as two surrogate pairs: from start s the end is s+3, so start 0
                // ends at 3; a shorter string clamps the end to its last index, so a lone pair in
                // a length-2 string ends at 1.
                nextIndex+=2;
                return nextIndex >= source.length ? source.length - 1 : nextIndex;
            }

            // extend over joiners, variation selectors, skin tone modifiers and joined surrogate pairs
            int lastCorrectCharIndex = nextIndex;
            // lastCorrectCharIndex always points at the last accepted char; each pass either
            // accepts one char, accepts a two-char pair, or stops. For chars [H, L, ZWJ, H, L],
            // the joiner at 2 is taken singly. If neither single-char test matches the high
            // surrogate at 3, the pair 3-4 after the joiner is taken. The array then ends, so 4 is
            // returned and five chars are copied.
            while (true) {
                if (CharactersUtils.hasItem(source, lastCorrectCharIndex) && CharactersUtils.hasItem(source, lastCorrectCharIndex + 1)) {
                    char ch = source[lastCorrectCharIndex + 1];

                    if (isGlue(ch) ||
                            (isGlue(source[lastCorrectCharIndex]) && CharactersUtils.isMiscellaneousSymbol(ch)) ||
                            CharactersUtils.isVariationSelector(ch)) {
                        lastCorrectCharIndex++;
                        continue;
                    } else if (CharactersUtils.hasItem(source, lastCorrectCharIndex + 2) &&
                            (isFitzpatrickScale(ch, source[lastCorrectCharIndex+ 2]) ||
                                    (isGlue(source[lastCorrectCharIndex]) && Character.isSurrogatePair(ch, source[lastCorrectCharIndex+2])))) {
                        // Two-char step: a skin tone modifier pair, or any surrogate pair directly
                        // after a joiner; both need a char at last+2.
                        final int nextOtherIndex = lastCorrectCharIndex + 2;
                        lastCorrectCharIndex = nextOtherIndex;
                    } else {
                        break;
                    }
                } else {
                    // No char follows the accepted one, so the emoji runs to the end of the array.
                    return lastCorrectCharIndex;
                }
            }
            return lastCorrectCharIndex;
        } else {
            LOG.w("Pair with start and next index is not surrogate pair");
            return EMOJI_NOT_FOUND;
        }
    }

    private static boolean isFitzpatrickScale(char first, char next) {
        // A non-null Fitzpatrick lookup on the two-char string means the pair is a skin tone
        // modifier.
        return Fitzpatrick.fitzpatrickFromUnicode(first + "" + next) != null;
    }

    private static boolean isEmojiFlag(char first, char next) {
        return CharactersUtils.isEnclosedAlphanumericSupplement(first, next);
    }

    private static boolean isGlue(char ch) {
        return ch == ZERO_WIDTH_JOINER;
    }

}
