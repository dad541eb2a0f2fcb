/*
 * Collects configuration rows each time the fragment is selected and shows them through
 * ConfigItemAdapter. onCreateView must run first, because it sets view, recyclerView and the items
 * list that setListItems appends to. Rows come from two settings sources, device helpers, an
 * identifier gated by the PHONE permission, and the fragment arguments, and each is added only
 * when its value is present. TradeConfigurationInfoFragment overrides setListItems to append trade
 * rows after these ones.
 */
package com.fenvilix.core.multidevice.features.health.ui;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.ui.decorators.TopAndBottomDivider;
import com.fenvilix.core.multidevice.features.health.ConfigItemDto;
import com.fenvilix.core.multidevice.features.health.adapters.ConfigItemAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfoFragment extends PlayerBaseFragment {
	public View view;
	public RecyclerView recyclerView;
	/**
	 * Created empty in onCreateView, filled by setListItems and handed to the adapter by
	 * reference.
	 */
	public List<ConfigItemDto> items;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.config_info_fragment, container, false);

		wireViews();

		items = new ArrayList<>();
		return view;
	}

	/**
	 * Uses the context field inherited from PlayerBaseFragment for the layout manager and the
	 * divider.
	 */
	public final void wireViews() {
		recyclerView = view.findViewById(R.id.configRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new TopAndBottomDivider(context));
	}

	@Override
	public void selected() {
		super.selected();

		setListItems();

		// The view check comes after setListItems, so rows are collected even when there are no
		// views to attach an adapter to.
		if (this.view == null || recyclerView == null) {
			return;
		}

		ConfigItemAdapter itemAdapter = new ConfigItemAdapter(items, context);
		recyclerView.setAdapter(itemAdapter);
	}

	public void setListItems() {
		// SettingsAdapter supplies defaults, and the Hub settings replace each one only when
		// non-empty; a Hub server URL of "" keeps the SettingsAdapter value.
		String serverUrl = new SettingsAdapter(this.context).getServerUrl();
		String brandId = new SettingsAdapter(this.context).getBrandId();
		ISettings settings = Hub.getSettings(this.context);

		if (settings.getServerUrl() != null && !TextUtils.isEmpty(settings.getServerUrl())) {
			serverUrl = settings.getServerUrl();
		}

		if (settings.getBrandId() != null && !TextUtils.isEmpty(settings.getBrandId())) {
			brandId = settings.getBrandId();
		}

		/**
		 * Display Server URL
		 */
		if (!TextUtils.isEmpty(serverUrl)) {
			ConfigItemDto server = new ConfigItemDto();
			String serverURL = serverUrl;
			server.setTitle("Server URL");
			server.setValue(serverURL);
			items.add(server);
		}

		/**
		 * Display Brand Id
		 */
		if (!TextUtils.isEmpty(brandId)) {
			ConfigItemDto brand = new ConfigItemDto();

			brand.setTitle("Brand Id");
			brand.setValue(brandId);
			items.add(brand);
		}

		/**
		 * Display device model details
		 */
		String model = DeviceUtils.getDeviceModel();

		// The value is built as manufacturer, a space, the marketing name from settings, then the
		// model in brackets, for example "Maker Phone X (M1)".
		if (!TextUtils.isEmpty(model)) {
			ConfigItemDto device = new ConfigItemDto();
			String deviceMArketingName = DeviceUtils.getDeviceModel();

			device.setTitle("Device Details");
			String deviceValue = DeviceUtils.getDeviceManufacturer() + " " +
					settings.getMarketingName();
			deviceValue += " (" + deviceMArketingName + ")";
			device.setValue(deviceValue);
			items.add(device);
		}

		/**
		 * Display license pin
		 **/
		if (!TextUtils.isEmpty(settings.getLicensePin())) {
			ConfigItemDto licensePin = new ConfigItemDto();
			licensePin.setTitle("License Pin");

			// The pin is followed by two spaces and then the pin gathering method from
			// SettingsAdapter.
			licensePin.setValue(settings.getLicensePin() + "  " +
					new SettingsAdapter(this.context).getPinGatheringMethod());
			items.add(licensePin);
		}

		// Phone type picks the row: a CDMA device shows an MEID, PHONE_TYPE_NONE shows the serial
		// number, and any other type shows an IMEI.
		if (PermissionHelper.hasPermission(this.context, UserPermission.PHONE)) {
			ConfigItemDto imei = new ConfigItemDto();
			String deviceIMEI = null;
			TelephonyManager mTelephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			if ((mTelephonyManager.getPhoneType()) == TelephonyManager.PHONE_TYPE_CDMA) {
				imei.setTitle(this.context.getString(R.string.common__meid));
				deviceIMEI = DeviceUtils.getDeviceMEID(this.context);
			} else if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				imei.setTitle(this.context.getString(R.string.common__serial_number));
				deviceIMEI = DeviceUtils.getDeviceSerial(this.context);
			} else {
				imei.setTitle(this.context.getString(R.string.common__imei_standard));
				deviceIMEI = DeviceUtils.getDeviceIMEI(this.context);
			}

			// The row is dropped when the value is null, empty or contains the substring "null"
			// anywhere.
			if (deviceIMEI != null && !TextUtils.isEmpty(deviceIMEI) &&
					!deviceIMEI.contains("null")) {
				imei.setValue(deviceIMEI);
				items.add(imei);
			}
		}

		/**
		 * Display the country, provider and flow type if enabled
		 */
		if (this.getResources().getBoolean(R.bool.showProvidersForFaultCheck) &&
				!this.requireArguments().isEmpty() &&
				!this.requireArguments().containsKey("isTradeIn")) {
			// Reached only when the showProvidersForFaultCheck flag is on and the arguments are
			// non-empty and lack "isTradeIn". requireArguments throws when the fragment has no
			// arguments, so with the flag on it needs them. A missing key shows as "null" because
			// of the + "" concatenation.
			Bundle bundle = getArguments();

			ConfigItemDto country = new ConfigItemDto();
			country.setTitle("Country");
			country.setValue(bundle.get("country") + "");
			items.add(country);

			ConfigItemDto provider = new ConfigItemDto();
			provider.setTitle("Provider");
			provider.setValue(bundle.get("provider") + "");
			items.add(provider);

			ConfigItemDto flowType = new ConfigItemDto();
			flowType.setTitle("Flow Type");
			flowType.setValue(bundle.get("flow_type") + "");
			items.add(flowType);
		} else if(this.getArguments() != null && this.getArguments().get("country") != null){
			Bundle bundle = getArguments();

			ConfigItemDto country = new ConfigItemDto();
			country.setTitle("Country");
			country.setValue(bundle.get("country") + "");
			items.add(country);
		}

		// The match is case-sensitive, and the empty-valued row's title equals the adapter's
		// WEB_APP, so tapping that title opens the web app.
		if (brandId != null && brandId.contains("blancco")) {
			ConfigItemDto webApp = new ConfigItemDto();
			webApp.setTitle("Web App");
			webApp.setValue("");

			items.add(webApp);
		}

		// This title matches the adapter's BLANCCO_ASSET_ID, which is what shows the copy icon on
		// this row.
		SettingsAdapter settingsAdapter = new SettingsAdapter(this.context.getApplicationContext());
		if (!TextUtils.isEmpty(settingsAdapter.getBlanccoAssetId())) {
			ConfigItemDto blanccoAssetId = new ConfigItemDto();

			blanccoAssetId.setTitle("Blancco Asset ID");
			blanccoAssetId.setValue(settingsAdapter.getBlanccoAssetId());
			items.add(blanccoAssetId);
		}
	}
}
