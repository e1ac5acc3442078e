/*
 * Turns an ads server response into an AdsConfiguration. parse first reads the named locations
 * under "settings", then parses each element of "ads" into banners, parallax or interstitial
 * content bound to one of those locations, and finally reads the segment and TTL parameters.
 * Entries that fail with a JSON or location error are left out of the result and recorded in the
 * reportables set instead of failing the whole response. Provider parsing is delegated to
 * AdsProviderParser and statistics to AdsStatisticParser, and each child entity gets a
 * back-reference to its content, banner or interstitial.
 */
package ru.pelraro.data.cmd.server.parser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.AdsConfiguration;
import ru.pelraro.data.cmd.server.parser.adparsefail.AdProviderParseFail;
import ru.pelraro.data.cmd.server.parser.adparsefail.Reportable;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.util.asserter.Asserter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import static java.util.Locale.ENGLISH;
import static ru.pelraro.util.asserter.Descriptions.join;
import static ru.pelraro.util.asserter.Descriptions.of;

@LogConfig(logLevel = Level.D, logTag = "AdvertisingParser")
public class AdvertisingParser {

    private static final Log log = Log.getLog(AdvertisingParser.class);

    /**
     * Insertion-ordered set of problems found while parsing: WrongFormatFail entries for skipped
     * ads plus provider-level fails. Nothing in this class clears it, so one instance used for
     * several parse calls keeps the entries from every call.
     */
    private Set<Reportable> reportables = new LinkedHashSet<>();
    private final Asserter asserter;

    public AdvertisingParser(Asserter asserter) {
        this.asserter = asserter;
    }

    /**
     * Returns the live set rather than a copy.
     */
    public Set<Reportable> getReportables() {
        return reportables;
    }

    /**
     * Locations are parsed before the ads because each ad names its location and is matched
     * against this list. A missing "ads" array or a non-object element throws JSONException out of
     * this method. An unknown location or ad type name throws IllegalArgumentException from
     * valueOf, which nothing here catches, so either one aborts the whole parse.
     */
    public AdsConfiguration parse(@NonNull JSONObject responseJSON) throws JSONException {
        final Collection<AdvertisingContent> advertisingContentCollection = new ArrayList<>();

        final List<AdLocation> availableLocations = parseLocations(responseJSON);
        final JSONArray ads = responseJSON.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            final JSONObject jsonObject = ads.getJSONObject(i);
            final AdvertisingContent advertisingContent = parseContent(jsonObject, availableLocations);
            // A null result means the entry was skipped, either for a format error already
            // recorded or for being parallax content with no parallax images.
            if (advertisingContent != null) {
                advertisingContentCollection.add(advertisingContent);
            }
        }

