/*
 * Holds one app-wall section: an id, a title, a visibility flag and two banner lists, main and
 * extra. Callers fill it through the add methods and setters, and the list getters return the live
 * lists. Equality and hashing use the content fields and leave the id out.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Section")
public class MyTargetSection {

    private static final Log log = Log.getLog(MyTargetSection.class);

    /**
     * Not part of equals or hashCode, so sections with different ids but the same content compare
     * equal.
     */
    private final int sectionId;
    private boolean visible;
    private String title;
    /**
     * Returned directly by getBanners, so changes made by callers change this section and its
     * equality and hash.
     */
    private List<NativeAppwallBanner> banners = new ArrayList<NativeAppwallBanner>();
    private ArrayList<NativeAppwallBanner> extraBanners = new ArrayList<NativeAppwallBanner>();

    public MyTargetSection(int sectionId) {
        this.sectionId = sectionId;
    }

    public List<NativeAppwallBanner> getBanners() {
        return banners;
    }

    public void addBanner(NativeAppwallBanner item) {
        banners.add(item);
    }

    public int getSectionId() {
        return sectionId;
    }

    public ArrayList<NativeAppwallBanner> getExtraBanners() {
        return extraBanners;
    }

    public void addExtraBanner(NativeAppwallBanner item) {
        extraBanners.add(item);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * True when at least one main banner has both highlight flags; extra banners are not checked,
     * and an empty list gives false.
     */
    public boolean hasHighlight() {
        boolean result = false;
        for (NativeAppwallBanner banner : banners) {
            // The loop does not stop early; |= keeps true once any banner matches.
            result |= banner.isItemHighlight() && banner.isRequireCategoryHighlight();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyTargetSection)) return false;

        MyTargetSection section = (MyTargetSection) o;

        // Compares visible, both lists and title, and skips sectionId.
        if (visible != section.visible) return false;
        if (extraBanners != null ? !extraBanners.equals(section.extraBanners) : section.extraBanners != null)
            return false;
        if (banners != null ? !banners.equals(section.banners) : section.banners != null)
            return false;
        if (title != null ? !title.equals(section.title) : section.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal sections get equal hashes.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (banners != null ? banners.hashCode() : 0);
        result = 31 * result + (extraBanners != null ? extraBanners.hashCode() : 0);
        return result;
    }

    public boolean hasExtraBanners() {
        return !extraBanners.isEmpty();
    }
}
