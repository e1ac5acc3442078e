/*
 * Scans message text for form_sign_ and form_token_ names and their values without a JSON parser.
 * It stores each value by kind and reports complete sign/token pairs to a listener. Stored values
 * live across calls, so a pair from an earlier message is reported again until it is overwritten.
 */
package ru.pelraro.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleAuthStrategy")
public class TokenParser {
    private static final Log LOG = Log.getLog(TokenParser.class);

    private final TokenPairListener listener;
    /**
     * These start null and are never reset.
     */
    private String bounceSign = null;
    private String bounceToken = null;
    private String moveSign = null;
    private String moveToken = null;
    private String sentSign = null;
    private String sentToken = null;

    public interface TokenPairListener {
        void onBounceTokens(String signature, String token);

        void onMoveTokens(String signature, String token);

        void onSentTokens(String signature, String token);
    }

    public TokenParser(TokenPairListener listener) {
        this.listener = listener;
    }

    /**
     * Returns six constraints, one per sign/token name, each built from Formats.newJsonFormat of
     * that name.
     */
    public static List<FilteringStrategy.Constraint> buildConstraints() {
        List<FilteringStrategy.Constraint> constraints = new ArrayList<>();
        Iterator it = Arrays.asList(new String[]{"form_sign_sentmsg", "form_token_sentmsg", "form_sign_movemsg", "form_token_movemsg", "form_sign_bouncemsg", "form_token_bouncemsg"}).iterator();
        while (it.hasNext()) {
            constraints.add(Constraints.newParamNamedConstraint(Formats.newJsonFormat((String) it.next())));
        }
        return constraints;
    }

    /**
     * A name runs from form_ to the next double quote, and its value runs from the next colon to
     * ',' or '}'. For example, {"form_sign_sentmsg":"abc","form_token_sentmsg":"xyz"} stores abc
     * and xyz, then calls onSentTokens("abc", "xyz"). Null or empty input still notifies with the
     * stored values. An exception is logged and skips notification; one example is a name with no
     * closing quote.
     */
    public void parseTokens(String msg) {
        try {
            if (msg != null) {
                if (msg.length() > 0) {
                    int pos = 0;
                    StringBuffer strBuilder = new StringBuffer();
                    while (true) {
                        int index1 = msg.indexOf("form_", pos);
                        if (index1 < 0) {
                            break;
                        }
                        int index2 = msg.indexOf('\"', index1);
                        String res = msg.substring(index1, index2).trim();
                        if (res.contains("form_sign_") || res.contains("form_token_")) {
                            // The search starts at the name, so this is the colon after it. If
                            // there is none, the name is skipped.
                            pos = msg.indexOf(':', index1);
                            if (pos > 0) {
                                strBuilder.setLength(0);
                                // collect the value up to the next ',' or '}', dropping quotes and colons
                                for (; pos < msg.length(); pos++) {
                                    char ch = msg.charAt(pos);
                                    if (ch == ',' || ch == '}') {
                                        break;
                                    }
                                    if (!(ch == '\"' || ch == ':')) {
                                        strBuilder.append(ch);
                                    }
                                }
                                storeParam(res, strBuilder.toString().trim());
                                // pos now sits on the ',' or '}' that ended the value, so the next
                                // search begins past it.
                                continue;
                            }
                        }
                        // Other form_ names, such as form_id, are skipped, and the search resumes
                        // at their closing quote.
                        pos = index2;
                    }
                }
            }
            notifyListener();
        } catch (Throwable th) {
            LOG.e(th.getMessage(), th);
        }
    }

    /**
     * Only pairs with both parts set are reported, in the order sent, move, bounce.
     */
    private void notifyListener() {
        if (this.sentSign != null && this.sentToken != null) {
            this.listener.onSentTokens(this.sentSign, this.sentToken);
        }
        if (this.moveSign != null && this.moveToken != null) {
            this.listener.onMoveTokens(this.moveSign, this.moveToken);
        }
        if (this.bounceSign != null && this.bounceToken != null) {
            this.listener.onBounceTokens(this.bounceSign, this.bounceToken);
        }
    }

    /**
     * Matching is exact: a name like form_sign_other passes the contains test but is ignored here.
     */
    private void storeParam(String name, String value) {
        if (name.equals("form_sign_bouncemsg")) {
            this.bounceSign = value;
        } else if (name.equals("form_sign_movemsg")) {
            this.moveSign = value;
        } else if (name.equals("form_sign_sentmsg")) {
            this.sentSign = value;
        } else if (name.equals("form_token_bouncemsg")) {
            this.bounceToken = value;
        } else if (name.equals("form_token_movemsg")) {
            this.moveToken = value;
        } else if (name.equals("form_token_sentmsg")) {
            this.sentToken = value;
        }
    }
}
