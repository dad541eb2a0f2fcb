/*
 * Gathers the device's Bluetooth and Wi-Fi MAC addresses into one MacAddress object. It reads
 * Bluetooth first from the default BluetoothAdapter, then Wi-Fi from the WifiManager's current
 * connection info.
 */
package jaltaria.sysinfo;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenvilix.healthchecker.dtos.MacAddress;

public class MacAddressCollector {

	public Context context;

	public MacAddressCollector(Context context) {
		this.context = context;
	}

	public MacAddress collectMacAddress() {
		MacAddress macAddress = new MacAddress();
		macAddress.setBluetooth(readBluetoothAddress());
		macAddress.setWifi(readWifiAddress());
		return macAddress;
	}

	public String readWifiAddress() {
		// Wi-Fi is looked up through the application context, while Bluetooth uses the default
		// adapter.
		WifiManager manager = (WifiManager) context
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		// Returns the address string that the current WifiInfo reports, without reformatting it.
		return info.getMacAddress();
	}

	public String readBluetoothAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter.getAddress();
	}

}
