/*
 * Lets the user pick the kind of device to protect, recording the choice as the DEVICE_TYPE
 * setting. ConfirmScreenFragment later reads that setting. The phone path advances to the next
 * part, while the watch path jumps straight to the part named "ConfirmScreen".
 */
package com.fenvilix.insurance.confirmflow.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;

public class ChooseDeviceFragment extends PlayerBaseFragment implements IPlayFragment {

	public Button deviceButton,smartWatchButton;
	public TextView statusTextView;
	public View view;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_choosedevice, container, false);
		// Touches on the background hide the keyboard, and returning true consumes them.
		view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
			KeyboardUtils.hideKeyboard(view, context);
			return true;
		});

		SettingsAdapter settings = new SettingsAdapter(context);

		deviceButton = view.findViewById(R.id.deviceButton);
		deviceButton.setOnClickListener(v -> {
			// The phone choice stores the value "TRUE", and later code only tests DEVICE_TYPE
			// against "SMART_WATCH".
			settings.setAttribute("DEVICE_TYPE", "TRUE");
			getPlayer().nav().goNext();
		});

		smartWatchButton = view.findViewById(R.id.smartButton);
		smartWatchButton.setOnClickListener(v -> {
			settings.setAttribute("DEVICE_TYPE", "SMART_WATCH");
			// Jumping to "ConfirmScreen" skips the parts between here and the screen check for
			// watches.
			getPlayer().nav().goPart("ConfirmScreen");
		});

		String productType = ClientSettings.getKeyValue(context, "warranty_producttype", "");

		statusTextView = view.findViewById(R.id.statusTextView);

		// The text is replaced only for the combined product type, so other types keep the
		// layout's default wording.
		if (productType.equalsIgnoreCase("PHONE_TABLET_WATCH")) {
			statusTextView.setText(context.getString(R.string.insurance__choose_device));
		}

		return view;
	}

	@Override
	public void selected() {
		super.selected();

		// Each time this part becomes selected, the insurance flow's state is reset to Start.
		InsuranceFeature.getInsuranceFlow(context).setState(InsuranceFlowParent.CheckPoint.Start);
	}

}
