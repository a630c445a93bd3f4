package com.rallevel.knowledge.data.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.e;

/**
 * Entry points that hand out the app's {@link GlideRequests}.
 */
public final class GlideApp {

    /**
     * Every overload casts the result of e to GlideRequests, and the cast throws
     * ClassCastException if any other type comes back.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) e.c(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) e.a(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) e.a(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) e.a(view);
    }

}
