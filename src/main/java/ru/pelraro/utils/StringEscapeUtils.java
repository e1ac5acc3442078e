package ru.pelraro.utils;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Escaping and unescaping of HTML entities, Java/JSON string escapes and URL form encoding. Every
 * method returns null for null input.
 */
public class StringEscapeUtils {

    /**
     * Named entities of HTML 4: the ISO 8859-1 block (code points 160 to 255, in order) followed
     * by the markup-significant, special and common symbol entities.
     */
    private static final String[] LATIN1_ENTITIES = {
            "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
            "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
            "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
            "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
            "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
            "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
            "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
            "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
            "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
            "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
            "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
            "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
    };

    /**
     * Pairs of an entity name and its code point, given one by one because the code points are not
     * contiguous. The static block reads element 0 as a String and element 1 as an Integer, so
     * every pair must keep that shape.
     */
    private static final Object[][] OTHER_ENTITIES = {
            {"quot", 34}, {"amp", 38}, {"apos", 39}, {"lt", 60}, {"gt", 62},
            {"OElig", 338}, {"oelig", 339}, {"Scaron", 352}, {"scaron", 353}, {"Yuml", 376},
            {"fnof", 402}, {"circ", 710}, {"tilde", 732},
            {"ensp", 8194}, {"emsp", 8195}, {"thinsp", 8201}, {"zwnj", 8204}, {"zwj", 8205},
            {"lrm", 8206}, {"rlm", 8207}, {"ndash", 8211}, {"mdash", 8212}, {"lsquo", 8216},
            {"rsquo", 8217}, {"sbquo", 8218}, {"ldquo", 8220}, {"rdquo", 8221}, {"bdquo", 8222},
            {"dagger", 8224}, {"Dagger", 8225}, {"bull", 8226}, {"hellip", 8230}, {"permil", 8240},
            {"prime", 8242}, {"Prime", 8243}, {"lsaquo", 8249}, {"rsaquo", 8250}, {"euro", 8364},
            {"trade", 8482}, {"larr", 8592}, {"uarr", 8593}, {"rarr", 8594}, {"darr", 8595},
            {"harr", 8596}, {"minus", 8722}, {"ne", 8800}, {"le", 8804}, {"ge", 8805}
    };

    /**
     * The longest entity name ("thinsp", "Oacute" ...) or numeric form ("#x10FFFF") accepted
     * between '&' and ';'.
     */
    private static final int MAX_ENTITY_LENGTH = 10;

    /**
     * Maps each entity name to its code point for unescapeHtml; it is filled once in the static
     * block and only read afterwards. Names are case-sensitive, so "Eacute" and "eacute" map to
     * different characters.
     */
    private static final Map<String, Integer> ENTITIES = new HashMap<>();

    static {
        for (int i = 0; i < LATIN1_ENTITIES.length; i++) {
            // The position in the array gives the code point: "eacute" sits at index 73, so it
            // maps to 233.
            ENTITIES.put(LATIN1_ENTITIES[i], 160 + i);
        }
        for (Object[] entity : OTHER_ENTITIES) {
            // The casts follow OTHER_ENTITIES' pair layout; if a name appeared in both tables, the
            // later put would win.
            ENTITIES.put((String) entity[0], (Integer) entity[1]);
        }
    }

