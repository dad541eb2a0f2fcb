/*
 * Feeds a RecyclerView grid of product variants, inflating grid_item for each cell, showing the
 * variant name and loading the variant image with Picasso. Which cell gets the selected border
 * depends on the static ProductVariantFragment.selectedItemPosition, read on every bind, so
 * changing it has no visible effect until the cells are rebound. Clicks reach the host through the
 * ItemClickListener that setClickListener stores, together with the adapter position of the tapped
 * cell.
 */
package com.fenvilix.validation.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.validation.R;
import com.fenvilix.validation.feature.Registration.ProductVariantFragment;
import com.fenvilix.validation.webservices.dto.Variant;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductVariantGridAdapter extends RecyclerView.Adapter<ProductVariantGridAdapter.ViewHolder> {

    /**
     * Both the context and the list are the caller's own objects; the list is not copied, so any
     * change to it needs a matching notify call before the grid updates.
     */
    public final Context mContext;
    public final List<Variant> productVariantsList;
    public ItemClickListener mClickListener;

    // data is passed into the constructor
    public ProductVariantGridAdapter(Context context, List<Variant> data) {
        this.mContext = context;
        this.productVariantsList = data;
    }

    @NonNull
    @Override
    public ProductVariantGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.grid_item, parent, false);
        return new ProductVariantGridAdapter.ViewHolder(view);
    }

    // binds the data to the TextView and ImageView in each cell
    @Override
    public void onBindViewHolder(@NonNull ProductVariantGridAdapter.ViewHolder holder, int position) {
        holder.itemName.setText(productVariantsList.get(position).getName());

        // The placeholder stays up while loading and the broken-image drawable replaces it on
        // failure; the spinner is hidden in both callbacks, so it disappears whatever the outcome.
        Picasso.get().load(productVariantsList.get(position).getImage())
                .placeholder(R.drawable.place_holder_image)
                .error(R.drawable.ic_brokenimage)
                .into(holder.itemImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // This field is null when the inflated layout has no progress_bar view.
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                });
        // ContextCompat.getDrawable resolves the drawable through mContext; since both branches
        // assign a background, a recycled cell cannot keep a stale highlight.
        if (position == ProductVariantFragment.selectedItemPosition) {
            holder.itemParent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grid_item_selected_border));
        } else {
            holder.itemParent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.grid_item_un_selected_border));
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return productVariantsList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemName;
        public ImageView itemImage;
        public ConstraintLayout itemParent;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.grid_text);
            itemImage = itemView.findViewById(R.id.grid_image);
            itemParent = itemView.findViewById(R.id.grid_item);
            progressBar = itemView.findViewById(R.id.progress_bar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // During removal or a pending data change, getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1), and the listener gets that value unchanged.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the host to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric variant id.
     * RecyclerView uses this id only when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return Long.parseLong(productVariantsList.get(position).getVariantID());
    }
}
