package com.rallevel.knowledge.data.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;
import com.bumptech.glide.request.h;

/**
 * Each inherited short-named builder is overridden to forward to a named method. That method calls
 * the same super method and casts the result to GlideOptions, so chained calls keep this type.
 * Each cast throws ClassCastException if super returns another type.
 */
public final class GlideOptions extends h implements Cloneable {

    /**
     * Overloads of a and b are picked by static argument type; a(int) and b(int) lead to different
     * named methods despite the same parameter.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 a(@DrawableRes int resourceId) {
        return drawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@Nullable Drawable drawable) {
        return drawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.c signature) {
        return signature(signature);
    }

    /**
     * The raw signature loses the pairing between key and value; the generic option method below
     * restores it only at compile time.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.d option, @NonNull Object value) {
        return option(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.h transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(boolean flag) {
        return withFlag(flag);
    }

    /**
     * The 0 to 1 range is a lint annotation only; nothing here checks the value at runtime.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 b(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 b(@DrawableRes int resourceId) {
        return alternateDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 b(int width, int height) {
        return size(width, height);
    }

    /**
     * In this class apply goes through super.b, while GlideRequest.apply goes through super.a.
     * Each follows its own superclass, so overrides must not be copied between the two.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 b(@NonNull a_2 requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 b(boolean flag) {
        return withAlternateFlag(flag);
    }

    /**
     * c() and clone() both end in cloneOptions, which declares no checked exception, so the
     * CloneNotSupportedException on clone() is not thrown by this path.
     */
    @Override
    @CheckResult
    public a_2 c() {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 c(@DrawableRes int resourceId) {
        return backupDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 d(int timeout) {
        return timeout(timeout);
    }

    /**
     * Here f() maps to applyDefaultTransform. In GlideRequest, f() maps to applyCenterCrop, so
     * letters do not mean the same thing across the classes.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 f() {
        return applyDefaultTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 g() {
        return applyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 h() {
        return applyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 i() {
        return applyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 j() {
        return applyCircleCrop();
    }

    @Override
    @NonNull
    public a_2 k() {
        return applyOptionalCenterCrop();
    }

    @Override
    @NonNull
    public a_2 l() {
        return applyOptionalFitCenter();
    }

    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (GlideOptions) super.b(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideOptions withFlag(boolean flag) {
        return (GlideOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return (GlideOptions) super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public GlideOptions drawable(@Nullable Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public GlideOptions drawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions alternateDrawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions backupDrawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions withAlternateFlag(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    @CheckResult
    @NonNull
    public GlideOptions size(int width, int height) {
        return (GlideOptions) super.b(width, height);
    }

    @CheckResult
    @NonNull
    public GlideOptions timeout(int timeout) {
        return (GlideOptions) super.d(timeout);
    }

    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull com.bumptech.glide.load.c signature) {
        return (GlideOptions) super.a(signature);
    }

    @CheckResult
    public GlideOptions cloneOptions() {
        return (GlideOptions) super.c();
    }

    /**
     * javaBean is the option key and javaBean1 its value. Both share Y, so a mismatched value
     * fails to compile through this method.
     */
    @CheckResult
    @NonNull
    public <Y> GlideOptions option(@NonNull com.bumptech.glide.load.d<Y> javaBean, @NonNull Y javaBean1) {
        return (GlideOptions) super.a(javaBean, javaBean1);
    }

    @CheckResult
    @NonNull
    public GlideOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public GlideOptions applyDefaultTransform() {
        return (GlideOptions) super.f();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCenterCrop() {
        return (GlideOptions) super.g();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyFitCenter() {
        return (GlideOptions) super.h();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCenterInside() {
        return (GlideOptions) super.i();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCircleCrop() {
        return (GlideOptions) super.j();
    }

    @CheckResult
    @NonNull
    public GlideOptions transform(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull a_2<?> requestOptions) {
        return (GlideOptions) super.b(requestOptions);
    }

    @NonNull
    public GlideOptions applyOptionalCenterCrop() {
        return (GlideOptions) super.k();
    }

    @NonNull
    public GlideOptions applyOptionalFitCenter() {
        return (GlideOptions) super.l();
    }
}
