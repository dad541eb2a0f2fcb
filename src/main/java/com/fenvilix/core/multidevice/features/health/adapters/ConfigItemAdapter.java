/*
 * Binds a list of title and value DTOs to rows with a title, a value and a copy icon, matching
 * special rows by case-insensitive title. A title row equal to WEB_APP opens a single-part browser
 * play in PlayerActivity, using the URL from the webAppUrl string resource. A row titled
 * BLANCCO_ASSET_ID shows the copy icon, which puts the row's displayed value on the clipboard and
 * confirms with a snackbar.
 */
package com.fenvilix.core.multidevice.features.health.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.health.ConfigItemDto;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.BrowserAppWebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;

import java.util.List;

public class ConfigItemAdapter extends RecyclerView.Adapter<ConfigItemAdapter.ConfigItemViewHolder> {
	/**
	 * Stored as given and read on every bind, so getItemCount follows this same list.
	 */
	public final List<ConfigItemDto> configItems;
	public final Context context;
	public final String BLANCCO_ASSET_ID = "Blancco Asset ID";
	public final String WEB_APP = "Web App";

	public ConfigItemAdapter(List<ConfigItemDto> configItems, Context context) {
		this.configItems = configItems;
		this.context = context;
	}

	@NonNull
	@Override
	public ConfigItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.config_row_item, parent, false);
		return new ConfigItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ConfigItemViewHolder holder, int position) {
		holder.title.setText(configItems.get(position).getTitle());
		holder.value.setText(configItems.get(position).getValue());

		// Every row gets a title listener, but it only acts when the row's title equals WEB_APP
		// ignoring case, so other rows do nothing on tap.
		holder.title.setOnClickListener(v -> {
			if (holder.title != null) {
				if (configItems.get(position).getTitle().equalsIgnoreCase(WEB_APP)) {
					Play play = PlayBuilder.Builder()
							.addPart(PartBuilder.Builder()
									.fragment(BrowserAppWebViewFragment.class, "Blancco/WebApp")
									.param("URL", context.getResources().getString(R.string.webAppUrl))
									.title("Blancco")
									.actionBarClose(true)
									.orientation(Orientation.Portrait)
									.transition(PagerTransition.None)
									.build())
							.build();

					PlayerActivity.run(context, play);
				}
			}
		});

		// Holders are recycled, so the else branch must hide the icon and drop its listener;
		// otherwise a holder reused from the asset row would keep a working copy icon on another
		// row.
		if (configItems.get(position).getTitle().equalsIgnoreCase(BLANCCO_ASSET_ID)) {
			holder.copyIcon.setVisibility(View.VISIBLE);
			holder.copyIcon.setOnClickListener(view -> {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The text is read from the value view when the icon is clicked, labelled with the
				// BLANCCO_ASSET_ID title.
				ClipData clip = ClipData.newPlainText(BLANCCO_ASSET_ID, holder.value.getText());

				clipboard.setPrimaryClip(clip);

				SnackBarProvider.createSnackBar(view, "Blancco Asset Id copied to Clipboard", Snackbar.LENGTH_LONG).show();
			});
		} else {
			holder.copyIcon.setVisibility(View.GONE);
			holder.copyIcon.setOnClickListener(null);
		}
	}

	@Override
	public int getItemCount() {
		return configItems.size();
	}

	public static class ConfigItemViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public TextView value;
		public ImageView copyIcon;
		public ConfigItemViewHolder(@NonNull View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.title_text);
			value = itemView.findViewById(R.id.info_text);
			copyIcon = itemView.findViewById(R.id.copy_icon);
			// Hidden from creation, and onBindViewHolder shows it only for the asset row.
			copyIcon.setVisibility(View.GONE);
		}
	}
}
