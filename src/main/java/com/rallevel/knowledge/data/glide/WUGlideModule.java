/*
 * Subclasses Glide's AppGlideModule without overriding any of its methods.
 */
package com.rallevel.knowledge.data.glide;

public final class WUGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
