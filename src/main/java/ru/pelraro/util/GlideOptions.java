/*
 * Extends Glide's RequestOptions so that option chains keep the GlideOptions type. Each base
 * method returning the base type is overridden to forward to a final named method. That named
 * method calls the super version and casts the result back to GlideOptions. The casts hold as long
 * as the base returns this object or a copy of it. GlideRequests wraps any plain RequestOptions in
 * a fresh GlideOptions, so the defaults it stores arrive as this type.
 */
package ru.pelraro.util;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {


    @CheckResult
    @NonNull
    @Override
    public RequestOptions placeholder(@DrawableRes int resourceId) {
        // placeholder and placeholderResId form a pair: the override forwards here, and
        // placeholderResId calls super.placeholder, never this.placeholder.
        return placeholderResId(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> RequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        return setOption(option,y);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        return applyOptions(o);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions decode(@NonNull Class<?> resourceClass) {
        return decodeType(resourceClass);
    }

    /**
     * Delegates to copyOptions, so cloning yields an independent GlideOptions.
     */
    @CheckResult
    @Override
    public GlideOptions clone() {
        return copyOptions();
    }

    @NonNull
    @Override
    public RequestOptions autoClone() {
        // autoClone and lock forward to optionalAutoClone and decodeOnly, which reach
        // super.autoClone and super.lock; the differing names keep each override apart from its
        // target.
        return optionalAutoClone();
    }

    @NonNull
    @Override
    public RequestOptions lock() {
        return decodeOnly();
    }

    /**
     * The named methods call super's method; calling the overriding method on this instead would
     * recurse without end.
     */
    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @CheckResult
    @NonNull
    public final GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions placeholderResId(@DrawableRes int placeholderResId) {
        return (GlideOptions) super.placeholder(placeholderResId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    public final GlideOptions copyOptions() {
        // Uses super.clone rather than this.clone, since clone is overridden to call copyOptions
        // and the self-call would never end.
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions setOption(@NonNull Option<T> option, @NonNull T value) {
        // Generic over T, so the option's type and the value's type must agree at compile time;
        // super.set bypasses the overridden set that forwards here.
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decodeType(@NonNull Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontAnimate() {
        // dontAnimate, dontTransform and the crop and transform setters have no forwarding pair;
        // they only narrow the return type to GlideOptions.
        return (GlideOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        // Reached both from the apply override and from GlideRequests.setRequestOptions, where a
        // fresh GlideOptions absorbs a plain RequestOptions.
        return (GlideOptions) super.apply(options);
    }

    @NonNull
    public final GlideOptions optionalAutoClone() {
        return (GlideOptions) super.autoClone();
    }

    @NonNull
    public final GlideOptions decodeOnly() {
        return (GlideOptions) super.lock();
    }

}
