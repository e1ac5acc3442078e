/*
 * Pairs each ad parameter's user-data key with the key it is sent under as a targeting parameter.
 * For example, LOCATION maps "ad_param_region" to "region", so the enum name and the targeting key
 * can differ.
 */
package ru.pelraro.logic.content;

public enum AdParamsKeys {

    LOCATION(Constants.LOCATION_DATA_KEY, Constants.TARGETING_PARAM_KEY_LOCATION),
    PREMIUM(Constants.PREMIUM_DATA_KEY, Constants.TARGETING_PARAM_KEY_PREMIUM),
    GENDER(Constants.GENDER_DATA_KEY, Constants.TARGETING_PARAM_KEY_GENDER),
    AGE(Constants.AGE_DATA_KEY, Constants.TARGETING_PARAM_KEY_AGE),
    TTL(Constants.TTL_DATA_KEY, Constants.TARGETING_PARAM_KEY_TTL);

    /**
     * The constants live in a nested class because enum constant arguments cannot refer by simple
     * name to static fields of the enum that are declared after them.
     */
    private static class Constants {
        private static final String LOCATION_DATA_KEY = "ad_param_region";
        private static final String PREMIUM_DATA_KEY = "ad_param_premium";
        private static final String GENDER_DATA_KEY = "ad_param_gender";
        private static final String AGE_DATA_KEY = "ad_param_age";
        private static final String TTL_DATA_KEY = "ad_param_ttl";

        private static final String TARGETING_PARAM_KEY_GENDER = "gender";
        private static final String TARGETING_PARAM_KEY_PREMIUM = "premium";
        private static final String TARGETING_PARAM_KEY_LOCATION = "region";
        private static final String TARGETING_PARAM_KEY_AGE = "age";
        private static final String TARGETING_PARAM_KEY_TTL = "ttl";
    }

    private final String mUserDataKey;
    private final String mTargetingParamKey;


    AdParamsKeys(String userDataKey, String targetingParamKey) {
        mUserDataKey = userDataKey;
        mTargetingParamKey = targetingParamKey;
    }

    public String targeting() {
        return mTargetingParamKey;
    }

    public String userData() {
        return mUserDataKey;
    }
}
