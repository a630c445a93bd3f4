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
import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.a_2;
import com.bumptech.glide.request.g;

/**
 * Generic face over the raw h: every named method casts the super result back to
 * GlideRequest<TranscodeType>. That cast is unchecked, so TranscodeType is tracked only by these
 * signatures and never verified at runtime.
 */
public class GlideRequest<TranscodeType> extends h implements Cloneable {

    /**
     * a() and c() both lead to cloneRequest.
     */
    @Override
    @CheckResult
    public h a() {
        return cloneRequest();
    }

    /**
     * a(float) forwards to thumbnail, which calls super.a(float). The 0 to 1 sizeMultiplier is the
     * separate b(float).
     */
    @Override
    @CheckResult
    @NonNull
    public h a(float sizeMultiplier) {
        return thumbnail(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@NonNull j transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@NonNull a_2 requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable g requestListener) {
        return listener(requestListener);
    }

    /**
     * The Object and String overloads both reach load. Java picks the overload by static type, so
     * a String held in an Object variable takes the Object path.
     */
    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable String model) {
        return load(model);
    }

    /**
     * These option-style overrides mirror GlideOptions, but the letter-to-method mapping is not
     * identical.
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

    @Override
    @CheckResult
    public a_2 c() {
        return cloneRequest();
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
        return cloneRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 d(int timeout) {
        return timeout(timeout);
    }

    /**
     * Here f() through j() lead to the center-crop, fit-center, center-inside, circle-crop and
     * optional-center-crop methods. This is shifted from GlideOptions, where f() is
     * applyDefaultTransform.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 f() {
        return applyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 g() {
        return applyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 h() {
        return applyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 i() {
        return applyCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 j() {
        return applyOptionalCenterCrop();
    }

    /**
     * The constructor is package-private, so instances are built inside this package, e.g. by
     * GlideRequests.as.
     */
    GlideRequest(@NonNull e glide, @NonNull i requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The float range is a lint annotation only and is not checked here.
        return (GlideRequest) super.b(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> withFlag(boolean flag) {
        return (GlideRequest) super.a(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return (GlideRequest) super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest) super.a(priority);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> drawable(@Nullable Drawable drawable) {
        return (GlideRequest) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> drawableRes(@DrawableRes int resourceId) {
        return (GlideRequest) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> alternateDrawableRes(@DrawableRes int resourceId) {
        return (GlideRequest) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> backupDrawableRes(@DrawableRes int resourceId) {
        return (GlideRequest) super.c(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> withAlternateFlag(boolean flag) {
        return (GlideRequest) super.b(flag);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> size(int width, int height) {
        return (GlideRequest) super.b(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> timeout(int timeout) {
        return (GlideRequest) super.d(timeout);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> signature(@NonNull com.bumptech.glide.load.c signature) {
        return (GlideRequest) super.a(signature);
    }

    @CheckResult
    @NonNull
    public <Y> GlideRequest<TranscodeType> option(@NonNull com.bumptech.glide.load.d<Y> javaBean, @NonNull Y javaBean1) {
        return (GlideRequest) super.a(javaBean, javaBean1);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> resourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequest) super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCenterCrop() {
        return (GlideRequest) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyFitCenter() {
        return (GlideRequest) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCenterInside() {
        return (GlideRequest) super.h();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyCircleCrop() {
        return (GlideRequest) super.i();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> applyOptionalCenterCrop() {
        return (GlideRequest) super.j();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transform(@NonNull com.bumptech.glide.load.h<Bitmap> transformation) {
        return (GlideRequest) super.a(transformation);
    }

    /**
     * Options are applied through super.a here, not super.b as in GlideOptions.apply.
     */
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull a_2<?> requestOptions) {
        return (GlideRequest) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull j<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest) super.a(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable g<TranscodeType> requestListener) {
        return (GlideRequest) super.a(requestListener);
    }

    /**
     * The thumbnail multiplier is kept apart from sizeMultiplier above; the two reach different
     * super methods.
     */
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return (GlideRequest) super.a(model);
    }

    @CheckResult
    public GlideRequest<TranscodeType> cloneRequest() {
        return (GlideRequest<TranscodeType>) super.a();
    }
}
