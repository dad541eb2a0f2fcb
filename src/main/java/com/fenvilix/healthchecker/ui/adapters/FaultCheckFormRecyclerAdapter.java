/*
 * Lists fault-check tests as checkable rows and keeps each item's selected flag in step with a
 * static list on USDKFaultFormFragment. updateItemsList removes duplicates, replaces both lists
 * and redraws. A tap toggles a row only when test selection is enabled in FaultCheckSettings.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.ui.USDKFaultFormFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.UsdkTestSelectionAdapterDTO;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FaultCheckFormRecyclerAdapter extends RecyclerView.Adapter<FaultCheckFormRecyclerAdapter.TestNameViewHolder> {

    private final ArrayList<UsdkTestSelectionAdapterDTO> itemList;
    private ItemClickListener itemClickListener;

    public FaultCheckFormRecyclerAdapter(ArrayList<UsdkTestSelectionAdapterDTO> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class TestNameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatCheckedTextView testName;

        public TestNameViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            testName = view.findViewById(R.id.checkedTextView);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateItemsList(ArrayList<UsdkTestSelectionAdapterDTO> items){
        // Duplicates are found with contains, so equality follows the DTO's equals and the first
        // occurrence keeps its place. For example, [A, B, A] becomes [A, B].
        ArrayList<UsdkTestSelectionAdapterDTO> uniqueItems = new ArrayList<>();
        for (UsdkTestSelectionAdapterDTO item: items ) {
            if(!uniqueItems.contains(item))
                uniqueItems.add(item);
        }
        itemList.clear();
        itemList.addAll(uniqueItems);
        // The static field ends up pointing at uniqueItems, while itemList is a separate list
        // holding the same item objects, so position i refers to the same item in both.
        USDKFaultFormFragment.usdkTestSelectionAdapterItems.clear();
        USDKFaultFormFragment.usdkTestSelectionAdapterItems = uniqueItems;
        this.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NotNull TestNameViewHolder holder, int position) {
        String currentItem = itemList.get(position).getName();
        holder.testName.setText(currentItem);
        holder.testName.setChecked(itemList.get(position).isSelected());
        FirebaseColor.detectCheckedIcon(holder.testName);

        // The setting is checked when the row is tapped, not when it is bound, because
        // isTestSelectionEnabled is called inside the listener.
        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(holder.itemView.getContext());
        // The lambda captures the position at bind time. The full refresh after each toggle
        // rebinds every row, which replaces the captured value.
        holder.testName.setOnClickListener(view -> {
            if (faultCheckSettings.isTestSelectionEnabled()) {
                holder.testName.toggle();
                // The toggled state is written to both lists so they agree by position.
                itemList.get(position).setSelected(holder.testName.isChecked());
                USDKFaultFormFragment.usdkTestSelectionAdapterItems.get(position).setSelected(holder.testName.isChecked());
                notifyDataSetChanged();
            }
        });


    }

    @NonNull
    @Override
    public TestNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_text_view_row, parent, false);
        return new TestNameViewHolder(view);
    }

}
