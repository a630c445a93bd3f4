package com.rallevel.knowledge.data.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * Request manager that hands out {@link GlideRequest}s and applies {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle requestTracker,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    /**
     * The request is built directly from this manager, the requested class and the inherited
     * fields glide and context, so as() always yields a GlideRequest.
     */
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceType) {
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    /**
     * These casts throw ClassCastException if the super builder returns anything other than a
     * GlideRequest.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    /**
     * Both load overloads are typed as Drawable requests.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object o) {
        return (GlideRequest) super.load(o);
    }


    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }


    /**
     * Options reaching super.setRequestOptions are always GlideOptions. Any other options object is first copied
     * into a new GlideOptions via apply, so later casts to GlideOptions on these options hold.
     */
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

}
