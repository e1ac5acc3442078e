/*
 * Builds the set of log-filtering constraints that mask personal data: email local parts,
 * name-like parameters, and constraints supplied by several auth request classes and the token
 * parser. Constraints live in a HashSet, so duplicates by equals are kept once and insertion order
 * is not preserved.
 */
package ru.pelraro.util.analytics.logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.auth.TokenParser;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.GetCaptchaRequest;
import ru.pelraro.auth.request.HttpsAuthorizeLoginCommand;
import ru.pelraro.auth.request.MpopTokenRequest;
import ru.pelraro.auth.webview.OAuth2Helper;
import ru.pelraro.serverapi.LegacyMpopSession;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;

public class LogFilterSettings {
    private final Set<FilteringStrategy.Constraint> constraints = new HashSet<>();

    public void addConstraint(FilteringStrategy.Constraint constraint) {
        constraints.add(constraint);
    }

    public void addConstraints(Collection<FilteringStrategy.Constraint> externalConstraints) {
        for (FilteringStrategy.Constraint constraint : externalConstraints) {
            addConstraint(constraint);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Collection<FilteringStrategy.Constraint> getConstraints() {
        return constraints;
    }

    public static LogFilterSettings createDefault() {
        final LogFilterSettings settings = new LogFilterSettings();
        // Hide personal info
        String filter1 = "(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd]){3})([\\w\\-.]|%2[Dd])+(%40|@)([\\w\\-]+\\.[A-Za-z]+)";
        // Masks local parts of four or more characters, where @ may appear plainly or as %40 and
        // hyphens as %2D. The leading boundary and the first three characters are kept and the
        // rest becomes ***, so abcdefg@ plus a domain becomes abc***@ plus that domain.
        settings.addConstraint(Constraints.newRegexpConstraint(filter1, "$1$2***$5$6"));
        String filter2 = "(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd])?)([\\w\\-.]|%2[Dd]){1,2}(%40|@)([\\w\\-]+\\.[A-Za-z]+)";
        // Covers the one-to-three-character local parts the first pattern cannot reach, keeping
        // the domain. For example, abc@ becomes a***@, ab@ becomes a***@ and a@ becomes ***@.
        settings.addConstraint(Constraints.newRegexpConstraint(filter2, "$1$2***$5$6"));

        // Adds six constraints: for each of name, nick and display_name, one for the JSON form and
        // one for the URL form.
        settings.addConstraints(createNameConstraints());

        settings.addConstraint(GetCaptchaRequest.getConstraints());
        settings.addConstraint(HttpsAuthorizeLoginCommand.getConstraints());
        settings.addConstraint(AuthorizeRequestCommand.getConstraints());
        settings.addConstraint(MpopTokenRequest.getConstraints());
        settings.addConstraint(OAuth2Helper.getConstraints());
        settings.addConstraint(LegacyMpopSession.getConstraints());
        settings.addConstraints(TokenParser.buildConstraints());

        return settings;
    }

    private static List<FilteringStrategy.Constraint> createNameConstraints() {
        final List<String> names = Arrays.asList("name", "nick", "display_name");
        final List<FilteringStrategy.Constraint> constraints = new ArrayList<>();
        for (String name : names) {
            constraints.add(Constraints.newParamNamedConstraint(Formats.newJsonFormat(name)));
            constraints.add(Constraints.newParamNamedConstraint(Formats.newUrlFormat(name)));
        }
        return constraints;
    }
}
