/*
 * Feeds a RecyclerView with recommendation rows, each showing a header and an icon for the
 * recommendation's result. onCreateViewHolder inflates a row and records the parent's context,
 * which onBindViewHolder then uses to read each item. A tap goes through the holder's listener,
 * which finds the adapter that bound the row and passes the item at that position to that
 * adapter's own callback. The list given to the constructor is kept by reference, so later changes
 * to it need the usual RecyclerView notify calls before they show.
 */
package jaltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.ui.fragments.RecommendationClickCallback;

import java.util.ArrayList;

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.RecommendationViewHolder> {

    //local class to support View Holder usage.
    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;
        public final ImageView statusImage;

        public RecommendationViewHolder(View v) {
            super(v);
            // The listener looks up the position and adapter at click time instead of capturing
            // them, because a recycled holder is rebound to other items. A position of
            // NO_POSITION, for example while the row is being removed, or an adapter of another
            // type makes the tap do nothing.
            v.setOnClickListener(it -> {
                int position = getBindingAdapterPosition();
                RecyclerView.Adapter<?> adapter = getBindingAdapter();
                if (position == RecyclerView.NO_POSITION || !(adapter instanceof RecommendationsAdapter)) {
                    return;
                }
                RecommendationsAdapter owner = (RecommendationsAdapter) adapter;
                RecommendationInterface ri = owner.items.get(position);
                owner.callback.onRecommendationClick(ri);

            });
            headerText = v.findViewById(R.id.recommendations_text_view);
            statusImage = v.findViewById(R.id.recommendation_status_image);
            ImageView editIcon = v.findViewById(R.id.edit_icon);
            // The cast requires the layout's edit_icon view to be an AppCompatImageView or absent;
            // any other view type makes construction throw ClassCastException.
            AppCompatImageView appCompatImageView = (AppCompatImageView) editIcon;
            FirebaseColor.detectIcon(appCompatImageView);
        }

        public TextView getHeaderText() {
            return headerText;
        }

        public ImageView getStatusImage() {
            return statusImage;
        }
    }

    /**
     * These fields are static and hold the list and callback of the most recently constructed
     * adapter; each adapter and its holders use their own list and callback below.
     */
    public static ArrayList<RecommendationInterface> recommendations;
    private final ArrayList<RecommendationInterface> items;
    private final RecommendationClickCallback callback;
    /**
     * Set in onCreateViewHolder from the parent view; binding depends on it, which works because
     * RecyclerView creates a holder before it binds one.
     */
    public Context context;
    public static RecommendationClickCallback clickCallback;

    public RecommendationsAdapter(ArrayList<RecommendationInterface> r, RecommendationClickCallback rcc) {
        recommendations = r;
        clickCallback = rcc;
        items = r;
        callback = rcc;
    }

    public static ArrayList getRecommendations() {
        return recommendations;
    }

    public static RecommendationClickCallback getClickCallback() {
        return clickCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    //Bind data to view holder
    @Override
    public void onBindViewHolder(RecommendationViewHolder holder, final int position) {
        holder.getHeaderText().setText(items.get(position).getHeader(context));

        // Only PASSED and FAILED get their own icons; INFORMATION, INDETERMINATE and any other
        // result share the indeterminate icon.
        switch (items.get(position).getResult(context)) {
            case PASSED:
                holder.getStatusImage().setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_tick_green_fill, null));
                break;
            case FAILED:
                holder.getStatusImage().setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_x_red_fill, null));
                break;
            case INFORMATION:
            case INDETERMINATE:
            default:
                holder.getStatusImage().setImageDrawable((VectorDrawableCompat.create(context.getResources(), R.drawable.ic_indeterminate_fill, null)));
                break;
        }
    }


    //Inflate layout for view holder
    @NonNull
    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendations_row_item, parent, false);
        context = parent.getContext();
        return new RecommendationViewHolder(v);
    }
}
