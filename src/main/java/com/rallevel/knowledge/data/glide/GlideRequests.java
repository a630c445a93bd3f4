package com.rallevel.knowledge.data.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.m;

import java.io.File;

/**
 * Request manager that hands out {@link GlideRequest}s and applies {@link GlideOptions}.
 */
public class GlideRequests extends i {

    @Override
    @CheckResult
    @NonNull
    public h a(@NonNull Class resourceType) {
        return as(resourceType);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable Object o) {
        return load(o);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable String string) {
        return load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public h f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public h g() {
        return asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public h h() {
        return asFile();
    }

    public GlideRequests(@NonNull e glide, @NonNull com.bumptech.glide.manager.h requestTracker,
                         @NonNull m treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    /**
     * The request is built directly from this manager, the requested class and the inherited
     * fields a and b, so as() always yields a GlideRequest.
     */
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceType) {
        return new GlideRequest<>(a, this, resourceType, b);
    }

    /**
     * These casts throw ClassCastException if the super builder returns anything other than a
     * GlideRequest.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.g();
    }

    /**
     * Both load overloads are typed as Drawable requests.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object o) {
        return (GlideRequest) super.a(o);
    }


    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.h();
    }


    /**
     * Options reaching super.a are always GlideOptions. Any other options object is first copied
     * into a new GlideOptions via apply, so later casts to GlideOptions on these options hold.
     */
    @Override
    protected void a(@NonNull com.bumptech.glide.request.h requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideOptions().apply(requestOptions));
        }
    }

}
