/*
 * Flattens a list of MyTargetSection objects into ListView rows. Each section has a header, one
 * row per visible banner, and a footer when it has extra banners. A section with no rows gets no
 * header. Every position lookup walks the sections from the start, subtracting each section's row
 * count. getView dispatches on types 0 (header), 1 (banner) and 2 (footer). A banner row reports a
 * show only once per banner id until resetShownBanners clears the record.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "AbstractAdmanSectionsAdapter")
public abstract class AbstractMyTargetSectionsAdapter extends BaseAdapter {
    private static final Log log = Log.getLog(AbstractMyTargetSectionsAdapter.class);
    private final Context context;
    private List<MyTargetSection> sections;

    /**
     * Ids whose show has already been tracked. Lookup is a linear scan of the list.
     */
    private List<String> shownBannerIds = new ArrayList<>();


    public AbstractMyTargetSectionsAdapter(List<MyTargetSection> sections, Context context) {
        this.sections = sections;
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setSections(List<MyTargetSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (MyTargetSection section : sections) {
            count += getSectionItemCount(section);
        }
        return count;
    }

    /**
     * Three visible banners plus extra banners give 3, +1 footer, +1 header = 5. With no visible
     * banners but extra banners the count is 2, and with neither it is 0, so no header.
     */
    private int getSectionItemCount(MyTargetSection section) {
        int count = 0;
        for (NativeAppwallBanner banner : section.getBanners()) {
            if (isBannerVisible(banner)) {
                count++;
            }
        }
        if (section.hasExtraBanners() && hasItems(section)) {
            count++;
        }
        if (count > 0) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int offset = 0;
        for (MyTargetSection section : sections) {
            int localPosition = position - offset;
            // A position past every section ends the loop, and the method returns null.
            if (localPosition < getSectionItemCount(section)) {
                if (localPosition == 0) {
                    return section;
                } else {
                    if (isFooterPosition(section, localPosition)) {
                        return section;
                    } else {
                        // The header takes local position 0, so local position 1 maps to visible
                        // banner 0.
                        return getBannerAt(section, localPosition - 1);
                    }
                }
            } else {
                offset += getSectionItemCount(section);
            }
        }
        return null;
    }

    /**
     * Counts only visible banners when matching the index, and wraps the match in a new
     * AppWallBanner on each call. An index past the visible banners throws.
     */
    private AppWallBanner getBannerAt(MyTargetSection section, int index) {
        int count = 0;
        for (int i = 0; i < section.getBanners().size(); i++) {
            if (isBannerVisible(section.getBanners().get(i))) {
                if (count == index) {
                    return new AppWallBanner(section.getBanners().get(i), section.getSectionId());
                }
                count++;
            }
        }
        throw new IllegalArgumentException("index = " + index + ", section = " + section);
    }

    private boolean isFooterPosition(MyTargetSection section, int localPosition) {
        int offset;
        offset = hasItems(section) && section.hasExtraBanners() ? 1 : 0;
        // Only the last row of a section with a footer is the footer.
        return localPosition == getSectionItemCount(section) - 1 && offset != 0;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (MyTargetSection section : sections) {
            int localPosition = position - offset;
            if (localPosition < getSectionItemCount(section)) {
                if (localPosition == 0) {
                    return 0;
                } else if (isFooterPosition(section, localPosition)) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                offset += getSectionItemCount(section);
            }
        }
        // BaseAdapter's default returns 0, so a position past the end is treated as a header.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows above it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                return createSectionHeaderView(position, (MyTargetSection) getItem(position), convertView, parent);
            case 1:
                AppWallBanner banner = (AppWallBanner) getItem(position);
                NativeAppwallBanner nativeBanner = banner.nativeBanner;

                // Tracking runs the first time a banner id is rendered, not again on later scrolls
                // or rebinds.
                if (!shownBannerIds.contains(nativeBanner.getId())) {
                    shownBannerIds.add(nativeBanner.getId());
                    trackBannerShown(banner);
                }
                return createBannerView(position, nativeBanner, convertView, parent);
            case 2:
                return createSectionFooterView(position, (MyTargetSection) getItem(position), convertView, parent);
        }
        return null;
    }

    protected void trackBannerShown(AppWallBanner banner) {
        MyTargetAdsManagerImpl.from(getContext()).handleBannerShow(banner.getSectionId(), banner.getBanner());
    }

    public void resetShownBanners() {
        shownBannerIds.clear();
    }

    /**
     * @return view that will be shown at the beginning of each section
     */
    protected abstract View createSectionHeaderView(int position, MyTargetSection section, View convertView, ViewGroup parent);

    /**
     * @return view that will be shown for each banner
     */
    protected abstract View createBannerView(int position, NativeAppwallBanner banner, View convertView, ViewGroup parent);

    /**
     * @return view that will be shown at the end of sections that has extra banners
     */
    protected abstract View createSectionFooterView(int position, MyTargetSection section, View convertView, ViewGroup parent);

    protected boolean hasItems(MyTargetSection section) {
        // A section counts as having items only when its extra banner list is non-empty. Overrides
        // change footer display.
        return !section.getExtraBanners().isEmpty();
    }

    protected boolean isBannerVisible(NativeAppwallBanner nativeAppwallBanner) {
        // Every banner is visible by default. An override changes row counts, positions and banner
        // lookup together, because all of them go through this check.
        return true;
    }
}
