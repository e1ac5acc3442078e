/*
 * Checks a stored flavour name against the build variant on each accepts call. Each known name
 * maps to one BuildVariantHelper check.
 */
package ru.pelraro.logic.experiment;

import ru.pelraro.util.BuildVariantHelper;

/**
 * Accepts when the application is the build of the given brand flavour ("mail_ru", "my_com",
 * "hotmail", "italia_online", "wirtualna_pl", "fly" or "alice"); an unknown flavour is never
 * accepted.
 */
class FlavourFilter implements Filter {

    /**
     * Compared by exact string match in the switch, so case and spelling must match the case
     * labels.
     */
    private final String flavour;

    FlavourFilter(String flavour) {
        this.flavour = flavour;
    }

    @Override
    public boolean accepts() {
        switch (flavour) {
            case "mail_ru":
                return BuildVariantHelper.isMailRu();
            case "my_com":
                return BuildVariantHelper.isMyCom();
            case "hotmail":
                return BuildVariantHelper.isHotmail();
            case "italia_online":
                return BuildVariantHelper.isItaliaOnline();
            case "wirtualna_pl":
                return BuildVariantHelper.isWirtualnaPl();
            case "fly":
                return BuildVariantHelper.isFly();
            case "alice":
                return BuildVariantHelper.isAlice();
            // Any other name lands here and rejects, so a misspelled flavour quietly excludes
            // every build.
            default:
                return false;
        }
    }
}
