package ru.pelraro.util;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request builder whose named methods return GlideRequest so chained calls keep the subtype.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; instances come from GlideRequests.createRequest.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each letter override forwards to a named method that calls super; keep each pair in step to
     * avoid recursion.
     */
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@Nullable RequestBuilder thumbnail) {
        return thumbnail(thumbnail);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@Nullable File model) {
        return loadFile(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@NonNull RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * Object, String, File and Integer overloads of a must stay distinct so each model type
     * reaches its matching super overload.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@Nullable Object model) {
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@Nullable String model) {
        return loadString(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> a(@Nullable RequestListener<TranscodeType> requestListener) {
        return addListener(requestListener);
    }

    @CheckResult
    @Override
    public RequestBuilder<TranscodeType> b() {
        return cloneRequest();
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> b(@Nullable RequestListener<TranscodeType> requestListener) {
        return setListener(requestListener);
    }

    /**
     * clone and b both return cloneRequest, yielding a separate builder.
     */
    @CheckResult
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyOptions(@NonNull RequestOptions others) {
        // The raw casts assume super returns this builder or a clone of it.
        return (GlideRequest)  super.a(others);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.a(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> setListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.b(requestListener);
    }

    @NonNull
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnail) {
        return (GlideRequest) super.a(thumbnail);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadObject(@Nullable Object model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadString(@Nullable String model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest) super.a(resourceId);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest) super.b();
    }
}
