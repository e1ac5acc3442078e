/*
 * Produces HTML for the web views in two directions. format parses a received body with Jsoup,
 * applies every link rule of its FormatterParams to every link, puts the calendar thumbnail first
 * in the body and serializes the whole document. For composing, formatPlainText escapes the text,
 * wrapBody sets its direction, formatSignature finds the signature by the delimiter
 * formatPlainText produces, and appendQuotedMessage adds the cited message through
 * wrapInBlockquote. The static helpers work on raw strings with regular expressions rather than on
 * a parsed document.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.imap.Formatter;
import ru.pelraro.logic.markdown.ConditionChecker;
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Turns message bodies into the HTML shown in the web views: received bodies are formatted into a
 * whole document (links rewritten by the configured replacement rules, the calendar thumbnail put
 * first), composed plain text is wrapped into HTML with its signature and quoted message.
 */
@LogConfig(logLevel = Level.D, logTag = "HtmlFormatter")
public class HtmlFormatter {

    private static final Log LOG = Log.getLog(HtmlFormatter.class);

    /**
     * Prefix of the attribute put on a link for each of its attributes carried into the replaced
     * link, e.g. "mail-app-replaced-attr-sig".
     */
    private static final String REPLACED_ATTR_PREFIX = "mail-app-replaced-attr-";

    /**
     * The plain text signature delimiter "\n\n--\n" as formatPlainText writes it.
     */
    private static final String SIGNATURE_DELIMITER = "<br><br>--<br>";

    private static final Pattern SOFT_HYPHENS = Pattern.compile("\u00AD|&shy;|&#173;|&#x[aA][dD];");

    /**
     * An attribute holding a link: its name, the quote and the value between the quotes.
     */
    private static final Pattern LINK_ATTRIBUTE = Pattern.compile(
            "(\\b(?:src|href|background)\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Context mContext;
    private final FormatterParams mParams;
    private final String mCalendarThumbnail;

    public HtmlFormatter(Context context, FormatterParams params) {
        this(context, params, null);
    }

    public HtmlFormatter(Context context, FormatterParams params, String calendarThumbnail) {
        mContext = context;
        mParams = params;
        mCalendarThumbnail = calendarThumbnail;
    }

    /**
     * Builds the whole document for a received body. The document always has a head, since the
     * scripts and styles are inserted after its end later on.
     */
    public FormatResult format(String bodyHtml) {
        // A null body is parsed as an empty string; Jsoup still builds html, head and body
        // elements, so body() below is not null.
        Document document = Jsoup.parse(bodyHtml == null ? "" : bodyHtml);
        // Rules run one after another over all links, so a link rewritten by an earlier rule is
        // matched by later rules against its new href; the link selection is redone for each rule.
        for (LinkRule rule : mParams.getLinkRules()) {
            for (Element link : document.select("a[href]")) {
                rule.apply(link);
            }
        }
        if (!TextUtils.isEmpty(mCalendarThumbnail)) {
            document.body().prepend(mCalendarThumbnail);
        }
        return new FormatResult(document.outerHtml());
    }

    /**
     * Escapes the composed text and keeps its line breaks.
     */
    public String formatPlainText(HtmlBodyFactory.BodyPlain bodyPlain) {
        // BodyPlain gives its text through toString.
        String value = bodyPlain.toString();
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Escaping comes first so the br tags added afterwards stay markup, and CR LF is folded to
        // LF first so each line break gives one br: a, CR LF, b becomes a<br>b.
        return TextUtils.htmlEncode(value).replace("\r\n", "\n").replace("\n", "<br>");
    }

    /**
     * Wraps the composed body into a block written in the direction of the given locale.
     */
    public String wrapBody(String bodyHtml, Locale locale) {
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        return "<div dir=\"" + (rtl ? "rtl" : "ltr") + "\">" + bodyHtml + "</div>";
    }

    /**
     * Puts the text after the last signature delimiter into its own block; the default signature
     * is marked as such. A body without the delimiter is returned as it is.
     */
    public String formatSignature(String bodyHtml, boolean isDefaultSignature) {
        // The last delimiter is used, so when the text itself contains the delimiter only the text
        // after the final one becomes the signature.
        int delimiter = bodyHtml.lastIndexOf(SIGNATURE_DELIMITER);
        if (delimiter < 0) {
            return bodyHtml;
        }
        int start = delimiter + SIGNATURE_DELIMITER.length();
        // The signature ends where the block opened by wrapBody closes.
        int end = bodyHtml.lastIndexOf("</div>");
        // Without a closing div after the delimiter, lastIndexOf gives -1 or an earlier position
        // and the signature runs to the end. Example: a wrapped body Hi, delimiter, Bob, then
        // </div> puts only Bob into the new block and keeps the final </div> after it.
        if (end < start) {
            end = bodyHtml.length();
        }
        String signatureClass = isDefaultSignature ? "mail-app-signature mail-app-default-signature" : "mail-app-signature";
        return bodyHtml.substring(0, start)
                + "<div class=\"" + signatureClass + "\">" + bodyHtml.substring(start, end) + "</div>"
                + bodyHtml.substring(end);
    }

    /**
     * Appends the quoted body of the given message, cited by its id, after the composed body.
     */
    public String appendQuotedMessage(String bodyHtml, MessageContentEntity messageContent) {
        Map<String, String> params = new HashMap<>();
        params.put("cite", messageContent.getId());
        // The mask drops the alpha byte of the color int so the format gives six hex digits, e.g.
        // 0xFF336699 gives #336699. The HashMap leaves the order of cite and style in the tag
        // unfixed.
        params.put("style", "border-left:1px solid "
                + String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(mContext, R.color.blockquote_line))
                + "; margin:0px 0px 0px 10px; padding:0px 0px 0px 10px;");
        String quoted = messageContent.getBodyHTML();
        // A message without an HTML body is quoted as an empty blockquote; two line breaks
        // separate it from the composed text.
        return bodyHtml + "<br><br>" + wrapInBlockquote(quoted == null ? "" : quoted, params);
    }

