/*
 * Listener passed to a Glide request that, once the image resource arrives, shows the image view
 * and hides the progress bar. A failed load changes neither view and defers entirely to Glide. The
 * views come from `Ref.ObjectRef` holders, dereferenced only inside the callback.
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

internal class FragmentMultiCameraTestExecutionWarehouseShowImageListener(
    private val imageView: Ref.ObjectRef<ImageView>,
    private val progressBar: Ref.ObjectRef<ProgressBar>
) : RequestListener<Drawable?> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
        // False hands the failure back to Glide's default handling.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        imageView.element.visibility = View.VISIBLE
        progressBar.element.visibility = View.GONE
        // False still lets Glide apply the resource to the target.
        return false
    }

}
