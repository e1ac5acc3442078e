/*
 * Wraps an existing Resources object and forwards each overridden lookup to it, so a subclass can
 * replace selected lookups while all others behave as in the wrapped instance. The super
 * constructor receives the wrapped object's assets, display metrics and configuration, so the base
 * Resources state starts equal to the wrapped one. Lookups go to the wrapped instance rather than
 * to the base state, and updateConfiguration keeps the two in step.
 */
package ru.pelraro.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class BaseResourcesWrapper extends Resources {

    /**
     * Target of every forwarded call; protected so subclasses can reach the unaltered lookups
     * while overriding others.
     */
    protected final Resources wrapped;

    public BaseResourcesWrapper(Resources res) {
        // Copies the base state from the wrapped object, so methods not overridden here read the
        // same assets and configuration.
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        wrapped = res;
    }

    @Override
    @NonNull
    public CharSequence getText(int id) throws NotFoundException {
        return wrapped.getText(id);
    }

    @Override
    @NonNull
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return wrapped.getQuantityText(id, quantity);
    }

    @Override
    @NonNull
    public String getString(int id) throws NotFoundException {
        return wrapped.getString(id);
    }

    @Override
    @NonNull
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return wrapped.getString(id, formatArgs);
    }

    @Override
    @NonNull
    public String getQuantityString(int id, int quantity, Object... formatArgs)
            throws NotFoundException {
        // formatArgs fill the placeholders of the selected plural form.
        return wrapped.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    @NonNull
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        return wrapped.getQuantityString(id, quantity);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // Returns def instead of throwing when the id cannot be found.
        return wrapped.getText(id, def);
    }

    @Override
    @NonNull
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return wrapped.getTextArray(id);
    }

    @Override
    @NonNull
    public String[] getStringArray(int id) throws NotFoundException {
        return wrapped.getStringArray(id);
    }

    @Override
    @NonNull
    public int[] getIntArray(int id) throws NotFoundException {
        return wrapped.getIntArray(id);
    }

    @Override
    @NonNull
    public TypedArray obtainTypedArray(int id) throws NotFoundException {
        // The caller should recycle the returned TypedArray once it has been read.
        return wrapped.obtainTypedArray(id);
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        return wrapped.getDimension(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        // Truncates the scaled value to an int. getDimensionPixelSize instead rounds and gives at
        // least one pixel for a nonzero size, and getDimension keeps the float.
        return wrapped.getDimensionPixelOffset(id);
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        return wrapped.getDimensionPixelSize(id);
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        return wrapped.getFraction(id, base, pbase);
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return wrapped.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        // The theme resolves theme attributes that the drawable refers to.
        return wrapped.getDrawable(id, theme);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        return wrapped.getDrawableForDensity(id, density);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        return wrapped.getDrawableForDensity(id, density, theme);
    }

    @Override
    public Movie getMovie(int id) throws NotFoundException {
        return wrapped.getMovie(id);
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return wrapped.getColor(id);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        return wrapped.getColorStateList(id);
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        return wrapped.getBoolean(id);
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        return wrapped.getInteger(id);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        return wrapped.getLayout(id);
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
        return wrapped.getAnimation(id);
    }

    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
        return wrapped.getXml(id);
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        // The caller owns the returned stream and closes it.
        return wrapped.openRawResource(id);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        return wrapped.openRawResource(id, value);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) throws NotFoundException {
        return wrapped.openRawResourceFd(id);
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // Writes the result into outValue; with resolveRefs true, references are followed to the
        // final value.
        wrapped.getValue(id, outValue, resolveRefs);
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs)
            throws NotFoundException {
        wrapped.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs)
            throws NotFoundException {
        wrapped.getValue(name, outValue, resolveRefs);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        return wrapped.obtainAttributes(set, attrs);
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // Updates the base state first and then the wrapped instance, so both carry the same
        // configuration and metrics.
        super.updateConfiguration(config, metrics);
        // Called by the super constructor before the wrapped instance is assigned
        if (wrapped != null) {
            wrapped.updateConfiguration(config, metrics);
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Read from the wrapped instance, so the values reflect changes made to it directly and
        // not only through this wrapper.
        return wrapped.getDisplayMetrics();
    }

    @Override
    public Configuration getConfiguration() {
        return wrapped.getConfiguration();
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // Returns 0 when no resource matches; defType and defPackage apply only when name does not
        // include them.
        return wrapped.getIdentifier(name, defType, defPackage);
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        return wrapped.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(int resid) throws NotFoundException {
        return wrapped.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(int resid) throws NotFoundException {
        return wrapped.getResourceTypeName(resid);
    }

    @Override
    public String getResourceEntryName(int resid) throws NotFoundException {
        return wrapped.getResourceEntryName(resid);
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        // Reads the extra tags from parser and stores them into outBundle.
        wrapped.parseBundleExtras(parser, outBundle);
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        wrapped.parseBundleExtra(tagName, attrs, outBundle);
    }

    @NonNull
    @RequiresApi
    @Override
    public Typeface getFont(int id) throws NotFoundException {
        return wrapped.getFont(id);
    }

    @RequiresApi
    @Override
    public int getColor(int id, @Nullable Theme theme) throws NotFoundException {
        // The theme resolves theme-dependent colors; null applies no theme.
        return wrapped.getColor(id, theme);
    }

    @Nullable
    @RequiresApi
    @Override
    public ColorStateList getColorStateList(int id, @Nullable Theme theme) throws NotFoundException {
        return wrapped.getColorStateList(id, theme);
    }
}
