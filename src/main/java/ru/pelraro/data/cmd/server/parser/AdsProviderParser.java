/*
 * Turns JSON ad-provider objects into AdsProvider entities and records which array positions could
 * not be used. parseArray walks the array, sends each non-empty object through parseProvider,
 * keeps a provider only if it is valid and allowed, and adds failure records to fails. fails is
 * replaced by a fresh list at the start of each parseArray call, so getFails reflects only the
 * latest call; parse() on a single object leaves it untouched. parseProvider reads the required
 * top-level fields, merges call-to-action data through AdColorParser, then fills the text, banner
 * type, cards and parallax images from "extras". Statistics from the provider, its extras and each
 * card go through AdsStatisticParser, which drops unknown action types.
 */
package ru.pelraro.data.cmd.server.parser;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.adparsefail.AdProviderParseFail;
import ru.pelraro.data.cmd.server.parser.adparsefail.Reportable;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;

@LogConfig(logTag = "AdsProviderParser", logLevel = Level.D)
public class AdsProviderParser extends JSONParser {

    private static final Log log = Log.getLog(AdsProviderParser.class);

    /**
     * Matches sizes such as " 300x250 ", with optional surrounding whitespace and a lowercase x;
     * group 1 is the width and group 2 is the height.
     */
    private static final Pattern sizePattern = Pattern.compile("\\s*(\\d+)x(\\d+)\\s*");

    /**
     * Holds an immutable empty list until parseArray first runs, so callers must not add to what
     * getFails returns.
     */
    private Collection<AdProviderParseFail> fails = Collections.emptyList();

    @Override
    public Object parse(JSONObject jsonObject) throws JSONException {
        return parseProvider(jsonObject);
    }

    public Collection<AdProviderParseFail> getFails() {
        return fails;
    }

    @Override
    protected boolean accepts(@NonNull final JSONObject jsonObject) {
        // An empty object "{}" is rejected, and parseArray records it as an EmptyProviderFail at
        // that index.
        return jsonObject.length() > 0;
    }

    @Override
    public List<AdsProvider> parseArray(JSONArray jsonArray) throws JSONException {
        List<AdsProvider> adsProviders = new ArrayList<>();
        int length = jsonArray.length();
        // Reset before the loop so failures from an earlier call do not carry over.
        fails = new ArrayList<>();
        for (int iProvider = 0; iProvider < length; iProvider++) {
            // An element that is not an object throws JSONException, which ends the whole parse
            // with no partial result.
            JSONObject baseProviderJson = jsonArray.getJSONObject(iProvider);
            if (accepts(baseProviderJson)) {
                JSONObject extras = baseProviderJson.optJSONObject("extras");
                AdsProvider provider = parseProvider(baseProviderJson);
                boolean isValid = isValidProvider(provider);
                // Example: a valid RB_SERVER provider with no extras is not allowed, so it is
                // dropped with no failure recorded, because the failure below needs extras.
                if (isValid && isAllowedProvider(extras, provider)) {
                    adsProviders.add(provider);
                }
                // An invalid provider is recorded only when it has non-empty extras. Example: a
                // carousel with extras and two cards is reported with cardsCount "2".
                if (hasExtras(extras) && !isValid) {
                    fails.add(new CarouselSupportedFail(iProvider, provider.getType(), describeCards(provider, extras)));
                }
            } else {
                fails.add(new EmptyProviderFail(iProvider));
            }
        }
        return adsProviders;
    }

    private boolean isAllowedProvider(JSONObject extras, AdsProvider provider) {
        // && binds tighter than ||, so the three RB_SERVER types pass only when extras is
        // non-empty, and every other type always passes.
        return !AdsProvider.Type.RB_SERVER.equals(provider.getType()) &&
                !AdsProvider.Type.RB_SERVER_BIG.equals(provider.getType()) &&
                !AdsProvider.Type.RB_SERVER_CAROUSEL.equals(provider.getType())
                || hasExtras(extras);
    }

    private boolean isValidProvider(AdsProvider provider) {
        boolean isProviderCorrect = provider != null;
        // a carousel needs at least three cards
        if (isProviderCorrect && provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL) {
            isProviderCorrect = provider.getCards().size() >= 3;
        }
        // A banner type the server named but the enum lacks becomes UNSUPPORTED_FORMAT in
        // parseBannerType, and that alone makes the provider invalid.
        return isProviderCorrect && !AdsProvider.BannerType.UNSUPPORTED_FORMAT.equals(provider.getBannerType());
    }

