/*
 * Lists colour options as buttons. Each button is labelled with a translated string when the app
 * has one for the option's key, and with the option's own name otherwise. Clicks report the row
 * position to the listener.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;

import java.util.List;

public class ColourRecyclerAdapter extends RecyclerView.Adapter<ColourRecyclerAdapter.ColourViewHolder> {

    private final List<ModelColourOption> modelColourOptions;
    private ItemClickListener itemClickListener;
    private final Context context;

    public class ColourViewHolder extends RecyclerView.ViewHolder {

        public Button button;

        public ColourViewHolder(View view) {
            super(view);

            button = view.findViewById(R.id.colourButton);

            // The listener is read when the holder is created, so setItemClickListener must be
            // called before rows are inflated. Holders created earlier never get a click handler.
            if (button != null && itemClickListener != null) {
                // The position is read at click time, so it reflects the row's current place in
                // the adapter.
                button.setOnClickListener((clickedView) -> itemClickListener.onItemClicked(getAbsoluteAdapterPosition()));
            }

        }

    }

    public ColourRecyclerAdapter(Context context, List<ModelColourOption> modelColourOptions) {
        this.modelColourOptions = modelColourOptions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return modelColourOptions.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ColourViewHolder holder, int position) {
        // Example: a key of "black" looks up the string resource common__device_color_black in the
        // app package.
        String name = "common__device_color_".concat(modelColourOptions.get(position).getKey());
        int identifier = context.getResources().getIdentifier(name, "string", context.getApplicationInfo().packageName);

        // getIdentifier returns 0 when no such resource exists, which selects the name from the
        // option.
        if (identifier > 0) {
            holder.button.setText(context.getString(identifier));
        } else {
            holder.button.setText(modelColourOptions.get(position).getName());
        }

    }

    @NonNull
    @Override
    public ColourViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_colour_row_view, parent, false);
        return new ColourViewHolder(view);
    }

}