    /**
     * Wraps the html into a blockquote with the given attributes, their values escaped.
     */
    public String wrapInBlockquote(String html, Map<String, ?> attributes) {
        StringBuilder builder = new StringBuilder("<blockquote");
        for (Map.Entry<String, ?> attribute : attributes.entrySet()) {
            // Each attribute is written as key="value"; String.valueOf turns a null value into the
            // text null, and the key is written as given.
            builder.append(' ')
                    .append(attribute.getKey())
                    .append("=\"")
                    .append(TextUtils.htmlEncode(String.valueOf(attribute.getValue())))
                    .append('"');
        }
        return builder.append('>').append(html).append("</blockquote>").toString();
    }

    /**
     * Removes soft hyphens, both as characters and as entities.
     */
    public static String removeSoftHyphens(String text) {
        if (text == null) {
            return null;
        }
        return SOFT_HYPHENS.matcher(text).replaceAll("");
    }

    /**
     * Rewrites through the formatter every link value (src, href, background) that matches the
     * pattern as a whole; the rest of the html is kept as it is.
     */
    public static String formatLinks(String html, String linkPattern, Formatter formatter) {
        Pattern pattern = Pattern.compile(linkPattern);
        // LINK_ATTRIBUTE needs the same quote at both ends of the value, so unquoted values never
        // match and stay as they are.
        Matcher matcher = LINK_ATTRIBUTE.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = matcher.group(3);
            if (pattern.matcher(value).matches()) {
                String replacement = matcher.group(1) + matcher.group(2) + formatter.format(value) + matcher.group(2);
                // quoteReplacement keeps $ and backslashes in a link from being read as group
                // references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            } else {
                // A value that does not fit is copied back unchanged; appendReplacement is still
                // needed so the text up to this match reaches the result.
                matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * What formatting takes from the configuration, resolved against the context once, so it can
     * be kept with a task and used off the main thread.
     */
    public static class FormatterParams implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Declared as ArrayList, a Serializable type, so this field of a Serializable class can be
         * serialized.
         */
        private final ArrayList<LinkRule> mLinkRules = new ArrayList<>();

        public FormatterParams(Context context) {
            this(context, ConfigurationRepository.getInstance(context).getConfiguration().getLinksReplacementRules());
        }

        /**
         * Only the rules whose conditions hold now are kept.
         */
        public FormatterParams(Context context, List<Configuration.LinksReplacementRule> rules) {
            ConditionChecker conditionChecker = new ConditionChecker(context);
            for (Configuration.LinksReplacementRule rule : rules) {
                // Conditions are checked once, here, so later changes of the conditions do not
                // affect these params; each kept rule is copied into a LinkRule with only its
                // source url, parameter map and target url.
                if (conditionChecker.matchesAll(rule.getConditions())) {
                    mLinkRules.add(new LinkRule(rule.getSourceUrl(), rule.getParams(), rule.getTargetUrl()));
                }
            }
        }

        List<LinkRule> getLinkRules() {
            return mLinkRules;
        }
    }

    /**
     * A link replacement rule: links starting with the source url are pointed at the target url,
     * which gets the link's mapped attributes as query parameters.
     */
    static class LinkRule implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String mSourceUrl;
        private final LinkedHashMap<String, String> mAttributesToParams;
        private final String mTargetUrl;

        LinkRule(String sourceUrl, Map<String, String> attributesToParams, String targetUrl) {
            mSourceUrl = sourceUrl;
            // The copy keeps the iteration order of the given map, which becomes the order of the
            // query parameters, and later changes to that map do not reach this rule.
            mAttributesToParams = new LinkedHashMap<>(attributesToParams);
            mTargetUrl = targetUrl;
        }

        void apply(Element link) {
            String href = link.attr("href");
            // An empty source url is skipped because every href starts with the empty string; a
            // missing href reads as empty and matches no non-empty source.
            if (TextUtils.isEmpty(mSourceUrl) || !href.startsWith(mSourceUrl)) {
                return;
            }
            try {
                // The target url is the base; the link's own href is carried over only when href
                // is one of the mapped attributes.
                Uri.Builder target = Uri.parse(mTargetUrl).buildUpon();
                List<String> replaced = new ArrayList<>();
                for (Map.Entry<String, String> mapping : mAttributesToParams.entrySet()) {
                    if (link.hasAttr(mapping.getKey())) {
                        target.appendQueryParameter(mapping.getValue(), link.attr(mapping.getKey()));
                        replaced.add(mapping.getKey());
                    }
                }
                link.attr("href", target.build().toString());
                for (String attribute : replaced) {
                    link.attr(REPLACED_ATTR_PREFIX + attribute, "");
                }
            } catch (Exception e) {
                // A broken rule leaves the link as it was.
                LOG.e("Unable to replace link " + href, e);
            }
        }
    }

    /**
     * The formatted document.
     */
    public static class FormatResult {
        private final String mHtml;

        FormatResult(@NonNull String html) {
            mHtml = html;
        }

        @NonNull
        public String getHtml() {
            return mHtml;
        }
    }
}
