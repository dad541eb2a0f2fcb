/*
 * Glide listener that swaps a loading spinner for the loaded image: on success the image view
 * becomes visible and the progress bar is removed from layout. Failures are left to Glide's
 * default handling. The views are read from `Ref.ObjectRef` holders at callback time rather than
 * fixed at construction.
 */
package com.pelritix.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.jvm.internal.Ref

internal class FragmentMultiCameraTestExecutionShowImageListener(private val imageView: Ref.ObjectRef<ImageView>, private val progressBar: Ref.ObjectRef<ProgressBar>) :
    RequestListener<Drawable?> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
        // False lets Glide continue its normal error path; the views keep their current
        // visibility.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        imageView.element.visibility = View.VISIBLE
        progressBar.element.visibility = View.GONE
        // False means the drawable is not consumed here, so Glide still sets it on the target.
        return false
    }

}
