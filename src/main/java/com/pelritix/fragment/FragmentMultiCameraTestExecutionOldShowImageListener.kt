/*
 * Glide image-load listener that reveals an image view and hides its progress bar once the
 * drawable is ready. Failed loads leave both views unchanged, so the spinner stays visible. Both
 * views are read through `Ref.ObjectRef` holders when the callback fires, so whatever view each
 * holder contains at that moment is the one changed.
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

internal class FragmentMultiCameraTestExecutionOldShowImageListener(private val imageView: Ref.ObjectRef<ImageView>, private val progressBar: Ref.ObjectRef<ProgressBar>) :
    RequestListener<Drawable?> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide go on with its own failure handling, such as showing an error
        // placeholder.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        imageView.element.visibility = View.VISIBLE
        progressBar.element.visibility = View.GONE
        // Returning false lets Glide still place the drawable into the target itself.
        return false
    }

}
