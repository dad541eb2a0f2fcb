/*
 * Fills three text views when selected: a sentence with the device name, the phone identifier, and
 * the tag code from Hub settings. wireViews runs from onCreateView, so selected before view
 * creation would set text on null views.
 */
package com.fenvilix.core.multidevice.features.health.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;

public class DeviceDetailsFragment extends PlayerBaseFragment {
	public View view;
	public TextView deviceDetailsText;
	public TextView imeiText;
	public TextView tagCodeText;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.device_details_fragment, container, false);

		wireViews();
		return view;
	}

	private void wireViews() {
		deviceDetailsText = view.findViewById(R.id.deviceDetailsText);
		imeiText = view.findViewById(R.id.imeiText);
		tagCodeText = view.findViewById(R.id.tagCodeText);
	}

	@Override
	public void selected() {
		super.selected();
		setListItems();
	}

	@SuppressLint("SetTextI18n")
	public void setListItems() {
		String details = String.format(context.getString(R.string.common__details_about_your_phone), DeviceUtils.getDeviceName());
		deviceDetailsText.setText(details);

		// Stays empty without the PHONE permission, or when the lookup returns nothing, and is
		// then shown as " Not available ".
		String deviceIMEI = "";
		if (PermissionHelper.hasPermission(this.context, UserPermission.PHONE)) {
			/**
			 * CDMA devices report an MEID, others an IMEI
			 */
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only CDMA is split out here, so PHONE_TYPE_NONE takes the IMEI path, unlike
			// ConfigInfoFragment, which shows the serial number for it. The label below stays
			// common__imei even when an MEID is shown.
			deviceIMEI = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ?
					DeviceUtils.getDeviceMEID(context) : DeviceUtils.getDeviceIMEI(context);
		}
		imeiText.setText(context.getString(R.string.common__imei) + "\n" + (TextUtils.isEmpty(deviceIMEI) ? " Not available " : deviceIMEI));

		/**
		 * Display TagCode
		 */
		String tagcode = String.format(context.getString(R.string.common__tagcode), "\n" + Hub.getSettings(context).getTagCode());
		// The tag code is put on its own line by prefixing a newline before formatting, and a null
		// tag code appears as "null".
		tagCodeText.setText(tagcode);
	}
}
