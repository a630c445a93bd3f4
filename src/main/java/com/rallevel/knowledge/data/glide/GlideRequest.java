/*
 * Request builder for one Glide image load, typed by what the load produces. Inherited option
 * setters such as placeholder, fallback, error, override, skipMemoryCache, decode, set and the
 * crop methods each call a renamed twin. That twin calls the super setter and casts back, so
 * chains like load(url).centerCrop().placeholder(id) keep returning GlideRequest. GlideRequests.as
 * builds new instances, and its asBitmap, asDrawable, asFile and load methods cast what
 * RequestManager returns. load, transition, listener and thumbnail supply the model and callbacks
 * for the load.
 */
package com.rallevel.knowledge.data.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Generic face over the raw RequestBuilder: every named method casts the super result back to
 * GlideRequest<TranscodeType>. That cast is unchecked, so TranscodeType is tracked only by these
 * signatures and never verified at runtime.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * clone() leads to cloneRequest.
     */
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return drawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return drawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        // The raw Option and Object parameters match the inherited set; option, reached from here,
        // ties value to the key's type parameter for direct callers.
        return option(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> decode(@NonNull Class resourceClass) {
        // decode forwards to resourceClass, which narrows the raw Class to Class<?>.
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        // The animation-pool flag reaches super only through withFlag.
        return withFlag(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        // fallback sets the drawable shown for a null model, while error sets the one shown when
        // the load fails.
        return alternateDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Both override overloads funnel into the size overload with the same number of arguments.
        return size(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        // The memory-cache flag reaches super only through withAlternateFlag.
        return withAlternateFlag(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return backupDrawableRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> override(int size) {
        return size(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> centerCrop() {
        // Each crop or fit setter maps to an apply-prefixed twin that calls the super method of
        // the same base name.
        return applyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> fitCenter() {
        return applyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> centerInside() {
        return applyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> circleCrop() {
        return applyCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return applyOptionalCenterCrop();
    }

    /**
     * Package-private, so code outside this package gets instances through GlideRequests; all four
     * arguments go straight to RequestBuilder.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The 0.0 to 1.0 range is a lint annotation only; the value goes to super unchanged.
        return (GlideRequest) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> withFlag(boolean flag) {
        return (GlideRequest) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> drawable(@Nullable Drawable drawable) {
        // A null drawable is passed on to super.placeholder as is.
        return (GlideRequest) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> drawableRes(@DrawableRes int resourceId) {
        return (GlideRequest) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> alternateDrawableRes(@DrawableRes int resourceId) {
        // alternateDrawableRes sets the fallback drawable and backupDrawableRes the error
        // drawable; the names alone do not say which is which.
        return (GlideRequest) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> backupDrawableRes(@DrawableRes int resourceId) {
        return (GlideRequest) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> withAlternateFlag(boolean flag) {
        return (GlideRequest) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> size(int width, int height) {
        // Width and height go to super.override unchanged, e.g. size(200, 100) asks for a 200 by
        // 100 pixel target.
        return (GlideRequest) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> size(int size) {
        return (GlideRequest) super.override(size);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequest) super.signature(signature);
    }

    @CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> option(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Y ties value to the key at compile time; at runtime super.set receives both unchanged.
        return (GlideRequest) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> resourceClass(@NonNull Class<?> resourceClass) {
        // Class<?> accepts any class; the raw decode override above forwards here.
        return (GlideRequest) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCenterCrop() {
        return (GlideRequest) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyFitCenter() {
        return (GlideRequest) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCenterInside() {
        return (GlideRequest) super.centerInside();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCircleCrop() {
        return (GlideRequest) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyOptionalCenterCrop() {
        return (GlideRequest) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Applies a Bitmap transformation; it has no renamed twin and is called directly.
        return (GlideRequest) super.transform(transformation);
    }

    /**
     * Options are applied through RequestBuilder.apply here, not BaseRequestOptions.apply as in GlideOptions.apply.
     */
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest) super.apply(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Accepts transition options for TranscodeType or any supertype, e.g. Drawable options on
        // a GlideRequest<BitmapDrawable>.
        return (GlideRequest) super.transition(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // A null listener is passed on to super unchanged.
        return (GlideRequest) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Also loads the same model at a fraction of the target size, e.g. 0.1f for one tenth.
        return (GlideRequest) super.thumbnail(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // The String overload below exists so a string literal resolves there rather than here;
        // both cast the super result.
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return (GlideRequest) super.load(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        // super.clone copies the builder, so the copy can be changed without altering this
        // request.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