        return new AdsConfiguration(advertisingContentCollection, parseParameters(responseJSON));
    }

    /**
     * Each key of the "locations" object becomes one AdLocation named by that key, with optional
     * "filter" and "exclude" arrays of longs that default to empty lists. When "settings" or
     * "locations" is missing, or the object has no keys, the list is empty. Every later ad then
     * fails its location lookup and is skipped.
     */
    private List<AdLocation> parseLocations(JSONObject responseJSON) throws JSONException {
        if (!responseJSON.has("settings")) {
            return Collections.emptyList();
        }

        final JSONObject settings = responseJSON.getJSONObject("settings");
        if (!settings.has("locations")) {
            return Collections.emptyList();
        }

        final JSONObject locations = settings.getJSONObject("locations");
        final JSONArray locNames = locations.names();
        // org.json returns null from names() for an object without keys, not an empty array.
        if (locNames == null) {
            return Collections.emptyList();
        }
        List<AdLocation> adLocations = new ArrayList<>();
        for (int i = 0; i < locNames.length(); i++) {
            final String locationName = locNames.getString(i);
            final JSONObject location = locations.getJSONObject(locationName);
            final String type = location.getString("type");
            final List<Long> filters = new ArrayList<>();
            if (location.has("filter")) {
                final JSONArray filterArray = location.getJSONArray("filter");
                for (int j = 0; j < filterArray.length(); j++) {
                    filters.add(filterArray.getLong(j));
                }
            }
            final List<Long> excludes = new ArrayList<>();
            if (location.has("exclude")) {
                final JSONArray excludeArray = location.getJSONArray("exclude");
                for (int j = 0; j < excludeArray.length(); j++) {
                    excludes.add(excludeArray.getLong(j));
                }
            }
            final AdLocation result = new AdLocation();
            result.setName(locationName);
            // Uppercasing with the ENGLISH locale keeps the lookup independent of the device
            // locale, so a type "abc" is looked up as ABC. A name with no matching constant throws
            // IllegalArgumentException.
            result.setType(AdLocation.Type.valueOf(type.toUpperCase(ENGLISH)));
            result.setFilter(filters);
            result.setExclude(excludes);

            adLocations.add(result);
        }
        return adLocations;
    }

    /**
     * Returns the parsed content, or null when the entry is dropped. Format problems are caught
     * per branch, so one bad ad does not stop the others. Only the exceptions thrown before the
     * switch or from the default branch reach the caller.
     */
    private AdvertisingContent parseContent(
            @NonNull JSONObject jsonObject,
            @NonNull Collection<AdLocation> locations)
            throws JSONException {
        final String typeString = jsonObject.getString("type");
        final Advertising.Type type = Advertising.Type.valueOf(typeString.toUpperCase(ENGLISH));
        switch (type) {
            case PARALLAX:
            // Parallax content is parsed exactly like banners and only differs in the final check
            // below.
            case BANNERS: {
                try {
                    final BannersContent bannersContent = parseBanners(jsonObject.getJSONObject("content"));
                    applySettings(bannersContent, jsonObject.optJSONObject("filters"));
                    final String expectedLocationName = jsonObject.getString("location");
                    final AdLocation location = findLocation(expectedLocationName, locations);
                    if (location != null) {
                        bannersContent.setLocation(location);
                    } else {
                        String message = "Couldn't find suitable location! Expected value: " + jsonObject.getString("location");
                        log.e(message);
                        throw new IllegalStateException(message);
                    }
                    // Example: with type PARALLAX and every provider's parallax image list empty,
                    // or no banners at all, null is returned and no reportable is recorded.
                    return type == Advertising.Type.PARALLAX && hasNoParallax(bannersContent) ? null : bannersContent;
                } catch (NoBannersException e) {
                    throw e;
                } catch (JSONException | IllegalStateException e) {
                    reportables.add(new WrongFormatFail(e));
                    log.d("exclude current object from merge operation");
                    asserter.report("Unable to parse json with banners content", e,
                            join(of("Advertising content"), of(jsonObject)));
                }
            }
            break;
            case INTERSTITIAL: {
                try {
                    final Interstitial interstitial = parseInterstitial(jsonObject.getJSONObject("content"));
                    final String expectedLocationName = jsonObject.getString("location");
                    final AdLocation location = findLocation(expectedLocationName, locations);
                    if (location != null) {
                        interstitial.setLocation(location);
                    } else {
                        String message = "Couldn't find suitable location! Expected value: " + jsonObject.getString("location");
                        log.e(message);
                        throw new IllegalStateException(message);
                    }
                    return interstitial;
                } catch (JSONException | IllegalStateException e) {
                    reportables.add(new WrongFormatFail(e));
                    log.w("exclude current object from merge operation");
                }
            }
            break;
            default:
                // Only reached for a Type constant that has no case above. A string with no
                // matching constant has already failed in valueOf.
                throw new JSONException("Unknown type " + type);
        }

        return null;
    }

    /**
     * Linear scan that returns the first location whose name equals the expected one,
     * case-sensitively, or null when none matches.
     */
    @Nullable
    private AdLocation findLocation(@NonNull String expectedLocationName, @NonNull Collection<AdLocation> availableLocations) {
        for (AdLocation availableLocation : availableLocations) {
            if (expectedLocationName.equals(availableLocation.getName())) {
                return availableLocation;
            }
        }

        return null;
    }

    /**
     * The segment defaults to "noName". The TTL is set only when "settings" exists, and then falls
     * back to 0 when "banners_ttl" is absent. The refresh time is the moment of parsing.
     */
    private AdvertisingParameters parseParameters(JSONObject responseJSON) throws JSONException {
        AdvertisingParameters advertisingParameters = new AdvertisingParameters();
        advertisingParameters.setSegment(responseJSON.optString("segment", "noName"));
        if (responseJSON.has("settings")) {
            advertisingParameters.setTtl(responseJSON.getJSONObject("settings").optInt("banners_ttl", 0));
        }
        advertisingParameters.setLastRefresh(System.currentTimeMillis());
        return advertisingParameters;
    }


    /**
     * True when no provider of any banner has parallax images, and also when there are no banners
     * or no providers at all.
     */
    private boolean hasNoParallax(BannersContent content) {
        for (AdvertisingBanner banner : content.getBanners()) {
            for (AdsProvider provider : banner.getAdsProviders()) {
                if (!provider.getParallaxImages().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * "adSource" is required, and its absence throws JSONException. Provider fails are tagged with
     * the INTERSTITIAL type but get no banner position. "statistics" is optional and gives an
     * empty collection when absent.
     */
    private Interstitial parseInterstitial(JSONObject jsonObject) throws JSONException {
        final Interstitial interstitial = new Interstitial();
        interstitial.setTimeout(parseTimeout(jsonObject));
        AdsParsingResult providers = parseProviders(jsonObject.getJSONArray("adSource"), interstitial);
        interstitial.setProviders(providers.getProviders());
        if (providers.hasParseFails()) {
            reportables.addAll(providers.getParseFails());
        }

        Collection<AdsStatistic> statistics = new ArrayList<>();
        if (jsonObject.has("statistics")) {
            statistics = attachInterstitialStatistics(interstitial, jsonObject.getJSONArray("statistics"));
        }
        interstitial.setStatistics(statistics);
        return interstitial;
    }

    /**
     * Reads settings.timeout, with 0 when "settings" or "timeout" is missing or the value does not
     * convert to a long.
     */
    private long parseTimeout(JSONObject jsonObject) {
        final JSONObject settings = jsonObject.optJSONObject("settings");
        if (settings != null) {
            return settings.optLong("timeout", 0);
        } else {
            return 0;
        }
    }

    @NonNull
    private AdsParsingResult parseProviders(JSONArray providersArray, Interstitial interstitial) throws JSONException {
        return parseProviderResult(providersArray).attachToInterstitial(interstitial);
    }

    /**
     * Statistics are optional, but when present all three error URLs are required. The "banners"
     * array is required. Banners without providers are dropped in parseBannerList. A missing
     * "settings" object still yields a settings entity, filled only with its defaults.
     */
    public BannersContent parseBanners(JSONObject jsonObject) throws JSONException {
        final BannersContent result = new BannersContent();
        Collection<AdsStatistic> statistics = new ArrayList<>();
        JSONObject stats = jsonObject.optJSONObject("statistics");
        if (stats != null) {
            statistics = parseErrorStatistics(stats);
        }
        result.setStatistics(statistics);
        final List<AdvertisingBanner> banners = parseBannerList(result, jsonObject.getJSONArray("banners"));
        result.setAdvertisingSettings(parseBannerSettings(result, jsonObject.optJSONObject("settings")));
        result.setAdvertisingBanners(banners);
        return result;
    }

    /**
     * A null filters object leaves the content untouched. Otherwise frequency is set to 0 and
     * sender_regex to ".*" when those keys are absent. Whitelist and mail categories are replaced
     * only when their keys are present.
     */
    public void applySettings(BannersContent bannersContent, JSONObject obj) throws JSONException {
        if (obj != null) {
            if (obj.has("whitelist")) {
                bannersContent.setWhitelist(parseWhitelist(bannersContent, obj.getJSONArray("whitelist")));
            }
            bannersContent.setFrequency(obj.optInt("frequency", 0));
            bannersContent.setSenderRegex(obj.optString("sender_regex", ".*"));
            if (obj.has("mailcategories")) {
                JSONArray array = obj.getJSONArray("mailcategories");
                Collection<AdsMailCategoryEntity> mailCategories = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    AdsMailCategoryEntity item = new AdsMailCategoryEntity();
                    item.setBannersContent(bannersContent);
                    // Each string is converted through MailItemTransactionCategory.from, and every
                    // entry points back at the same content.
                    item.setCategory(MailItemTransactionCategory.from(array.getString(i)));
                    mailCategories.add(item);
                }
                bannersContent.setMailCategories(mailCategories);
            }

        }
    }

    /**
     * The position passed on is the index in the JSON array, not in the filtered list. Example:
     * for banners [A without adSource, B with a failing provider], the result is [B] and B's fails
     * are tagged with position 1.
     */
    private List<AdvertisingBanner> parseBannerList(BannersContent result, JSONArray bannersArray) throws JSONException {
        final List<AdvertisingBanner> banners = new ArrayList<>();
        for (int i = 0; i < bannersArray.length(); i++) {
            final JSONObject element = bannersArray.getJSONObject(i);
            final AdvertisingBanner banner = parseBanner(result, element, i);
            // A banner whose providers all failed, or that had no "adSource", has an empty
            // provider list and is left out.
            if (banner.getAdsProviders().size() > 0) {
                banners.add(banner);
            }
        }
        return banners;
    }

    private List<AdsWhitelistEntity> parseWhitelist(BannersContent result, JSONArray jsonArray) throws JSONException {
        List<AdsWhitelistEntity> whitelistEntities = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            AdsWhitelistEntity rule = new AdsWhitelistEntity();
            rule.setRule(jsonArray.getString(i));
            rule.setBannersContent(result);
            whitelistEntities.add(rule);
        }
        return whitelistEntities;
    }

    /**
     * Always yields exactly three statistics, one per error action type, each taking its URL from
     * a required key. A missing key throws JSONException, which in parseContent causes the whole
     * ad to be skipped.
     */
    private Collection<AdsStatistic> parseErrorStatistics(JSONObject jsonObject) throws JSONException {
        Collection<AdsStatistic> result = new ArrayList<>();
        AdsStatistic injectFailStatistic = new AdsStatistic();
        String injectFail = jsonObject.getString("inject_fail");
        injectFailStatistic.setActionType(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
        injectFailStatistic.setUrl(injectFail);
        result.add(injectFailStatistic);
        AdsStatistic requestTimeoutStatistic = new AdsStatistic();
        String requestTimeoutFail = jsonObject.getString("request_timeout_fail");
        requestTimeoutStatistic.setUrl(requestTimeoutFail);
        requestTimeoutStatistic.setActionType(AdsStatistic.ActionType.REQUEST_TIMEOUT_ERROR);
        result.add(requestTimeoutStatistic);

        AdsStatistic externalProviderErrorStatistic = new AdsStatistic();
        String externalProviderError = jsonObject.getString("external_provider_error");
        externalProviderErrorStatistic.setActionType(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
        externalProviderErrorStatistic.setUrl(externalProviderError);
        result.add(externalProviderErrorStatistic);

        return result;
    }

    /**
     * Parses the array and points each statistic back at the banner.
     */
    private Collection<AdsStatistic> attachBannerStatistics(AdvertisingBanner banner, JSONArray jsonArray) throws JSONException {
        final Collection<AdsStatistic> statistics = parseStatistics(jsonArray);
        for (AdsStatistic statistic : statistics) {
            statistic.setBanner(banner);
        }
        return statistics;
    }

    /**
     * Same as the banner variant, but the back-reference goes to the interstitial.
     */
    private Collection<AdsStatistic> attachInterstitialStatistics(Interstitial interstitial, JSONArray jsonArray) throws JSONException {
        final Collection<AdsStatistic> statistics = parseStatistics(jsonArray);
        for (AdsStatistic statistic : statistics) {
            statistic.setInterstitial(interstitial);
        }
        return statistics;
    }

    /**
     * A fresh AdsStatisticParser is created for each array.
     */
    private Collection<AdsStatistic> parseStatistics(JSONArray jsonArray) throws JSONException {
        final AdsStatisticParser parser = new AdsStatisticParser();
        return parser.parseArray(jsonArray);
    }

    /**
     * Defaults for absent keys: can_be_closed and can_be_closed_alt are true, and places and
     * compact_places are 0. The optString call without a default gives an empty sender pattern.
     * Missing "adSource" produces an empty provider list rather than an error. Provider fails are
     * tagged with this banner's position before being recorded.
     */
    public AdvertisingBanner parseBanner(BannersContent parent, JSONObject jsonObject, int position) throws JSONException {
        final AdvertisingBanner result = new AdvertisingBanner();
        result.setSenderPattern(jsonObject.optString("sender_regex"));
        result.setCanBeClosed(jsonObject.optBoolean("can_be_closed", true));
        result.setCanBeClosedAlt(jsonObject.optBoolean("can_be_closed_alt", true));
        result.setParallaxPlaces(jsonObject.optInt("places"));
        result.setParallaxCompatPlaces(jsonObject.optInt("compact_places"));
        final JSONArray stats = jsonObject.optJSONArray("statistics");
        Collection<AdsStatistic> statistics = new ArrayList<>();
        if (stats != null) {
            statistics = attachBannerStatistics(result, stats);
        }
        result.setStatistics(statistics);

        final JSONArray providersArray = jsonObject.optJSONArray("adSource");
        if (providersArray != null) {
            final AdsParsingResult providers = parseBannerProviders(result, providersArray);
            result.setAdsProviders(providers.getProviders());
            if (providers.hasParseFails()) {
                // applyIndex changes the fail objects in place and returns the same result, so the
                // position is set before they enter reportables.
                reportables.addAll(providers.applyIndex(position).getParseFails());
            }
        } else {
            result.setAdsProviders(Collections.<AdsProvider>emptyList());
        }

        result.setBannersContent(parent);
        return result;
    }

    private AdsParsingResult parseBannerProviders(AdvertisingBanner banner, JSONArray jsonArray) throws JSONException {
        final AdsParsingResult bannerProviders = parseProviderResult(jsonArray);
        return bannerProviders.attachToBanner(banner);
    }

    /**
     * A fresh AdsProviderParser is used per array. The providers it parsed and the fails it
     * gathered are bundled so that callers can tag and record the fails separately.
     */
    private AdsParsingResult parseProviderResult(JSONArray jsonArray) throws JSONException {
        final AdsProviderParser adsProviderParser = new AdsProviderParser();

        final List<AdsProvider> providers = adsProviderParser.parseArray(jsonArray);
        final Collection<AdProviderParseFail> fails = adsProviderParser.getFails();

        return new AdsParsingResult(providers, fails);
    }

    /**
     * With a null object the returned settings keep their field defaults and get neither a refresh
     * time nor a back-reference to the content. Otherwise close_duration defaults to 7200,
     * allowed_folders to ALL, and foreground reload is enabled unless disable_foreground_reload is
     * true.
     */
    private AdvertisingSettingsImpl parseBannerSettings(BannersContent parent, @Nullable JSONObject obj) throws JSONException {
        final AdvertisingSettingsImpl result = new AdvertisingSettingsImpl();
        if (null != obj) {
            result.setFirstBannerPosition(obj.optInt("first"));
            result.setInterval(obj.optInt("interval"));
            result.setNeedBoldTitle(obj.optBoolean("bold_title"));
            result.setLetterInjectionMin(obj.optInt("min_letters_for_injection"));
            result.setAllowedFolders(readAllowedFolders(obj, AdvertisingSettingsImpl.AllowedFolders.ALL));
            result.setCloseTimeout(obj.optLong("close_duration", 7200));
            result.setPrefetch(obj.optInt("prefetch_before"));
            result.setForegroundReloadEnabled(!obj.optBoolean("disable_foreground_reload"));
            result.setLastRefresh(System.currentTimeMillis());
            result.setBannersContent(parent);
        }
        return result;
    }

    /**
     * The name is uppercased with the ENGLISH locale. An unknown name throws
     * IllegalArgumentException, which the catch in parseContent does not cover, so it aborts the
     * whole parse.
     */
    private AdvertisingSettingsImpl.AllowedFolders parseAllowedFolders(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Incorrect argument. value == null");
        }
        return AdvertisingSettingsImpl.AllowedFolders.valueOf(value.toUpperCase(ENGLISH));
    }

    private AdvertisingSettingsImpl.AllowedFolders readAllowedFolders(JSONObject jsonObject,
                                                                      AdvertisingSettingsImpl.AllowedFolders defaultValue)
            throws JSONException {
        return jsonObject.has("allowed_folders")
                ? parseAllowedFolders(jsonObject.getString("allowed_folders"))
                : defaultValue;
    }

    /**
     * Pairs the providers parsed from one array with the fails found there. The tagging and attach
     * methods change these objects in place and return this, so calls can be chained.
     */
    private static class AdsParsingResult {
        private Collection<AdsProvider> providers;
        private Collection<AdProviderParseFail> parseFails;

        public AdsParsingResult(Collection<AdsProvider> providers, Collection<AdProviderParseFail> parseFails) {
            this.providers = providers;
            this.parseFails = parseFails;
        }

        public Collection<AdsProvider> getProviders() {
            return providers;
        }

        public Collection<AdProviderParseFail> getParseFails() {
            return parseFails;
        }

        /**
         * Sets the banner position on every fail.
         */
        public AdsParsingResult applyIndex(int index) {
            for (AdProviderParseFail fail : parseFails) {
                fail.setBannerPosition(index);
            }

            return this;
        }

        /**
         * Sets the ad type on every fail.
         */
        public AdsParsingResult applyType(Advertising.Type type) {
            for (AdProviderParseFail fail : parseFails) {
                fail.setType(type);
            }

            return this;
        }

        /**
         * Every fail is tagged BANNERS, including those of parallax content, since parseBanner
         * calls this for both.
         */
        public AdsParsingResult attachToBanner(AdvertisingBanner banner) {
            applyType(Advertising.Type.BANNERS);

            for (AdsProvider provider : providers) {
                provider.setBanner(banner);
            }

            return this;
        }

        /**
         * Tags the fails INTERSTITIAL and points every provider back at the interstitial.
         */
        public AdsParsingResult attachToInterstitial(Interstitial interstitial) {
            applyType(Advertising.Type.INTERSTITIAL);

            for (AdsProvider provider : providers) {
                provider.setInterstitial(interstitial);
            }

            return this;
        }

        public boolean hasParseFails() {
            return parseFails.size() > 0;
        }
    }

    /**
     * parseContent rethrows this exception instead of recording it, so it propagates out of parse.
     */
    public static class NoBannersException extends JSONException {

        public NoBannersException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Wraps the exception that made an ad entry unparsable. A visitor receives it through
     * onFatalException.
     */
    public static class WrongFormatFail implements Reportable {

        private final Throwable cause;

        public WrongFormatFail(Throwable e) {
            this.cause = e;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.onFatalException(cause);
        }
    }
}
