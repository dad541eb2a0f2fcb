/*
 * Shows evaluation results as tappable rows with a title, a status icon and an optional edit
 * chevron. New results are applied through onNewResults, which diffs them against the current list
 * and dispatches item-level updates. A tap anywhere on a row reports its position to the
 * listener's chevron callback with an empty string.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.evaluation.tests.TestResultsDiffCallback;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;

public class ConditionRecyclerAdapter extends RecyclerView.Adapter<ConditionRecyclerAdapter.ConditionViewHolder> {

    /**
     * Held by reference and mutated in place by onNewResults, so the caller's list changes too.
     */
    private final ArrayList<EvaluationItem> itemList;
    private ItemClickListener itemClickListener;
    private final Context context;

    public ConditionRecyclerAdapter(Context context, ArrayList<EvaluationItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void onNewResults(ArrayList<EvaluationItem> newResults) {
        // The diff must run before the list is cleared, because the callback is given itemList as
        // the old list; clearing first would lose the old contents. Move detection is off, so
        // reordered items appear as removals and insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TestResultsDiffCallback(itemList, newResults), false);
        itemList.clear();
        itemList.addAll(newResults);
        // Dispatching after the swap lets the rebinding rows read the new items.
        diffResult.dispatchUpdatesTo(this);
    }

    public class ConditionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView icon;
        private final AppCompatImageView chevron;
        public TextView title;

        public ConditionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            icon = view.findViewById(com.fenvilix.healthchecker.R.id.test_result_icon);
            chevron = view.findViewById(com.fenvilix.healthchecker.R.id.edit_icon);
            title = view.findViewById(com.fenvilix.healthchecker.R.id.test_result_title);
            // The chevron is styled once per holder, not on each bind.
            FirebaseColor.detectIcon(chevron);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Every row passes the same empty string; the position is read at tap time.
                itemClickListener.onChevronClicked(getAbsoluteAdapterPosition(), "");
            }
        }

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ConditionViewHolder holder, int position) {
        EvaluationItem currentItem = itemList.get(position);
        // Conditions prefer their summary. The content description is set only when falling back
        // to the title, and is cleared otherwise.
        holder.title.setContentDescription(null);
        if (currentItem.isCondition) {
            if ((!TextUtils.isEmpty(currentItem.summary))) {
                holder.title.setText(currentItem.summary);
            } else {
                holder.title.setText(currentItem.title);
                holder.title.setContentDescription(currentItem.title);
            }
        } else {
            holder.title.setText(currentItem.title);
        }

        Configuration config = context.getResources().getConfiguration();
        // Gravity is set only for right-to-left layouts; left-to-right keeps the layout's own
        // gravity.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            holder.title.setGravity(Gravity.END);
        }

        switch (currentItem.state) {
            case "PASSED":
                holder.icon.setImageResource(R.drawable.ic_tick_green_fill);
                holder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_pass));
                break;
            case "FAILED":
                holder.icon.setImageResource(R.drawable.ic_x_red_fill);
                holder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_fail));
                break;
            // These three states share the indeterminate icon. Any other non-null state leaves the
            // icon as it was last set on this holder.
            case "INDETERMINATE":
            case "STATE_PERMISSION_NEEDED":
            case "STATE_NOT_RUN":
                holder.icon.setImageResource(R.drawable.ic_indeterminate_fill);
                holder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.sdk__generic_indeterminate));
                break;
            default:
                break;
        }

        // The chevron is hidden with GONE, so it takes no space in the row.
        if (currentItem.hasChevron) {
            holder.chevron.setVisibility(View.VISIBLE);
        } else {
            holder.chevron.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.fenvilix.healthchecker.R.layout.condition_view, parent, false);
        return new ConditionViewHolder(view);
    }

}
