/*
 * Finds the provider entry for an account's domain in a providers JSON document. The text is
 * parsed into provider records, the first record with a domain pattern fully matching the domain
 * is chosen, and that provider's raw JSON entry is read back out of the same document. The entry
 * and the record together form the returned result; an empty input, no match or a JSON error gives
 * null.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.ImapDomainMatchInfo;
import ru.pelraro.logic.content.ImapPersistProviderInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ProviderSearcherImpl", logLevel = Level.D)
public class ProviderSearcherImpl implements ProviderSearcher {
    private static final Log log = Log.getLog(ProviderSearcherImpl.class);
    private final ProvidersParser parser = new ProvidersParser();

    @Nullable
    public SerializableProviderInfo findProviderInfo(String json, String accountDomainName) {
        SerializableProviderInfo providerInfo = null;

        // Empty or null JSON gives null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            List<ImapPersistProviderInfo> providers = parser.parseProviders(json);

            if (providers.size() > 0) {
                ImapPersistProviderInfo provider = findMatchingProvider(providers, accountDomainName);

                if (provider != null) {
                    // The document is parsed a second time to pull out the chosen provider's entry
                    // under its account-name key, as text; a missing key throws JSONException and
                    // the method returns null.
                    JSONObject root = new JSONObject(json);
                    String jsonProvider = root.getString(provider.getAccountName());

                    providerInfo = new SerializableProviderInfoImpl(jsonProvider, provider);
                }
            }
        } catch (JSONException e) {
            // Any JSON error during parsing or lookup is logged, and null is returned instead of a
            // partial result.
            log.e("Cannot parse when finding provider info", e);
        }

        return providerInfo;
    }

    // Returns the first provider having a domain regex that matches the whole domain name
    @Nullable
    private ImapPersistProviderInfo findMatchingProvider(List<ImapPersistProviderInfo> providers, String accountDomainName) {
        for (ImapPersistProviderInfo provider : providers) {
            for (ImapDomainMatchInfo domainMatch : provider.getDomainMatches()) {
                // Each pattern is compiled on every call; an invalid pattern throws
                // PatternSyntaxException, which is not caught here.
                Pattern pattern = Pattern.compile(domainMatch.getDomain());
                Matcher match = pattern.matcher(accountDomainName);
                // matches() requires the whole domain to match, so "pelraro.ru" does not match a
                // domain like "sub.mail.ru.example".
                if (match.matches()) {
                    return provider;
                }
            }
        }

        // No provider's patterns matched the domain.
        return null;
    }
}
