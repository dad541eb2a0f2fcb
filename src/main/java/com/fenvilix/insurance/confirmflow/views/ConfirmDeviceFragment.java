/*
 * Asks the user to confirm that the insurance is for this device. "Yes" advances the player to the
 * next part, while "No" marks the button as pressed and shows a dialog. For the combined phone,
 * tablet and watch product, the prompt text is swapped, and selecting this part resets the
 * insurance flow to Start.
 */
package com.fenvilix.insurance.confirmflow.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;

public class ConfirmDeviceFragment extends PlayerBaseFragment implements IPlayFragment {

	public Button yesButton, noButton;
	public TextView statusTextView;
	public View view;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_confirmdevice, container, false);

		view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
			KeyboardUtils.hideKeyboard(view, context);
			return true;
		});

		yesButton = view.findViewById(R.id.yesButton);
		yesButton.setOnClickListener(v -> getPlayer().nav().goNext());

		noButton = view.findViewById(R.id.noButton);
		// The pressed styling is applied before the dialog opens, so the button shows the choice
		// behind it.
		noButton.setOnClickListener(v -> {
			noButton.setTextColor(getResources().getColor(R.color.white));
			noButton.setBackground(getResources().getDrawable(R.drawable.multi_choice_button_pressed));
			showHelpDialog(context);
		});

		String productType = ClientSettings.getKeyValue(context, "warranty_producttype", "");

		statusTextView = view.findViewById(R.id.statusTextView);

		// With any other product type, the layout's default prompt stays.
		if (productType.equalsIgnoreCase("PHONE_TABLET_WATCH")) {
			statusTextView.setText(context.getString(R.string.insurance__confirm_thisdevice));
		}

		return view;
	}

	@Override
	public void selected() {
		super.selected();
		
		InsuranceFeature.getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.Start);
	}

	/**
	 * Shows a dialog whose single OK button only dismisses it. The player is not moved, so the
	 * user stays on this part.
	 */
	public final void showHelpDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.insurance__confirm_downloadapp)
				.setTitle(R.string.insurance__confirm_playstore);

		builder.setPositiveButton(R.string.common__ok, (dialog, id) -> dialog.dismiss());

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
