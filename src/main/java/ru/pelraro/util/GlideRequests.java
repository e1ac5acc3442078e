/*
 * Extends Glide's RequestManager so that every request it builds is a GlideRequest. Default
 * options passed to setRequestOptions are stored as GlideOptions. The as(Class) override routes
 * through createRequest, and the load and as helpers cast what super returns to GlideRequest on
 * that basis.
 */
package ru.pelraro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {


    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Takes the same four collaborators as RequestManager and adds no state of its own.
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Overrides forward to named methods that call super; calling this.applyDefaultRequestOptions
     * from applyOptions would recurse.
     */
    @NonNull
    @Override
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }


    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> load(@Nullable String model) {
        return loadString(model);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder<Drawable> load(@Nullable Object model) {
        return loadObject(model);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // resourceClass becomes the builder's transcode class, so as(Bitmap.class) yields a
        // GlideRequest typed for Bitmap.
        return createRequest(resourceClass);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> createRequest(@NonNull Class<ResourceType> resourceType) {
        // glide and context are the inherited fields passed through to GlideRequest's constructor.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @NonNull
    public GlideRequests applyOptions(@NonNull RequestOptions options) {
        // The cast back to GlideRequests holds when super returns this manager.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // Safe only because super builds the request through as(Class), which is overridden to
        // createRequest.
        return (GlideRequest) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        // The String, Integer and Object loads each reach the super overload picked at compile
        // time by the parameter's static type, so a null String still goes to the String overload.
        return (GlideRequest) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadObject(@Nullable Object object) {
        return (GlideRequest) super.load(object);
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Example: given a plain RequestOptions with centerCrop set, a new GlideOptions absorbs it
        // through applyOptions and that copy is stored; a GlideOptions instance is stored
        // unchanged.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(requestOptions));
        }
    }

}
