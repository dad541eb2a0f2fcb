/*
 * Builds a list of Hardware entries for the device's radios, sensors and cameras. listHardware
 * first asks PackageManager whether Wi-Fi, GPS, Bluetooth, NFC and telephony are declared system
 * features, and adds one fixed entry for each one present. It then adds one entry for each sensor
 * that SensorManager reports and one for each camera index that the legacy Camera API reports. The
 * SensorManager is fetched inside listHardware and kept in a field that getSensors reads, so
 * getSensors relies on listHardware having run first.
 */
package jaltaria.sysinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenvilix.healthchecker.dtos.Hardware;
import com.fenvilix.healthchecker.dtos.HardwareType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HardwareCollector {

	public Context context;
	public SensorManager sensorManager;

	public HardwareCollector(Context context) {
		this.context = context;

	}

	public List<Hardware> listHardware() {
		// Stored in the field rather than a local because getSensors reads it, so this must run
		// before the sensor loop below.
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		List<Hardware> hardwareList = new ArrayList<Hardware>();

		 // wifi
		 if (hasWifi()) {
		 Hardware wifi = new Hardware();
		 wifi.setType("Wifi");
		 wifi.setHardwareType(HardwareType.Wifi);
		 hardwareList.add(wifi);
		 }
		
		 // gps
		 if (hasGps()) {
		 Hardware gps = new Hardware();
		 gps.setType("GPS");
		 gps.setHardwareType(HardwareType.GPS);
		 hardwareList.add(gps);
		 }
		
		 // bluetooth
		 if (hasBluetooth()) {
		 Hardware bt = new Hardware();
		 bt.setType("Bluetooth");
		 bt.setHardwareType(HardwareType.Bluetooth);
		 hardwareList.add(bt);
		 }
		
		 // nfc
        if (hasNfc()) {
            Hardware nfc = new Hardware();
            nfc.setType("NFC");
            // NFC has no type of its own here and is filed under Sensor, as the cameras below are.
            nfc.setHardwareType(HardwareType.Sensor);
            hardwareList.add(nfc);
        }
		 
		 // cell/gsm radio
        if (hasTelephony()) {
            Hardware telephony = new Hardware();
            telephony.setType("Telephony");
            telephony.setHardwareType(HardwareType.Radio);
            hardwareList.add(telephony);
        }

		// Each sensor returned for Sensor.TYPE_ALL becomes one entry, with the sensor name as its
		// type and the vendor as its manufacturer, in the order SensorManager lists them.
		List<Sensor> hardwareSensors = getSensors();
		for (Sensor s : hardwareSensors) {
			Hardware hw = new Hardware();
			hw.setType(s.getName());
			hw.setHardwareType(HardwareType.Sensor);
			hw.setManufacturer(s.getVendor());
			hardwareList.add(hw);
		}

		int cameraCount = countCameras();
		// Camera ids run from 0 to count minus one, so a count of 2 gives ids 0 and 1, and each is
		// read into a fresh CameraInfo.
		for (int x = 0; x < cameraCount; x++) {
			Hardware camera = new Hardware();
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(x, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera.setType("Front Camera");
			} else {
				// Any facing value other than front is labelled Back Camera.
				camera.setType("Back Camera");
			}

			camera.setHardwareType(HardwareType.Sensor);
			hardwareList.add(camera);
		}

		return hardwareList;
	}

	

	@SuppressLint("InlinedApi")
	public int countCameras() {
		context.getPackageManager();
		return Camera.getNumberOfCameras();
	}

	public List<Sensor> getSensors() {
		return sensorManager.getSensorList(Sensor.TYPE_ALL);
	}

	/**
	 * Each has* check returns true only when PackageManager reports the named system feature, and
	 * false otherwise.
	 */
	public boolean hasGps() {
		boolean result = false;

		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
			result = true;
		}

		return result;
	}

	public boolean hasBluetooth() {
		boolean result = false;

		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			result = true;
		}

		return result;
	}

	public boolean hasTelephony() {
		boolean result = false;

		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			result = true;
		}

		return result;
	}

	public boolean hasNfc() {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
			result = true;
		}

		return result;
	}

	public boolean hasWifi() {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
			result = true;
		}

		return result;
	}

}