    /**
     * Escapes the characters that are significant in HTML markup and attributes: &amp;, &lt;,
     * &gt; and &quot;. Everything else, non-ASCII letters included, is kept.
     */
    @Nullable
    public static String escapeHtml(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // Sixteen extra chars leave room for a few expansions before the builder has to grow.
        StringBuilder result = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The single quote is not in the switch, so it passes through unescaped.
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Replaces named (&amp;amp;), decimal (&amp;#233;) and hexadecimal (&amp;#xE9;) entities by
     * their characters. Unknown or malformed entities are kept as they are.
     */
    @Nullable
    public static String unescapeHtml(@Nullable String value) {
        // Without an '&' there is nothing to resolve, so the same string is returned without
        // copying.
        if (value == null || value.indexOf('&') < 0) {
            return value;
        }
        StringBuilder result = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            if (c == '&') {
                // Only the nearest ';' is considered, so in "&amp x;" the body is "amp x", which
                // resolves to nothing, and the '&' is kept.
                int semicolon = value.indexOf(';', i + 1);
                // The body must be 1 to MAX_ENTITY_LENGTH chars, so "&;" or a far-off ';' leaves
                // the '&' as literal text. The cap also keeps numeric bodies within the range
                // resolveEntity can parse.
                if (semicolon > i + 1 && semicolon - i - 1 <= MAX_ENTITY_LENGTH) {
                    int codePoint = resolveEntity(value.substring(i + 1, semicolon));
                    if (codePoint >= 0) {
                        // appendCodePoint writes a surrogate pair for code points above 0xFFFF.
                        result.appendCodePoint(codePoint);
                        // Scanning resumes after the ';', so the output of one entity is never
                        // read again: "&amp;lt;" gives "&lt;", not "<".
                        i = semicolon + 1;
                        continue;
                    }
                }
            }
            // An '&' that did not resolve is copied, and scanning goes on with the next char,
            // which may start another entity.
            result.append(c);
            i++;
        }
        return result.toString();
    }

    /**
     * Undoes both transport encodings of server values: URL form encoding ('+' for a space and
     * %XX for UTF-8 bytes) and then HTML entities. A '%' that does not start a valid %XX sequence
     * is kept, so callers that need a literal '+' pass it as "%2B".
     */
    @Nullable
    public static String unescape(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // URL decoding runs first, so entity text that arrives percent-encoded is still resolved:
        // "%26amp%3B" becomes "&amp;" and then "&".
        return unescapeHtml(urlDecode(value));
    }

    /**
     * Puts a backslash before every quote and backslash, so the value can stand inside a
     * double-quoted string.
     */
    @Nullable
    public static String escapeQuotes(@Nullable String value) {
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only these two chars get a backslash; other characters, newlines included, pass
            // through as they are.
            if (c == '"' || c == '\\') {
                result.append('\\');
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Resolves Java string escapes: \b \t \n \f \r \" \' \\, octal \0 to \377 and \\uXXXX.
     * An unknown or incomplete escape is kept as written.
     */
    @Nullable
    public static String unescapeJava(@Nullable String value) {
        return unescape(value, false);
    }

    /**
     * Same as {@link #unescapeJava} and also resolves the JSON escape \/.
     */
    @Nullable
    public static String unescapeJson(@Nullable String value) {
        return unescape(value, true);
    }

    /**
     * Writes the Java-unescaped value to the writer; a null value writes nothing.
     */
    public static void unescapeJavaTo(Writer writer, @Nullable String value) throws IOException {
        // Unlike unescapeJava, this always goes through unescapeTo, even when the value has no
        // backslash.
        if (value != null) {
            unescapeTo(writer, value, false);
        }
    }

    /**
     * The unescaping applied to sender names shown in the message list; display names get the same
     * JSON unescaping as Rfc822Token.getDisplayName.
     */
    @Nullable
    public static String unescapeSenderName(@Nullable String value) {
        return unescapeJson(value);
    }

    @Nullable
    private static String unescape(@Nullable String value, boolean json) {
        // Without a backslash there is no escape, so the input is returned as it is.
        if (value == null || value.indexOf('\\') < 0) {
            return value;
        }
        StringWriter writer = new StringWriter(value.length());
        try {
            unescapeTo(writer, value, json);
        } catch (IOException e) {
            // StringWriter does not throw
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    private static void unescapeTo(Writer out, String value, boolean json) throws IOException {
        int length = value.length();
        int i = 0;
        while (i < length) {
            char c = value.charAt(i);
            // A plain char, or a backslash that ends the string, is copied unchanged.
            if (c != '\\' || i + 1 >= length) {
                out.write(c);
                i++;
                continue;
            }
            // Every branch consumes the backslash together with at least the char after it, so i
            // always advances.
            char next = value.charAt(i + 1);
            switch (next) {
                case 'b':
                    out.write('\b');
                    i += 2;
                    break;
                case 't':
                    out.write('\t');
                    i += 2;
                    break;
                case 'n':
                    out.write('\n');
                    i += 2;
                    break;
                case 'f':
                    out.write('\f');
                    i += 2;
                    break;
                case 'r':
                    out.write('\r');
                    i += 2;
                    break;
                // \", \' and \\ each stand for the char after the backslash.
                case '"':
                case '\'':
                case '\\':
                    out.write(next);
                    i += 2;
                    break;
                case '/':
                    // Only JSON defines \/; for Java, both chars are kept.
                    if (json) {
                        out.write('/');
                    } else {
                        out.write('\\');
                        out.write('/');
                    }
                    i += 2;
                    break;
                case 'u':
                    // The helper returns the next index to read, because the length of the escape
                    // varies.
                    i = unescapeUnicode(out, value, i);
                    break;
                default:
                    // A digit from 0 to 7 starts an octal escape. 8, 9 and other chars are kept
                    // together with their backslash, so "\q" stays "\q".
                    if (next >= '0' && next <= '7') {
                        i = unescapeOctal(out, value, i);
                    } else {
                        out.write(c);
                        out.write(next);
                        i += 2;
                    }
            }
        }
    }

    /**
     * Handles "\\u" at start (Java also allows several u's); returns the index after the escape.
     */
    private static int unescapeUnicode(Writer out, String value, int start) throws IOException {
        int digitsStart = start + 1;
        while (digitsStart < value.length() && value.charAt(digitsStart) == 'u') {
            digitsStart++;
        }
        if (digitsStart + 4 <= value.length()) {
            int code = parseHex(value, digitsStart, digitsStart + 4);
            if (code >= 0) {
                // Four hex digits are at most 0xFFFF, so the cast to char loses nothing.
                out.write((char) code);
                return digitsStart + 4;
            }
        }
        out.write(value, start, digitsStart - start);
        return digitsStart;
    }

    /**
     * Up to three octal digits, the first of which may be 0-3 only when three are used (max \377).
     */
    private static int unescapeOctal(Writer out, String value, int start) throws IOException {
        int end = start + 1;
        // A leading 0 to 3 allows three digits, since \377 = 255 is the largest. A leading 4 to 7
        // allows two, so "\477" gives "\47" (39) followed by a literal '7'.
        int maxDigits = value.charAt(end) <= '3' ? 3 : 2;
        int code = 0;
        // Reading stops at maxDigits, at the first non-octal char or at the end, so "\0" alone
        // gives char 0 and "\101" gives 'A' (65).
        while (end < value.length() && end - start - 1 < maxDigits
                && value.charAt(end) >= '0' && value.charAt(end) <= '7') {
            code = code * 8 + (value.charAt(end) - '0');
            end++;
        }
        out.write((char) code);
        return end;
    }

    /**
     * Returns the value of the hex digits in [from, to), or -1 if any char is not a hex digit;
     * Character.digit accepts both letter cases.
     */
    private static int parseHex(String value, int from, int to) {
        int result = 0;
        for (int i = from; i < to; i++) {
            int digit = Character.digit(value.charAt(i), 16);
            if (digit < 0) {
                return -1;
            }
            result = result * 16 + digit;
        }
        return result;
    }

    /**
     * Code point of an entity body (the text between '&' and ';'), or -1 if it is not one.
     */
    private static int resolveEntity(String body) {
        // A body without '#' must be an exact, case-sensitive name in ENTITIES.
        if (body.charAt(0) != '#') {
            Integer codePoint = ENTITIES.get(body);
            return codePoint == null ? -1 : codePoint;
        }
        // After '#', an 'x' or 'X' selects hexadecimal; "#" or "#x" alone has no digits and is
        // rejected.
        boolean hex = body.length() > 1 && (body.charAt(1) == 'x' || body.charAt(1) == 'X');
        int digitsStart = hex ? 2 : 1;
        if (digitsStart >= body.length()) {
            return -1;
        }
        int radix = hex ? 16 : 10;
        // Since the body is capped at MAX_ENTITY_LENGTH, it has at most nine decimal or eight hex
        // digits, which a long holds without overflow.
        long codePoint = 0;
        for (int i = digitsStart; i < body.length(); i++) {
            int digit = Character.digit(body.charAt(i), radix);
            if (digit < 0) {
                return -1;
            }
            codePoint = codePoint * radix + digit;
        }
        // isValidCodePoint rejects values above 0x10FFFF, and hex values above 0x7FFFFFFF turn
        // negative in the cast and are rejected too; "#233" gives 233.
        return Character.isValidCodePoint((int) codePoint) ? (int) codePoint : -1;
    }

    /**
     * Form decoding that never fails: '+' becomes a space, runs of %XX are decoded together as
     * UTF-8, and any other '%' is copied as is.
     */
    private static String urlDecode(String value) {
        // With no '%' and no '+' there is nothing to decode, so the input is returned as it is.
        if (value.indexOf('%') < 0 && value.indexOf('+') < 0) {
            return value;
        }
        StringBuilder result = new StringBuilder(value.length());
        // Collects consecutive %XX bytes, so a multi-byte UTF-8 character such as "%C3%A9" for é
        // is decoded as one unit.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            // i + 2 < length makes sure two chars follow the '%'. A '%' near the end, or one
            // before non-hex chars, falls through and is copied literally.
            if (c == '%' && i + 2 < value.length()) {
                int code = parseHex(value, i + 1, i + 3);
                if (code >= 0) {
                    bytes.write(code);
                    i += 3;
                    continue;
                }
            }
            // Pending bytes are flushed before any literal char, so the output keeps the input
            // order.
            flushBytes(bytes, result);
            // '+' becomes a space here, while an encoded "%2B" takes the byte path above and stays
            // '+'.
            result.append(c == '+' ? ' ' : c);
            i++;
        }
        // Flushes the bytes of a trailing %XX run.
        flushBytes(bytes, result);
        return result.toString();
    }

    private static void flushBytes(ByteArrayOutputStream bytes, StringBuilder result) {
        if (bytes.size() > 0) {
            // The String constructor replaces malformed UTF-8 sequences instead of failing.
            result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // reset empties the buffer so the next run of bytes starts fresh.
            bytes.reset();
        }
    }
}
