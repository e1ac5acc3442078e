// Stand-in for com.my.target.nativeads.banners.NativePromoBanner of the maker's myTarget ad SDK (never
// the real package): the content of a native ad. No ad is ever loaded, so none is ever filled.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {

    private String title;
    private String description;
    private String ctaText;
    private String subCategory;
    private float rating;
    private ImageData icon;
    private ImageData image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public float getRating() {
        return rating;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }
}
