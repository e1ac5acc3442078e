/*
 * Immutable pairing of a native app-wall banner with a section number; getBanner and
 * getAppwallBanner both return the same public field. toString reads the banner's id, so it throws
 * NullPointerException when the banner is null.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

/**
 * An app-wall banner of the folder list together with the number of the section it belongs to.
 */
public class AppWallBanner {

    public final NativeAppwallBanner nativeBanner;
    private final int sectionId;

    public AppWallBanner(NativeAppwallBanner nativeBanner, int sectionId) {
        this.nativeBanner = nativeBanner;
        this.sectionId = sectionId;
    }

    public NativeAppwallBanner getBanner() {
        return nativeBanner;
    }

    public NativeAppwallBanner getAppwallBanner() {
        return nativeBanner;
    }

    public int getSectionId() {
        return sectionId;
    }

    @Override
    public String toString() {
        return "AppWallBanner{sectionId=" + sectionId + ", banner=" + nativeBanner.getId() + '}';
    }
}
