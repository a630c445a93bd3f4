/*
 * Bridges Glide to the app's own module: option setup, component registration and the
 * manifest-parsing flag are all forwarded to one WUGlideModule held in a field, and no module
 * classes are excluded. The request-manager factory makes Glide build GlideRequests instead of a
 * plain RequestManager for every lifecycle it tracks.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.AppGlideModule;
import com.rallevel.knowledge.data.glide.GlideRequests;
import com.rallevel.knowledge.data.glide.WUGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The piece of Glide's generated API that Glide looks up by name: it hands out the app's GlideRequests,
 * which GlideApp.with casts to, and applies WUGlideModule.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * A single instance serves all three forwarding methods below.
     */
    private final AppGlideModule appGlideModule = new WUGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty set: no module class is left out.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; every manager it builds is a GlideRequests made from the
        // four arguments Glide passes in.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
