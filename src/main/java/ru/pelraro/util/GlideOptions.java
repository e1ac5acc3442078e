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
import com.bumptech.glide.request.RequestOptions;

/**
 * Maps the base class's letter-named methods onto named ones returning GlideOptions, so chained
 * calls keep the subtype.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {


    /**
     * Each override here just forwards to the named method below, which calls super; editing only
     * one side of a pair breaks that forwarding.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@FloatRange float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@DrawableRes int resourceId) {
        return placeholderResId(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(int width, int height) {
        return override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@NonNull Priority priority) {
        return priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> RequestOptions a(@NonNull Option<Y> option, @NonNull Y y) {
        return setOption(option,y);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@NonNull Transformation transformation) {
        return transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@NonNull DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@NonNull RequestOptions o) {
        return applyOptions(o);
    }

    /**
     * Both b() and clone() return copyOptions(), so cloning yields an independent GlideOptions.
     */
    @CheckResult
    @Override
    public RequestOptions b() {
        return copyOptions();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions b(@NonNull Key key) {
        return signature(key);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions b(@NonNull DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions b(@NonNull Class<?> resourceClass) {
        return decodeType(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions b(boolean isolateAnimationPool) {
        return useAnimationPool(isolateAnimationPool);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions c(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Declares CloneNotSupportedException yet delegates to copyOptions instead of Object.clone.
     */
    @CheckResult
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions d(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions e() {
        return dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions f() {
        return dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions g() {
        return centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions h() {
        return fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions i() {
        return circleCrop();
    }

    @NonNull
    @Override
    public RequestOptions j() {
        return optionalAutoClone();
    }

    @NonNull
    @Override
    public RequestOptions k() {
        return decodeOnly();
    }

    /**
     * The named methods call super's letter method; calling the overridden this.a instead would
     * recurse without end.
     */
    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange float sizeMultiplier) {
        // The cast relies on the base method returning this same instance or its clone, which
        // remains a GlideOptions.
        return (GlideOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.b(useAnimationPool);
    }

    @CheckResult
    @NonNull
    public final GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.c(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions placeholderResId(@DrawableRes int placeholderResId) {
        return (GlideOptions) super.a(placeholderResId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.d(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.b(signature);
    }

    @CheckResult
    public final GlideOptions copyOptions() {
        return (GlideOptions) super.b();
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions setOption(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions decodeType(@NonNull Class<?> clazz) {
        return (GlideOptions) super.b(clazz);
    }

    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideOptions dontTransform() {
        return (GlideOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.g();
    }

    @CheckResult
    @NonNull
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.h();
    }

    @CheckResult
    @NonNull
    public final GlideOptions circleCrop() {
        return (GlideOptions) super.i();
    }

    /**
     * Narrower than the override's raw Transformation; the raw argument is passed through
     * unchecked.
     */
    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyOptions(@NonNull RequestOptions options) {
        return (GlideOptions) super.a(options);
    }

    /**
     * Returns the receiver configured for automatic cloning rather than a new copy.
     */
    @NonNull
    public final GlideOptions optionalAutoClone() {
        return (GlideOptions) super.j();
    }

    @NonNull
    public final GlideOptions decodeOnly() {
        return (GlideOptions) super.k();
    }

}
