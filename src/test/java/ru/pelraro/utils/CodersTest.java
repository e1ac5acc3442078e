/*
 * Unit checks of Base64Coder decoding and its errors, of TranslitRuEn output and of CircularBuffer
 * index wrapping.
 */
package ru.pelraro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ru.pelraro.utils.datastructures.CircularBuffer;

public class CodersTest {

    @Test
    public void base64DecodesPaddedAndWrappedText() {
        // Eight characters give six bytes, less one for the '=' pad, five in all; the newline
        // inside is skipped.
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), Base64Coder.decode("aGVs\nbG8="));
        assertArrayEquals("hi".getBytes(StandardCharsets.US_ASCII), Base64Coder.decode("aGk="));
        assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), Base64Coder.decode("YWJj"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void base64RejectsIncompleteGroup() {
        // Three characters do not make a full four-character group.
        Base64Coder.decode("YWJ");
    }

    @Test(expected = IllegalArgumentException.class)
    public void base64RejectsCharacterOutsideAlphabet() {
        Base64Coder.decode("YW*j");
    }

    @Test
    public void transliterationSpellsRussianLettersInLatin() {
        assertEquals("Zhanna", TranslitRuEn.getInstance().transliterate("Жанна"));
        assertEquals("schuka-1", TranslitRuEn.getInstance().transliterate("щука-1"));
        assertEquals("", TranslitRuEn.getInstance().transliterate("ivan"));
    }

    @Test
    public void circularBufferWrapsBothWays() {
        CircularBuffer<String> ring = new CircularBuffer<>(Arrays.asList("a", "b", "c"));
        // Index 3 wraps to 0 and -1 wraps to the last item, 2; the size stays the list's 3.
        assertEquals("a", ring.get(3));
        assertEquals("c", ring.get(-1));
        assertEquals(3, ring.size());
    }
}
