/*
 * Maps each share target to an Android package name, which getPkg returns; UNIFIED has none.
 * create matches a string against the constant names ignoring case and falls back to UNIFIED for
 * null or unknown input.
 */
package ru.pelraro.logic.plates;

import org.jetbrains.annotations.Nullable;

public enum SocialShareType {
    VK("com.vkontakte.android"),
    FB("com.facebook.katana"),
    OK("ru.ok.android"),
    GP("com.google.android.apps.plus"),
    UNIFIED(null);

    private final String mPkg;

    SocialShareType(String pkg) {
        mPkg = pkg;
    }

    @Nullable
    public String getPkg() {
        return mPkg;
    }

    public static SocialShareType create(String type) {
        for (SocialShareType socialShareType : SocialShareType.values()) {
            if (socialShareType.toString().equalsIgnoreCase(type)) {
                return socialShareType;
            }
        }
        return UNIFIED;
    }
}
