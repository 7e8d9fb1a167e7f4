/*
 * Glide target that sets a loaded drawable on the wrapped ImageView and then hides the avatar
 * view's initials text. On a failed load it lets the base target apply the error drawable, then
 * calls onFailure.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melvinia.beacon.internal.extensions.hide

/**
 * Hides the initials view once the avatar image is loaded and reports load failures.
 */
internal class AvatarImageTarget(
    private val avatarView: BeaconAvatarView,
    private val onFailure: () -> Unit,
    view: ImageView
) : DrawableImageViewTarget(view) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        showResource(resource, transition)
    }

    /**
     * Also callable outside Glide's callback, with the same effect; the drawable is set before the
     * initials are hidden.
     */
    fun showResource(resource: Drawable, transition: Transition<in Drawable>?) {
        super.onResourceReady(resource, transition)
        avatarView.initialsTextView.hide()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        onFailure()
    }
}
