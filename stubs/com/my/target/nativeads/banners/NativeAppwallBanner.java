// Stand-in for com.my.target.nativeads.banners.NativeAppwallBanner of the maker's myTarget ad SDK
// (never the real package): one app of an app wall. No app wall is ever loaded, so none is ever
// filled.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativeAppwallBanner {

    private String id;
    private String title;
    private String description;
    private ImageData icon;
    private ImageData crossNotifIcon;
    private boolean itemHighlight;
    private boolean requireCategoryHighlight;
    private boolean subItem;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getCrossNotifIcon() {
        return crossNotifIcon;
    }

    public boolean isItemHighlight() {
        return itemHighlight;
    }

    public boolean isRequireCategoryHighlight() {
        return requireCategoryHighlight;
    }

    public boolean isSubItem() {
        return subItem;
    }
}
