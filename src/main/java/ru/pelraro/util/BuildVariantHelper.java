package ru.pelraro.util;

/**
 * Each method compares fixed string literals, so its result never changes at run time. Of the
 * brand and build type checks, only isMyCom and isRelease return true.
 */
public class BuildVariantHelper {

    public static boolean isItaliaOnline() {
        return "my_com".equals("italia_online");
    }

    public static boolean isHotmail() {
        return "my_com".equals("hotmail");
    }

    public static boolean isWirtualnaPl() {
        return "my_com".equals("wirtualna_pl");
    }

    public static boolean isMyCom() {
        return "my_com".equals("my_com");
    }

    public static boolean isMailRu() {
        return "my_com".equals("mail_ru");
    }

    public static boolean isMailUiTest() {
        return "release".equals("mailUiTest");
    }

    public static boolean isFly() {
        return "my_com".equals("fly");
    }

    public static boolean isAlice() {
        return "my_com".equals("alice");
    }

    public static boolean isRelease() {
        return "release".equals("release");
    }

    public static boolean isAlphaVariant() {
        return "release".equals("alpha") || "release".equals("branchAlpha");
    }

    public static boolean isBetaVariant() {
        return "release".equals("beta");
    }

    /**
     * Distribution channel variants: the store or partner the build is shipped through.
     */
    public static boolean isGooglePlayVariant() {
        return "googlePlay".equals("googlePlay");
    }

    public static boolean isMarketVariant() {
        return "googlePlay".equals("market");
    }

    public static boolean isPartnerVariant() {
        return "googlePlay".equals("partner");
    }

    public static boolean isFacebookVariant() {
        return "googlePlay".equals("facebook");
    }

    /**
     * Build flavors: the main build, or one made for a hotfix, a partner or a preinstall.
     */
    public static boolean isMainFlavor() {
        return "main".equals("main");
    }

    public static boolean isHotfixBuild() {
        return "main".equals("hotfix");
    }

    public static boolean isPartnerBuild() {
        return "main".equals("partner");
    }

    public static boolean isPreinstallBuild() {
        return "main".equals("preinstall");
    }

    public static boolean isCloudAvailable() {
        return "main".equals("main");
    }

    /**
     * Brand features.
     */
    public static boolean isExternalRegistration() {
        return "my_com".equals("italia_online") || "my_com".equals("wirtualna_pl");
    }

    public static boolean isSmsSignInAvailable() {
        return "my_com".equals("mail_ru");
    }

    public static boolean isDomainCheckEnabled() {
        return "my_com".equals("italia_online") || "my_com".equals("wirtualna_pl") || "my_com".equals("hotmail");
    }

    public static boolean isInterstitialsAllowed() {
        return "my_com".equals("my_com") || "my_com".equals("mail_ru");
    }

    public static boolean isSessionRestoreSupported() {
        return "my_com".equals("my_com") || "my_com".equals("mail_ru");
    }
}
