/*
 * Shows the screen-confirmation step, with wording that switches to screen protection for watches.
 * The DEVICE_TYPE setting written by ChooseDeviceFragment and the client's product type setting
 * together pick the text. Selecting this part also resets the insurance flow's state to Start.
 */
package com.fenvilix.insurance.confirmflow.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;

/**
 * Asks the user to confirm the device's screen. "Yes" moves on to the next part,
 * "No" shows a help dialog about the protection.
 */

public class ConfirmScreenFragment extends PlayerBaseFragment implements IPlayFragment {

	public Button yesButton, noButton;
	public TextView statusTextView;
	public View view;

	/**
	 * The lint warning is suppressed because the touch listener consumes events without calling
	 * performClick.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.fragment_confirmscreen, container, false);

		view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
			KeyboardUtils.hideKeyboard(view, context);
			return true;
		});

		yesButton = view.findViewById(R.id.yesButton);
		yesButton.setOnClickListener(v -> getPlayer().nav().goNext());

		noButton = view.findViewById(R.id.noButton);
		noButton.setOnClickListener(v -> {
			noButton.setTextColor(getResources().getColor(R.color.white));
			// The drawable is loaded through ContextCompat against this fragment's context.
			noButton.setBackground(ContextCompat.getDrawable(context, R.drawable.multi_choice_button_pressed));
			showHelpDialog();
		});

		statusTextView = view.findViewById(R.id.statusTextView);

		SettingsAdapter insValues = new SettingsAdapter(context);

		String productType = ClientSettings.getKeyValue(context, "warranty_producttype", "");

		// Either condition switches the text. For example, DEVICE_TYPE "SMART_WATCH" with product
		// type "PHONE_TABLET_WATCH" still shows the protection wording, while DEVICE_TYPE "TRUE"
		// needs product type "WATCH".
		if (insValues.getAttribute("DEVICE_TYPE").equalsIgnoreCase("SMART_WATCH") || productType.equalsIgnoreCase("WATCH")) {
			statusTextView.setText(context.getString(R.string.insurance__confirm_device_screen_protection));
		}

		return view;
	}

	@Override
	public void selected() {
		super.selected();

		// Selecting this part resets the insurance flow to Start, as the other confirm steps do.
		InsuranceFeature.getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.Start);
	}

	public final void showHelpDialog() {
		// requireActivity throws IllegalStateException if the fragment is no longer attached when
		// "No" is tapped.
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setMessage(R.string.insurance__confirm_protectiondescription)
				.setTitle(R.string.insurance__confirm_protectiontitle);

		builder.setPositiveButton(R.string.common__ok, (dialog, id) -> dialog.dismiss());

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
