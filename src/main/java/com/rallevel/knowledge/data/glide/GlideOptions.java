/*
 * Typed request-options builder for Glide image loads. Inherited setters such as placeholder,
 * override, centerCrop and skipMemoryCache each delegate to a renamed twin that calls the matching
 * super setter. As a result, a chain like new GlideOptions().centerCrop().override(100) stays a
 * GlideOptions. GlideRequests.setRequestOptions wraps any other options object in a new
 * GlideOptions, so stored options are of this type. Some setters have no renamed twin and call
 * super directly, such as sizeMultiplier, diskCacheStrategy, priority, signature, downsample,
 * transform and apply.
 */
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each inherited builder is overridden to forward to a named method. That method calls
 * the same super method and casts the result to GlideOptions, so chained calls keep this type.
 * Each cast throws ClassCastException if super returns another type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Overloads are picked by static argument type; placeholder(int) and fallback(int) lead to different
     * named methods despite the same parameter.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        return drawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return drawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions decode(@NonNull Class resourceClass) {
        // The raw Class parameter matches the inherited signature; resourceClass takes Class<?>
        // and calls super.decode.
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions useAnimationPool(boolean flag) {
        // The animation-pool flag reaches super only through withFlag.
        return withFlag(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fallback(@DrawableRes int resourceId) {
        // placeholder, fallback and error each go to a different twin (drawableRes,
        // alternateDrawableRes, backupDrawableRes), so each one sets its own drawable slot.
        return alternateDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int width, int height) {
        // Each override overload funnels into the size overload with the same number of arguments.
        return size(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions skipMemoryCache(boolean flag) {
        // The memory-cache flag reaches super only through withAlternateFlag.
        return withAlternateFlag(flag);
    }

    /**
     * clone() ends in cloneOptions, which declares no checked exception, so the
     * CloneNotSupportedException on clone() is not thrown by this path.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        return cloneOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@DrawableRes int resourceId) {
        return backupDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int size) {
        return size(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontTransform() {
        // Each transformation setter from here down maps to an apply-prefixed twin that calls the
        // super method of the same base name.
        return applyDefaultTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerCrop() {
        return applyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fitCenter() {
        return applyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerInside() {
        return applyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions circleCrop() {
        return applyCircleCrop();
    }

    @Override
    @NonNull
    public GlideOptions optionalCenterCrop() {
        return applyOptionalCenterCrop();
    }

    @Override
    @NonNull
    public GlideOptions optionalFitCenter() {
        return applyOptionalFitCenter();
    }

    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The 0.0 to 1.0 range is a lint annotation only; the value goes to super unchanged.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideOptions withFlag(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public GlideOptions drawable(@Nullable Drawable drawable) {
        // A null drawable is passed on to super.placeholder as is.
        return (GlideOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public GlideOptions drawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions alternateDrawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions backupDrawableRes(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideOptions withAlternateFlag(boolean flag) {
        // true tells Glide to bypass the memory cache for loads using these options.
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public GlideOptions size(int width, int height) {
        // Width and height go to super.override unchanged, e.g. size(200, 100) asks for a 200 by
        // 100 pixel target.
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideOptions size(int size) {
        // A single size is used by RequestOptions for both width and height.
        return (GlideOptions) super.override(size);
    }

    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    public GlideOptions cloneOptions() {
        // super.clone returns a copy of these options, and the cast restores the subclass type.
        return (GlideOptions) super.clone();
    }

    /**
     * option is the option key and value its value. Both share Y, so a mismatched value
     * fails to compile through this method.
     */
    @CheckResult
    @NonNull
    public <Y> GlideOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideOptions resourceClass(@NonNull Class<?> resourceClass) {
        // Class<?> accepts any class; the raw decode override above forwards here.
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public GlideOptions applyDefaultTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCenterCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyFitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCenterInside() {
        return (GlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public GlideOptions applyCircleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Applies a Bitmap transformation; it has no renamed twin and is called directly.
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Copies the values set on requestOptions into these options;
        // GlideRequests.setRequestOptions calls it on a new GlideOptions to convert other option
        // types.
        return (GlideOptions) super.apply(requestOptions);
    }

    @NonNull
    public GlideOptions applyOptionalCenterCrop() {
        // optionalCenterCrop and optionalFitCenter forward to these last two methods.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    public GlideOptions applyOptionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }
}
