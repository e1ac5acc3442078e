/*
 * Pairs a configured appwall section with the ad object that loads its banners. It exposes the
 * section order as its id and picks a display title. Equality and hash code use only the order.
 */
package ru.pelraro.logic.mytarget;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;
import com.my.target.nativeads.NativeAppwallAd;

import ru.pelraro.config.Configuration;

public class AppwallAdWrapper {
    private final Configuration.AppWallSection section;
    private final NativeAppwallAd ad;

    public AppwallAdWrapper(Configuration.AppWallSection section, NativeAppwallAd ad) {
        this.section = section;
        this.ad = ad;
    }

    public int getSectionId() {
        return section.getOrder();
    }

    public String getTitle(Context context) {
        // A non-empty configured title wins. Otherwise the section url is used as the name of a
        // string resource in the com.my.mail package. An unknown name makes getIdentifier return
        // 0, so getString throws and the generic section title is returned instead.
        if (!TextUtils.isEmpty(section.getTitle())) {
            return section.getTitle();
        } else {
            try {
                return context.getString(context.getResources().getIdentifier(section.getUrl(), "string", "com.my.mail"));
            } catch (Exception e) {
                return context.getString(R.string.adman_wall_section);
            }

        }
    }

    public NativeAppwallAd getAd() {
        return ad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppwallAdWrapper wrapper = (AppwallAdWrapper) o;

        // Two wrappers with the same order are equal even when their ads differ.
        return section.getOrder() == wrapper.getSectionId();

    }

    @Override
    public int hashCode() {
        return section.getOrder();
    }
}
