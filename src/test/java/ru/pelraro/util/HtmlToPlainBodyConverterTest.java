/*
 * Checks whole outputs of HtmlToPlainBodyConverter, so every newline, prefix and tab in the
 * expected strings is part of the rule.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The mail snippet text made from an HTML body through jsoup's parser and node traversal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlToPlainBodyConverterTest {

    private static String convert(String html) {
        return new HtmlToPlainBodyConverter().convert(Jsoup.parse(html), 16);
    }

    @Test
    public void blocksBreakLinesAndQuotesArePrefixedPerLevel() {
        String html = "<p>Hello</p><div>&nbsp;</div>"
                + "<blockquote><div>quoted line</div><blockquote><div>deeper</div></blockquote></blockquote>"
                + "<div>after</div>";
        // The first block starts with a newline, the div holding only a non-breaking space adds no
        // line, and each blockquote level adds one '>'.
        assertEquals("\nHello\n>quoted line\n>>deeper\nafter\n", convert(html));
    }

    @Test
    public void listsTablesAndOnlyStickerImagesAreKept() {
        String html = "<ul><li>one</li><li>two</li></ul>"
                + "<table><tr><td>a</td><td>b</td></tr></table>"
                + "<img src=\"photo.png\"><img src=\"cat.png\" alt=\"sticker\">";
        // List items start with an asterisk and two spaces, each cell ends in a tab, and of the
        // two images only the one with alt sticker survives, written out as its own tag.
        assertEquals("\n*  one\n*  two\na\tb\t<img src=\"cat.png\" alt=\"sticker\">", convert(html));
    }
}
