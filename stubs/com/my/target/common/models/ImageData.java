// Stand-in for com.my.target.common.models.ImageData of the maker's myTarget ad SDK (never the real
// package): an image of a banner. No ad is ever loaded, so none is ever filled.
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {

    private String url;
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
