/*
 * Lists automatic test items with a title and a status icon. An item in progress shows an animated
 * spinner; otherwise it shows a tick, cross or neutral icon chosen from its state string. Each
 * icon also gets a matching content description for screen readers, and every row view routes key
 * events through AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.List;

public class AutomaticTestsRecyclerAdapter extends RecyclerView.Adapter<AutomaticTestsRecyclerAdapter.AutoTestsHolder> {

    private final List<EvaluationItem> itemList;
    private final Context context;

    public class AutoTestsHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView title;
        private LinearLayout parentLayout;

        public AutoTestsHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.test_result_frame);
            // The lambda returns the helper's result, which tells the framework whether the key
            // event was consumed.
            parentLayout.setOnKeyListener((view1, keyCode, keyEvent) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent));

            icon = view.findViewById(R.id.test_result_icon);
            icon.setOnKeyListener((view1, keyCode, keyEvent) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent));

            title = view.findViewById(R.id.test_result_title);
            title.setOnKeyListener((view1, keyCode, keyEvent) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent));
        }

    }

    /**
     * The list is kept by reference, so changes made by the owner show once the owner notifies
     * this adapter.
     */
    public AutomaticTestsRecyclerAdapter(List<EvaluationItem> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(AutoTestsHolder holder, int position) {
        EvaluationItem currentItem = itemList.get(position);
        holder.title.setText(currentItem.title);
        // In-progress takes precedence over state, so a finished state is not shown until the flag
        // is cleared.
        if (currentItem.showAsInProgress) {
            holder.icon.setImageResource(R.drawable.rotating_arrows);

            holder.icon.setContentDescription(context.getResources().getString(R.string.health_checker__checking));

            // The cast requires rotating_arrows to inflate as an AnimationDrawable, otherwise it
            // throws ClassCastException; start then runs its frames.
            AnimationDrawable rotatingArrowsDrawable = (AnimationDrawable) holder.icon.getDrawable();
            rotatingArrowsDrawable.start();

        } else {
            // A switch on a String requires state to be non-null. Any value other than PASSED or
            // FAILED gets the indeterminate icon.
            switch (currentItem.state) {
                case "PASSED":
                    holder.icon.setImageResource(com.fenvilix.R.drawable.ic_tick_green_fill);
                    holder.icon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_pass));

                    break;
                case "FAILED":
                    holder.icon.setImageResource(com.fenvilix.R.drawable.ic_x_red_fill);
                    holder.icon.setContentDescription(context.getResources().getString(R.string.health_checker__test_result_fail));

                    break;
                default:
                    holder.icon.setImageResource(com.fenvilix.R.drawable.ic_indeterminate_fill);
                    holder.icon.setContentDescription(context.getResources().getString(R.string.sdk__generic_indeterminate));
                    break;
            }
        }
    }

    @NonNull
    @Override
    public AutoTestsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching to the parent, so RecyclerView can add them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_test_row, parent, false);
        return new AutoTestsHolder(view);
    }
}