    private static boolean hasExtras(JSONObject extras) {
        return !isEmpty(extras);
    }

    private static boolean isEmpty(JSONObject extras) {
        return extras == null || extras.length() == 0;
    }

    private static boolean hasCards(JSONObject extras) {
        // Used only for the failure report, to tell a missing "cards" key apart from an empty card
        // list.
        return hasExtras(extras) && extras.has("cards");
    }

    public AdsProvider parseProvider(JSONObject baseProviderJson) throws JSONException {
        AdsProvider provider = new AdsProvider();
        AdColorParser adColorParser = new AdColorParser(provider);
        // "timeout" and "name" are read with throwing getters, so a provider object without either
        // aborts the parse with JSONException.
        provider.setDelayTimeout(baseProviderJson.getInt("timeout"));
        // An unrecognised name falls back to RB_SERVER. That type then also depends on extras in
        // isAllowedProvider.
        provider.setProvider(parseProviderType(baseProviderJson, AdsProvider.Type.RB_SERVER));
        provider.setPlacementId(JsonUtils.getStringOrDefault(baseProviderJson, "placementId", ""));
        provider.setAdvertizingCorrelator(parseCorrelatorType(baseProviderJson));
        provider.setBid(JsonUtils.getStringOrDefault(baseProviderJson, "fbbid", ""));
        // Day and night call-to-action colours come from separately merged objects. Only the day
        // object sets visibility and title.
        JSONObject ctaJSON = parseCallToAction(baseProviderJson);
        applyCallToAction(ctaJSON, provider);
        adColorParser.fillCta(ctaJSON);
        ctaJSON = parseNightmodeCallToAction(baseProviderJson);
        adColorParser.fillCtaNight(ctaJSON);

        JSONObject extras = baseProviderJson.optJSONObject("extras");
        if (hasExtras(extras)) {
            applyExtras(extras, provider);
        } else {
            // Without extras, no title, cards or images are set, and the banner type defaults to
            // NATIVE.
            provider.setBannerType(AdsProvider.BannerType.NATIVE);
        }
        // Runs after applyExtras, so statistics from extras come before the top-level ones in the
        // provider's list.
        provider.getStatistics().addAll(parseStatistics(baseProviderJson));
        provider.setHighlightAdLabel(baseProviderJson.optBoolean("highlightAdLabel", true));
        // Example: with extras {"frame_thickness":2} and a top-level value of 6, the result is 2.
        // If both are missing, the result is 4.
        provider.setFrameThicknessSize(optExtraInt(baseProviderJson, "frame_thickness", 4));
        adColorParser.fillWith(baseProviderJson);
        return provider;
    }

    @NonNull
    private JSONObject parseCallToAction(final JSONObject baseProviderJson) throws JSONException {
        // A missing or non-object "extras" becomes an empty object, so every lookup below runs
        // without null checks.
        JSONObject extras = optObject(baseProviderJson, "extras");
        JSONObject cta = optObject(extras, "call-to-action");
        JSONObject responseCta = optObject(baseProviderJson, "call-to-action");
        JsonUtils.putAll(responseCta, cta);
        return responseCta;
    }

    @NonNull
    private JSONObject parseNightmodeCallToAction(final JSONObject baseProviderJson) throws JSONException {
        JSONObject extras = optObject(baseProviderJson, "extras");
        JSONObject nightmode = optObject(extras, "nightmode");
        JSONObject cta = optObject(nightmode, "call-to-action");
        JSONObject providerNightmode = optObject(baseProviderJson, "nightmode");
        JSONObject responseCta = optObject(providerNightmode, "call-to-action");
        JsonUtils.putAll(responseCta, cta);
        return responseCta;
    }

    @NonNull
    private JSONObject optObject(JSONObject baseProviderJson, String fieldName) {
        JSONObject optJSONObject = baseProviderJson.optJSONObject(fieldName);
        // optJSONObject also returns null when the value exists but is not an object, so a string
        // or array under the key is treated as absent.
        return optJSONObject == null ? new JSONObject() : optJSONObject;
    }

    private void applyCallToAction(final JSONObject ctaJSON, final AdsProvider provider) throws JSONException {
        // "visible" defaults to true when absent. A value that is neither a boolean nor
        // "true"/"false" throws JSONException.
        provider.setCtaVisible(ctaJSON.has("visible") ? ctaJSON.getBoolean("visible") : true);
        // optString yields an empty string for a missing title, so the provider then gets an empty
        // title.
        String ctaTitle = ctaJSON.optString("title");
        if (ctaTitle != null) {
            provider.setCtaTitle(ctaTitle);
        }
    }

