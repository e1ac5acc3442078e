/*
 * Subclasses Glide's RequestBuilder so that load, listener, apply and clone keep returning
 * GlideRequest, letting chains use its extra named methods. Each overridden base method forwards
 * to a named method that calls the super overload and casts the result. The package-private
 * constructor is called by GlideRequests.createRequest, which is how the as(Class) override there
 * produces instances.
 */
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Passes Glide, the creating RequestManager, the target class and the Context to the base;
        // this class adds no fields of its own.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override forwards to a named method that calls super; keep each pair in step to
     * avoid recursion.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable File model) {
        return loadFile(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * Object, String, File and Integer overloads of load must stay distinct so each model type
     * reaches its matching super overload.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable Object model) {
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> load(@Nullable String model) {
        return loadString(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // listener goes to setListener, which calls super.listener and so replaces any listeners
        // set before; addListener instead appends through super.addListener.
        return setListener(requestListener);
    }

    /**
     * clone returns cloneRequest, yielding a separate builder.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return cloneRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> others) {
        // The cast to raw GlideRequest holds as long as super.apply returns this builder or a copy
        // of it.
        return (GlideRequest)  super.apply(others);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> setListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.listener(requestListener);
    }

    @NonNull
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnail) {
        // Has no forwarding pair, so it only narrows the return type; a null thumbnail is passed
        // on to super.thumbnail unchanged.
        return (GlideRequest) super.thumbnail(thumbnail);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadObject(@Nullable Object model) {
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadString(@Nullable String model) {
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadFile(@Nullable File model) {
        // Calls the File overload of super.load because model is typed File, so the load(File)
        // override that calls this stays on that overload.
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        // Calls super.clone, not this.clone, since clone forwards to this method and would loop.
        return (GlideRequest) super.clone();
    }
}
