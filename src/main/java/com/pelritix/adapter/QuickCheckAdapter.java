package com.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelritix.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter of the quick check rows (sdk_automated_review_list_item). It keeps the
 * caller's list, so notifyDataSetChanged shows the caller's later changes.
 */
public class QuickCheckAdapter extends RecyclerView.Adapter<QuickCheckAdapter.ViewHolder> {

    public final ArrayList<QuickCheckModel> mModels;
    public final Context mContext;

    public QuickCheckAdapter(ArrayList<QuickCheckModel> models, Context context) {
        this.mModels = models;
        this.mContext = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView statusIcon;
        public final ImageView progress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sdk_automated_test_name);
            statusIcon = itemView.findViewById(R.id.sdk_automated_test_status_icon);
            progress = itemView.findViewById(R.id.sdk_automated_progress);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk_automated_review_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuickCheckModel model = mModels.get(position);
        holder.name.setText(model.getName());
        AutomatedReviewAdapter.showStatus(mContext, model.getTestStatus(), holder.statusIcon, holder.progress);
    }

    @Override
    public int getItemCount() {
        return mModels == null ? 0 : mModels.size();
    }
}
