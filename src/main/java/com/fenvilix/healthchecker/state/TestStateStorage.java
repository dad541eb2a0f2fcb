/*
 * Keeps one boolean per device test in a private SharedPreferences file named TestStatePrefsFile,
 * recording whether that test has run. Every getter defaults to false, so an unrecorded test reads
 * as not run, and every setter commits its change at once through a single editor created in the
 * constructor. clearState removes all flags in one commit, returning every test to not run.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.content.SharedPreferences;

public class TestStateStorage {
	private static final String PREFS_NAME = "TestStatePrefsFile";

	/**
	 * Protected so subclasses can read the same preferences file directly.
	 */
	protected SharedPreferences settings;
	private SharedPreferences.Editor editor;
	protected Context context;

	public TestStateStorage(Context context) {
		// The application context is kept so this object holds no reference to a shorter-lived
		// caller context such as an activity.
		this.context = context.getApplicationContext();
		settings = this.context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// One editor is reused for every write; each setter commits before returning, so no change
		// is left pending.
		editor = settings.edit();
	}

	public void clearState() {
		// Removes every key in this preferences file, so all the has…TestRan getters return false
		// afterwards.
		editor.clear().commit();
	}

	public boolean hasMicrophoneTestRan() {
		// False until setMicrophoneTestRan(true) has committed, and again after clearState.
		return settings.getBoolean("microphoneTestRan", false);
	}

	public void setMicrophoneTestRan(boolean hasMicrophoneTestRan) {
		editor.putBoolean("microphoneTestRan", hasMicrophoneTestRan).commit();
	}

	public boolean hasAudioEarpieceTestRan() {
		return settings.getBoolean("audioEarpieceTestRan", false);
	}

	public void setAudioEarpieceTestRan(boolean hasAudioEarpieceTestRan) {
		editor.putBoolean("audioEarpieceTestRan", hasAudioEarpieceTestRan)
				.commit();
	}

	public boolean hasAudioHeadphoneTestRan() {
		return settings.getBoolean("audioHeadphoneTestRan", false);
	}

	public void setAudioHeadphoneTestRan(boolean hasAudioHeadphoneTestRan) {
		editor.putBoolean("audioHeadphoneTestRan", hasAudioHeadphoneTestRan)
				.commit();
	}

	public boolean hasAudioSpeakerTestRan() {
		return settings.getBoolean("audioSpeakerTestRan", false);
	}

	public void setAudioSpeakerTestRan(boolean hasAudioSpeakerTestRan) {
		editor.putBoolean("audioSpeakerTestRan", hasAudioSpeakerTestRan)
				.commit();
	}

	public boolean hasHomeButtonTestRan() {
		return settings.getBoolean("homeButtonTestRan", false);
	}

	/**
	 * The setter name differs from its getter hasHomeButtonTestRan, but both use the same
	 * homeButtonTestRan key.
	 */
	public void setHomeButtonRan(boolean hasHomeButtonTestRan) {
		editor.putBoolean("homeButtonTestRan", hasHomeButtonTestRan).commit();
	}

	public boolean hasVolumeDownTestRan() {
		return settings.getBoolean("volumeDownTestRan", false);
	}

	public void setVolumeDownTestRan(boolean hasVolumeDownTestRan) {
		editor.putBoolean("volumeDownTestRan", hasVolumeDownTestRan).commit();
	}

	public boolean hasVolumeUpTestRan() {
		return settings.getBoolean("volumeUpTestRan", false);
	}

	public void setVolumeUpTestRan(boolean hasVolumeUpTestRan) {
		editor.putBoolean("volumeUpTestRan", hasVolumeUpTestRan).commit();
	}

	public boolean hasPowerTestRan() {
		return settings.getBoolean("powerButtonTestRan", false);
	}

	/**
	 * Pairs with hasPowerTestRan through the powerButtonTestRan key.
	 */
	public void setPowerButtonRan(boolean hasPowerButtonTestRan) {
		editor.putBoolean("powerButtonTestRan", hasPowerButtonTestRan).commit();
	}

	public boolean hasBatteryDrainTestRan() {
		return settings.getBoolean("batteryDrainTestRan", false);
	}

	public void setBatteryDrainTestRan(boolean hasBatteryDrainTestRan) {
		editor.putBoolean("batteryDrainTestRan", hasBatteryDrainTestRan)
				.commit();
	}

	public boolean hasDeadPixelTestRan() {
		return settings.getBoolean("deadPixelTestRan", false);
	}

	public void setDeadPixelTestRan(boolean hasDeadPixelTestRan) {
		editor.putBoolean("deadPixelTestRan", hasDeadPixelTestRan).commit();
	}

	public boolean hasScreenTestRan() {
		return settings.getBoolean("screenTestRan", false);
	}

	public void setScreenTestRan(boolean screenTestRan) {
		editor.putBoolean("screenTestRan", screenTestRan).commit();
	}

	/**
	 * Camera tests keep separate flags for back, back flash, front and front flash, so each can be
	 * recorded on its own.
	 */
	public boolean hasCameraBackTestRan() {
		return settings.getBoolean("cameraBackTestRan", false);
	}

	public void setCameraBackTestRan(boolean hasCameraBackTestRan) {
		editor.putBoolean("cameraBackTestRan", hasCameraBackTestRan).commit();
	}

	public boolean hasCameraBackFlashTestRan() {
		return settings.getBoolean("cameraBackFlashTestRan", false);
	}

	public void setCameraBackFlashTestRan(boolean hasCameraBackFlashTestRan) {
		editor.putBoolean("cameraBackFlashTestRan", hasCameraBackFlashTestRan)
				.commit();
	}

	public boolean hasCameraFrontTestRan() {
		return settings.getBoolean("cameraFrontTestRan", false);
	}

	public void setCameraFrontTestRan(boolean hasCameraFrontTestRan) {
		editor.putBoolean("cameraFrontTestRan", hasCameraFrontTestRan).commit();
	}

	public boolean hasCameraFrontFlashTestRan() {
		return settings.getBoolean("cameraFrontFlashTestRan", false);
	}

	public void setCameraFrontFlashTestRan(boolean hasCameraFrontFlashTestRan) {
		editor.putBoolean("cameraFrontFlashTestRan", hasCameraFrontFlashTestRan)
				.commit();
	}

	/**
	 * Charging is tracked on its own key, separate from the battery status flags written together
	 * below.
	 */
	public boolean hasBatteryChargingTestRan() {
		return settings.getBoolean("batteryChargingTestRan", false);
	}

	public void setBatteryChargingTestRan(boolean hasBatteryChargingTestRan) {
		editor.putBoolean("batteryChargingTestRan", hasBatteryChargingTestRan)
				.commit();
	}

	/**
	 * Set only through setBatteryStatusTestsRan, which writes this flag and the temperature flag
	 * together.
	 */
	public boolean hasBatteryHealthTestRan() {
		return settings.getBoolean("batteryHealthTestRan", false);
	}

	/**
	 * Sets both the temperature and health flags to the same value in one commit; there is no
	 * setter for either flag alone.
	 */
	public void setBatteryStatusTestsRan(boolean state) {
		editor.putBoolean("batteryTempTestRan", state);
		editor.putBoolean("batteryHealthTestRan", state);
		editor.commit();
	}

	/**
	 * Reads the key that setBatteryStatusTestsRan writes alongside the health flag.
	 */
	public boolean hasBatteryTempTestRan() {
		return settings.getBoolean("batteryTempTestRan", false);
	}

	public boolean hasTouchTestRan() {
		return settings.getBoolean("touchTestRan", false);
	}

	public void setTouchTestRan(boolean hasTouchTestRan) {
		editor.putBoolean("touchTestRan", hasTouchTestRan).commit();
	}

	public void setLcdPurpleInkStainTestRan(boolean hasLcdPurpleInkStainTestRan) {
		// The LCD defect flags below follow the same pattern: each setter commits one key, and its
		// getter reads that key with a false default.
		editor.putBoolean("lcdPurpleInkStainTestRan", hasLcdPurpleInkStainTestRan).commit();
	}

	public boolean hasLcdPurpleInkStainTestRan() {
		return settings.getBoolean("lcdPurpleInkStainTestRan", false);
	}

	public void setLcdGhostImagesTestRan(boolean hasLcdGhostImagesTestRan) {
		editor.putBoolean("lcdGhostImagesTestRan", hasLcdGhostImagesTestRan).commit();
	}
	public boolean hasLcdGhostImagesTestRan() {
		return settings.getBoolean("lcdGhostImagesTestRan", false);
	}

	public void setLcdVerticalLinesTestRan(boolean hasLcdVerticalLinesTestRan) {
		editor.putBoolean("lcdVerticalLinesTestRan", hasLcdVerticalLinesTestRan).commit();
	}

	public boolean hasLcdVerticalLinesTestRan() {
		return settings.getBoolean("lcdVerticalLinesTestRan", false);
	}

	public void setLcdPinkTestRan(boolean hasLcdPinkTestRan) {
		editor.putBoolean("lcdPinkTestRan", hasLcdPinkTestRan).commit();
	}

	public boolean hasLcdPinkTestRan() {
		return settings.getBoolean("lcdPinkTestRan", false);
	}


	public void setLcdStarTestRan(boolean hasLcdStarTestRan) {
		editor.putBoolean("lcdStarTestRan", hasLcdStarTestRan).commit();
	}

	public boolean hasLcdStarTestRan()
	{
		return settings.getBoolean("lcdStarTestRan", false);
	}

	public void setLcdBlackInkSpotTestRan(boolean hasLcdBlackInkSpotTestRan)
	{
		editor.putBoolean("lcdBlackInkSpotTestRan", hasLcdBlackInkSpotTestRan).commit();
	}

	public boolean hasLcdBlackInkSpotTestRan()
	{
		return settings.getBoolean("lcdBlackInkSpotTestRan", false);
	}

	public void setRearCaptureTestRan(boolean hasRearCaptureTestRan)
	{
		// The key starts with a capital R, unlike the other keys; the getter below must use the
		// same spelling.
		editor.putBoolean("RearCaptureTestRan", hasRearCaptureTestRan).commit();
	}

	public boolean hasRearCaptureTestRan()
	{
		// Reads the capitalised RearCaptureTestRan key written by the setter above.
		return settings.getBoolean("RearCaptureTestRan", false);
	}
}
