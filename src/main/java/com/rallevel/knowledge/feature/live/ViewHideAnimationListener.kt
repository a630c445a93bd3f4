/*
 * Animation listener that sets the given view to GONE when the animation ends, so it stops taking
 * layout space; start and repeat do nothing.
 */
package com.rallevel.knowledge.feature.live

import android.view.View
import android.view.animation.Animation

class ViewHideAnimationListener(private val view: View) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