    private String describeCards(AdsProvider provider, JSONObject extras) {
        // Yields the card count as text, or the literal "null" when extras has no "cards" key.
        return hasCards(extras) ? String.valueOf(provider.getCards().size()) : "null";
    }

    private void applyExtras(JSONObject extras, AdsProvider provider) throws JSONException {
        provider.setTitle(JsonUtils.getStringOrDefault(extras, "title", null));
        provider.setDescription(JsonUtils.getStringOrDefault(extras, "description", null));
        provider.setExternId(JsonUtils.getStringOrDefault(extras, "extern_id", null));
        provider.setUrlScheme(JsonUtils.getStringOrDefault(extras, "urlscheme", null));
        // A missing rating is stored as -1.
        provider.setRating(JsonUtils.getDoubleOrDefault(extras, "rating", -1));
        provider.setIconUrl(JsonUtils.getStringOrDefault(extras, "icon", null));
        provider.setImageUrl(JsonUtils.getStringOrDefault(extras, "image", null));
        provider.setTrackLink(JsonUtils.getStringOrDefault(extras, "trackingLink", null));
        provider.setDeepLink(JsonUtils.getStringOrDefault(extras, "deepLink", null));
        // A missing or empty "type" gives NATIVE. An unknown value gives UNSUPPORTED_FORMAT.
        AdsProvider.BannerType type = parseBannerType(extras, AdsProvider.BannerType.NATIVE);
        provider.setBannerType(type);
        provider.setDisclaimerTitle(JsonUtils.getStringOrDefault(extras, "disclaimer_title", null));
        provider.setDisclaimerDescription(JsonUtils.getStringOrDefault(extras, "disclaimer_description", null));
        provider.setAdvertisingLabel(JsonUtils.getStringOrDefault(extras, "advertising_label", null));
        provider.setAgeRestrictions(JsonUtils.getStringOrDefault(extras, "age_restrictions", null));
        // If "cards" is absent, the provider keeps whatever card collection AdsProvider starts
        // with.
        if (extras.has("cards")) {
            provider.setCards(parseCards(extras.getJSONArray("cards")));
        }
        // Parallax images are read only for PARALLAX banners; for any other type the
        // "parallax_image" key is ignored.
        if (type == AdsProvider.BannerType.PARALLAX) {
            if (extras.has("parallax_image")) {
                provider.setParallaxImages(parseParallaxImages(extras.getJSONArray("parallax_image"), provider));
            }
        }
        provider.getStatistics().addAll(parseStatistics(extras));
    }

    private ArrayList<AdsParallaxImage> parseParallaxImages(final JSONArray array, final AdsProvider provider) throws JSONException {
        ArrayList<AdsParallaxImage> adsParallaxImages = new ArrayList<>();
        for (int iImage = 0; iImage < array.length(); iImage++) {
            JSONObject imageJSON = array.getJSONObject(iImage);
            AdsParallaxImage image = new AdsParallaxImage();
            // Each image keeps a back-reference to the provider it belongs to.
            image.setAdsProvider(provider);
            image.setUrl(imageJSON.optString("url"));
            // A missing or malformed size, for example "300*250", leaves width and height unset.
            parseImageSize(image, imageJSON.optString("size"));
            adsParallaxImages.add(image);
        }
        return adsParallaxImages;
    }

    private void parseImageSize(final AdsParallaxImage image, final String size) {
        Matcher matcher = sizePattern.matcher(size);
        if (matcher.matches()) {
            image.setWidth(Integer.parseInt(matcher.group(1)));
            image.setHeight(Integer.parseInt(matcher.group(2)));
        }
    }

    private Collection<AdsCard> parseCards(JSONArray extras) throws JSONException {
        Collection<AdsCard> cards = new ArrayList<>();
        for (int iCard = 0; iCard < extras.length(); iCard++) {
            JSONObject cardJSON = extras.getJSONObject(iCard);
            AdsCard card = new AdsCard();
            card.setTrackLink(JsonUtils.getStringOrDefault(cardJSON, "trackingLink", null));
            card.setDeepLink(JsonUtils.getStringOrDefault(cardJSON, "deepLink", null));
            // "cardID" is required, so a card without it makes the whole provider parse throw.
            card.setCardId(cardJSON.getInt("cardID"));
            card.setCardImages(parseCardImages(cardJSON));
            card.getStatistics().addAll(parseStatistics(cardJSON));
            cards.add(card);
        }
        return cards;
    }

