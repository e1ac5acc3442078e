/*
 * Persists one parallax ad image as an ORMLite row holding a URL, a width and a height, linked to
 * an AdsProvider row through a foreign column. Equality and hashing use only the URL, width and
 * height, which are also the only fields mapFrom copies. The generated id and the provider link
 * therefore never affect comparisons and are never carried over by mapping.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.logic.content.EntityMapper;

@DatabaseTable(tableName = AdsParallaxImage.TABLE_NAME)
public class AdsParallaxImage implements BaseColumns, Serializable, Identifier<Integer>, EntityMapper<AdsParallaxImage> {

    public static final String TABLE_NAME = "ads_parallax_image";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_WIDTH = "width";
    public static final String COL_NAME_HEIGHT = "height";
    public static final String COL_NAME_ADS_PROVIDER = "ads_provider";

    private static final long serialVersionUID = -4950367380944277816L;

    /**
     * The database assigns this id on insert, so it stays 0 on a new object until ORMLite creates
     * the row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;

    @DatabaseField(columnName = COL_NAME_WIDTH)
    private int mWidth;

    @DatabaseField(columnName = COL_NAME_HEIGHT)
    private int mHeight;

    /**
     * foreignAutoRefresh makes ORMLite load the full provider object whenever this image is read,
     * not just its id.
     */
    @DatabaseField(columnName = AdsParallaxImage.COL_NAME_ADS_PROVIDER, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;

    @Override
    public void mapFrom(AdsParallaxImage from, AdsParallaxImage to) {
        to.mUrl = from.mUrl;
        to.mWidth = from.mWidth;
        to.mHeight = from.mHeight;
    }

    public void setUrl(@Nullable String url) {
        mUrl = url;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setAdsProvider(@NonNull AdsProvider adsProvider) {
        mAdsProvider = adsProvider;
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    @Override
    public void setId(Integer id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals an AdsParallaxImage.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdsParallaxImage that = (AdsParallaxImage) o;
        return mWidth == that.mWidth && mHeight == that.mHeight && Objects.equals(mUrl, that.mUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl, mWidth, mHeight);
    }
}
