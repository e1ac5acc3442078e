/*
 * Splits a raw address list into Rfc822Token objects in two passes. parse reads the characters
 * once, tracking quoted text and the last '@'. It cuts at a comma or semicolon only after the flag
 * set past a dot that follows an '@', and the text after the last cut becomes the final piece.
 * parseToken then tries regular expressions in a fixed order on each piece to pull out a display
 * name and an address, and always leaves the comment empty.
 */
package ru.pelraro.utils.rfc822;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.utils.StringEscapeUtils;

public class Rfc822Tokenizer {

    /**
     * Matches name <address>; the greedy first group runs to the last '<' and may be empty.
     */
    private static final Pattern ANGLE_ADDRESS_PATTERN =
            Pattern.compile("^\\s*(.*)<(.+)>\\s*$");

    /**
     * The same shape followed by a parenthesised comment, which is matched but not captured; here
     * the name must be non-empty.
     */
    private static final Pattern ANGLE_WITH_COMMENT_PATTERN =
            Pattern.compile("^\\s*(.+)<(.+)>\\s*\\(.*\\)\\s*$");

    private static final Pattern COMMENT_ANGLE_PATTERN =
            Pattern.compile("^\\s*<([^>]+)>\\s*\\((.*)\\)\\s*$");

    /**
     * Group 1 is the text before the last '(' and group 2 is the text inside the parentheses.
     */
    private static final Pattern PAREN_COMMENT_PATTERN =
            Pattern.compile("^\\s*(.*)\\((.*)\\)\\s*$");

    private static final Pattern ANGLE_ONLY_PATTERN =
            Pattern.compile("<(.+)>.*");

    /**
     * Searched for anywhere in the text, not matched against the whole of it.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[^ <]+@[^ >]+");

    public static Rfc822Token[] parse(CharSequence addressList) {
        List<String> addresses = new ArrayList<String>();

        int cursor = 0;
        int len = addressList.length();

        // isAtFound, indexAt and containsInvalidChar are reset after each cut; inQuotedText
        // carries across the whole list.
        boolean isAtFound = false;
        boolean inQuotedText = false;
        boolean containsInvalidChar = false;

        int indexAt = 0;
        char c=' ';


        for (int i = 0; i < len; i++) {
            c = addressList.charAt(i);


            if (inQuotedText) {
                // A quote preceded by a backslash does not close quoted text. i is at least 1 here
                // because a quote at an earlier index opened it.
                if (c == '"' && addressList.charAt(i - 1) != '\\') {
                    inQuotedText = false;
                }
            } else {
                if (c == '"') {
                    inQuotedText = true;
                }
                if (c == '@') {
                    isAtFound = true;
                    indexAt = i;
                }

                // a separator only ends an address once a dot follows the '@'
                if (isAtFound && c == '.' && (i - indexAt) > 1) {
                    if(addressList.length() < cursor || addressList.length() < i){
                        continue;
                    }

                    String address = String.valueOf(addressList).substring(cursor, i).trim();
                    boolean hasSpace = address.indexOf(' ') >= 0 || address.indexOf('\t') >= 0;
                    boolean isAngleAddress = address.indexOf('<') >= 0;
                    if (isAngleAddress || !hasSpace) {
                        containsInvalidChar = true;
                    }
                }

                if ((c == ',' || c == ';') && containsInvalidChar) {

                    if(addressList.length() < cursor || addressList.length() < i){
                        continue;
                    }

                    String address = String.valueOf(addressList).substring(cursor, i);

                    if (address.length() > 0) {
                        addresses.add(address.trim());
                        cursor = i + 1;
                        isAtFound = false;
                        containsInvalidChar = false;

                    }
                }
            }
        }

        // The trimmed remainder is kept only when it is at least two characters long; an empty
        // input gives an empty array.
        if (addressList.length() >= cursor) {
            String address = String.valueOf(addressList).substring(cursor).trim();
            if (address.length() > 1) {
                addresses.add(address);
            }
        }
        
        List<Rfc822Token> tokens = new ArrayList<Rfc822Token>();
        for (String address : addresses) {
            Rfc822Token token = parseToken(address);
            tokens.add(token);
        }
        return tokens.toArray(new Rfc822Token[tokens.size()]);
    }

    private static Rfc822Token parseToken(String text) {
        List<String> strings = new ArrayList<String>();
        // The plain angle form wins whenever it matches; the form with a trailing comment is used
        // only when it does not.
        Matcher angleMatcher = ANGLE_ADDRESS_PATTERN.matcher(text);
        Matcher angleWithCommentMatcher = ANGLE_WITH_COMMENT_PATTERN.matcher(text);

        MatchResult mr = null;
        if (angleMatcher.matches()) {
            mr = angleMatcher.toMatchResult();
        }
        MatchResult mr2 = null;
        if (angleWithCommentMatcher.matches()) {
            mr2 = angleWithCommentMatcher.toMatchResult();
        }

        if (mr == null || mr.groupCount() < 2) {
            mr = mr2;
        }

        // Adds groups 0, 1 and 2, so strings holds the whole match, the name and the address, in
        // that order.
        if (mr != null && mr.groupCount() > 0) {
            for (int i = 0; i <= mr.groupCount(); i++) {
                strings.add(text.substring(mr.start(i), mr.end(i)));
            }
        } else {
            Matcher comAngleMatcher = COMMENT_ANGLE_PATTERN.matcher(text);
            Matcher parenMatcher = PAREN_COMMENT_PATTERN.matcher(text);

            MatchResult mr3 = null;
            if (comAngleMatcher.matches()) {
                mr3 = comAngleMatcher.toMatchResult();
            }

            MatchResult mr4 = null;
            if (parenMatcher.matches()) {
                mr4 = parenMatcher.toMatchResult();
            }

            if (mr3 != null && mr3.groupCount() >= 2) {
                mr4 = mr3;
            }

            if (mr4 != null && mr4.groupCount() >= 2) {
                String buffer = text.substring(mr4.start(0), mr4.end(0));
                strings.add(buffer);
                buffer = text.substring(mr4.start(2), mr4.end(2));
                strings.add(buffer);
                buffer = text.substring(mr4.start(1), mr4.end(1));
                strings.add(buffer);
            }
        }

        if(strings.size() > 2) {
            String name = strings.get(1).trim();

            if(name.indexOf('"') == 0 || name.indexOf('\'') == 0) {
                name = name.substring(1);
            }
            if(name.length() > 0 && (name.lastIndexOf('"') == name.length() - 1
                    || name.lastIndexOf('\'') == name.length() - 1)) {
                name = name.substring(0, name.length() - 1);
            }
            name = unescapeJava(name.trim());
            String address = strings.get(2).trim();
            return new Rfc822Token(name, address, "");
        }
        // The text must start with '<' here, and the greedy group runs to the last '>'.
        Matcher angle = ANGLE_ONLY_PATTERN.matcher(text);
        if(angle.matches() && angle.groupCount() >= 1) {
            String address = text.substring(angle.start(1), angle.end(1));
            return new Rfc822Token("", address, "");
        }

        Matcher email = EMAIL_PATTERN.matcher(text);
        if(email.find() && email.groupCount() >= 0) {
            String address = text.substring(email.start(0), email.end(0));
            return new Rfc822Token("", address, "");
        }

        return new Rfc822Token("", text, "");
    }

    /**
     * On failure the input is returned unchanged.
     */
    private static String unescapeJava(String value) {
        final StringWriter writer = new StringWriter(value.length());
        try {
            StringEscapeUtils.unescapeJavaTo(writer, value);
        } catch (IOException e) {
            return value;

        }
        return writer.toString();
    }
}
