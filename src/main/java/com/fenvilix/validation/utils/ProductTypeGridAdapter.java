/*
 * Feeds a RecyclerView grid of product types, inflating grid_item for each cell, putting the
 * product name in its text and loading the product image with Picasso. The highlight goes to the
 * position equal to the static ProductTypeFragment.selectedItemPosition, which is read at bind
 * time, so a new selection appears only after the affected cells are rebound. Each ViewHolder
 * forwards taps to the ItemClickListener set through setClickListener, passing the adapter
 * position.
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
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.validation.R;
import com.fenvilix.validation.feature.Registration.ProductTypeFragment;
import com.fenvilix.validation.webservices.dto.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductTypeGridAdapter extends RecyclerView.Adapter<ProductTypeGridAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so edits made to it elsewhere need a
     * notify call before the grid shows them.
     */
    public final List<Product> productsList;
    public ItemClickListener mClickListener;
    public Context mContext;

    // data is passed into the constructor
    public ProductTypeGridAdapter(Context context, List<Product> data) {
        this.mContext = context;
        this.productsList = data;
    }

    @NonNull
    @Override
    public ProductTypeGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.grid_item, parent, false);
        return new ProductTypeGridAdapter.ViewHolder(view);
    }

    // binds the data to the TextView and ImageView in each cell
    @Override
    public void onBindViewHolder(@NonNull ProductTypeGridAdapter.ViewHolder holder, int position) {
        holder.itemName.setText(productsList.get(position).getName());

        // Picasso shows the placeholder until the load finishes and the broken-image drawable if
        // it fails; the spinner is hidden in both callbacks, so it clears on either outcome.
        Picasso.get().load(productsList.get(position).getImage())
                .placeholder(R.drawable.place_holder_image)
                .error(R.drawable.ic_brokenimage)
                .into(holder.itemImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // findViewById returns null when the layout has no progress_bar, hence the
                        // check.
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
        // Setting a background in both branches stops a recycled cell from carrying over the
        // previous item's selected border.
        if (position == ProductTypeFragment.selectedItemPosition) {
            holder.itemParent.setBackground(mContext.getResources().getDrawable(R.drawable.grid_item_selected_border));
        } else {
            holder.itemParent.setBackground(mContext.getResources().getDrawable(R.drawable.grid_item_un_selected_border));
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return productsList.size();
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
            // The position can be RecyclerView.NO_POSITION (-1) during removal or a pending data
            // change; it is handed to the listener unchanged.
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
     * Converts the product id string with Long.parseLong, so a null or non-numeric id throws
     * NumberFormatException. RecyclerView calls this only when stable ids are turned on.
     */
    @Override
    public long getItemId(int position) {
        return Long.parseLong(productsList.get(position).getProductID());
    }
}