    private AdsCardImage parseCardImages(JSONObject object) throws JSONException {
        // The fixed keys map to the three sizes: "150x150" is small, "300x300" is medium and
        // "600x600" is large.
        JSONObject imagesJSON = object.optJSONObject("images");
        AdsCardImage image = new AdsCardImage();
        image.setImageSmallSize(JsonUtils.getStringOrDefault(imagesJSON, "150x150", null));
        image.setImageMediumSize(JsonUtils.getStringOrDefault(imagesJSON, "300x300", null));
        image.setImageLargeSize(JsonUtils.getStringOrDefault(imagesJSON, "600x600", null));
        return image;
    }

    private Collection<AdsStatistic> parseStatistics(JSONObject object) throws JSONException {
        JSONArray statisticJSONArray = object.optJSONArray("statistics");
        AdsStatisticParser statisticParser = new AdsStatisticParser();
        Collection<AdsStatistic> statistics = new ArrayList<>();
        if (null != statisticJSONArray) {
            for (int iStat = 0; iStat < statisticJSONArray.length(); iStat++) {
                JSONObject statJSON = statisticJSONArray.getJSONObject(iStat);
                AdsStatistic stat = statisticParser.parseStatistic(statJSON);
                // Statistics whose type maps to UNKNOWN are skipped. A statistic missing "url" or
                // "type" throws inside parseStatistic instead.
                if (!stat.getActionType().equals(AdsStatistic.ActionType.UNKNOWN)) {
                    statistics.add(stat);
                }
            }
        }
        return statistics;
    }

    private static AdsProvider.Type parseProviderType(JSONObject providerJSON, AdsProvider.Type defaultValue) throws JSONException {
        String typeString = providerJSON.getString("name");
        try {
            // Locale.ENGLISH keeps the uppercasing independent of the device locale. Example:
            // "rb_server_big" becomes RB_SERVER_BIG.
            return AdsProvider.Type.valueOf(typeString.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private static AdsProvider.CorrelatorType parseCorrelatorType(JSONObject providerJSON) {
        // A missing key yields "NONE", which maps to NONE. Any unrecognised value also ends as
        // NONE.
        String correlatorTypeString = JsonUtils.getStringOrDefault(providerJSON, "advertizing_correlator", AdsProvider.CorrelatorType.NONE.name());
        try {
            return AdsProvider.CorrelatorType.valueOf(correlatorTypeString.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return AdsProvider.CorrelatorType.NONE;
        }
    }

    // a value inside "extras" takes precedence over the top-level one
    private static int optExtraInt(final JSONObject json, final String key, final int defaultValue) {
        // Only a non-empty extras object that contains the key overrides the top-level value.
        JSONObject extras = json.optJSONObject("extras");
        if (hasExtras(extras) && extras.has(key)) {
            return extras.optInt(key, defaultValue);
        }
        return json.optInt(key, defaultValue);
    }

    private static AdsProvider.BannerType parseBannerType(JSONObject extras, AdsProvider.BannerType defaultValue) {
        String bannerType = extras.optString("type");
        // optString returns an empty string for a missing key, which selects the caller's default.
        if (!bannerType.isEmpty()) {
            try {
                return AdsProvider.BannerType.valueOf(bannerType.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                return AdsProvider.BannerType.UNSUPPORTED_FORMAT;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Reports a provider that came with extras but failed validation, carrying its type and the
     * card count text from describeCards.
     */
    private static class CarouselSupportedFail extends AdProviderParseFail {

        private final AdsProvider.Type providerType;
        private final String cardsCount;

        public CarouselSupportedFail(int mediaPosition, AdsProvider.Type providerType, String cardsCount) {
            super(mediaPosition);
            this.providerType = providerType;
            this.cardsCount = cardsCount;
        }

        @Override
        public void accept(final Reportable.Visitor visitor) {
            visitor.onProviderFailed(getMediaPosition(), getType(), providerType, cardsCount);
        }

    }

    /**
     * Reports an empty provider object by its array index. Unlike CarouselSupportedFail, it is
     * passed to the visitor as a banner failure.
     */
    private static class EmptyProviderFail extends AdProviderParseFail {

        public EmptyProviderFail(int mediaPosition) {
            super(mediaPosition);
        }

        @Override
        public void accept(Reportable.Visitor visitor) {
            visitor.onBannerFailed(getBannerPosition(), getMediaPosition(), getType());
        }

    }

}
