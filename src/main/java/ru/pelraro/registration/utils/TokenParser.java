/*
 * Calls EmojiParser in a loop over the string and cuts it, in order, into Tokens for text runs and
 * for emojis. Joining the tokens' text gives back the input.
 */
package ru.pelraro.registration.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.registration.EmojiRepresentation;
import ru.pelraro.registration.Token;

/**
 * Splits a string into tokens: each emoji (with its joiners, selectors and skin tone) is a token of
 * its own, and the text between emojis forms one token per run. "ab😀#c" gives "ab", "😀", "#c".
 */
public class TokenParser {

    private TokenParser() {
    }

    @NonNull
    public static List<Token> parse(String src) {
        // An empty string gives an empty list.
        List<Token> tokens = new ArrayList<>();
        int position = 0;
        while (position < src.length()) {
            EmojiRepresentation emoji = EmojiParser.getNextEmojiRepresentation(src, position);
            // The start is found by searching for the emoji's chars from position, so it is their
            // first occurrence there. For "ab😀#c" the emoji is found at 2, "ab" is added, position
            // becomes 4, and "#c" becomes the last token.
            int emojiStart = emoji == null ? -1 : src.indexOf(new String(emoji.getChars()), position);
            if (emojiStart < 0) {
                // No further emoji: the rest is one text run.
                tokens.add(new Token(src.substring(position)));
                break;
            }
            if (emojiStart > position) {
                tokens.add(new Token(src.substring(position, emojiStart)));
            }
            tokens.add(new Token(new String(emoji.getChars())));
            position = emojiStart + emoji.getChars().length;
        }
        return tokens;
    }
}
