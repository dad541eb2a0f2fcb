/*
 * Collects display facts into a ScreenInfo. The resolution comes from the default display's
 * metrics, then brightness, brightness mode, screen-off timeout and stay-on-while-plugged-in come
 * from system settings. Each settings reader turns a raw integer into the shape ScreenInfo stores:
 * a 0–1 fraction, a label string or whole seconds. The settings reads run inside one try block in
 * a fixed order. The first SettingNotFoundException stops the remaining reads and leaves those
 * fields unset, while the resolution already stored stays in place.
 */
package jaltaria.sysinfo;

import android.content.Context;
import android.provider.Settings.SettingNotFoundException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenvilix.healthchecker.dtos.ScreenInfo;

public class ScreenInfoCollector {

    /**
     * Labels returned by readBrightnessMode for the two brightness modes it recognises.
     */
    public final String automaticMode =  "AUTOMATIC";
    public final String manualMode =  "MANUAL";

    /**
     * Labels returned by readStayOnWhilePluggedIn: one for each plug source, plus NEVER for a
     * stored 0.
     */
    public final String pluggedAcValue = "BATTERY_PLUGGED_AC";
    public final String pluggedUsbValue = "BATTERY_PLUGGED_USB";
    public final String pluggedWirelessValue = "BATTERY_PLUGGED_WIRELESS";
    public final String neverValue = "NEVER";

	public Context context;

	public ScreenInfoCollector(Context context) {
		this.context = context;
	}

	public ScreenInfo collectScreenInfo() {
		ScreenInfo screenInfo = new ScreenInfo();
		screenInfo.setScreenResolution(readScreenResolution());
		// Screen type is not read from the device and is always stored as an empty string.
		screenInfo.setScreenType("");
		// The order matters: if brightness is missing, the mode, timeout and stay-on fields are
		// never read.
		try {
            screenInfo.setScreenBrightness(readScreenBrightness());
            screenInfo.setScreenBrightnessMode(readBrightnessMode());
            screenInfo.setScreenTimeout(readScreenTimeout());
            screenInfo.setStayOnWhilePluggedIn(readStayOnWhilePluggedIn());
        }
        catch (SettingNotFoundException ex) {
		    ex.printStackTrace();
        }

		return screenInfo;
	}

    public Float readScreenBrightness() throws SettingNotFoundException
    {
        int currentBrightness = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        //Brightness will be a value between 0-255, we need to normalize to 0-1
        float normalized = (float) (currentBrightness / 255.0);
        // For example, a stored brightness of 128 gives 128 / 255, about 0.502.
        return normalized;
    }

    public String readBrightnessMode() throws SettingNotFoundException
    {
        int currentMode = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);

        switch (currentMode)
        {
            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                return automaticMode;
            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                return manualMode;
        }
        // Any mode value other than automatic or manual yields null.
        return null;
    }

    public String readScreenDensity()
	{
		int density = context.getResources().getDisplayMetrics().densityDpi;
		return Integer.toString(density);
	}

	public String readScreenResolution() {
		// read resolution
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Width comes first, so metrics of 1080 wide and 1920 high give "1080x1920".
		String resolution = String.format("%sx%s", width, height);
 
		return resolution;
	}

    public Integer readScreenTimeout() throws SettingNotFoundException
    {
        long currentTimeout = android.provider.Settings.System.getLong(this.context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
        //Timeout will be in milliseconds, we need to normalize to seconds
        int timeoutSeconds = (int) (currentTimeout / 1000.0);
        // For example, 30000 ms gives 30, and 45500 ms gives 45 because the cast truncates the
        // fraction.
        return timeoutSeconds;
    }

    public String readStayOnWhilePluggedIn() throws SettingNotFoundException
    {
        int currentValue = android.provider.Settings.System.getInt(this.context.getContentResolver(), android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN);

        // Only single plug flags and 0 are matched. A combined value such as AC plus USB (1 + 2 =
        // 3) matches no case and yields null.
        switch (currentValue)
        {
            case android.os.BatteryManager.BATTERY_PLUGGED_AC:
                return pluggedAcValue;
            case android.os.BatteryManager.BATTERY_PLUGGED_USB:
                return pluggedUsbValue;
            case android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return pluggedWirelessValue;
            case 0:
                return neverValue;
        }
        return null;
    }

}
