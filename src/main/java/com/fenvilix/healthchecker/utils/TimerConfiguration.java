/*
 * Builds one AlarmScheduler for each of five fixed diagnostics action intents (charging, data and
 * process profiles, summary upload, baseline) and can cancel all of them together. The intents are
 * static and shared by every instance, while the schedulers belong to the instance and are bound
 * to the Context given at construction.
 */
package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.Intent;

import jaltaria.scheduling.AlarmScheduler;

/**
 * (Class) TimerConfiguration
 * Purpose: Manages application timers
 */
public class TimerConfiguration {

	public static final String TAG = "DIAG_TIMER_CONFIG";
	/**
	 * Static, so every TimerConfiguration builds its schedulers from these same Intent objects.
	 */
	private static Intent ReadBatteryIntent = new Intent(
			"com.fenvilix.diagnostics.CREATECHARGINGPROFILE");
	private static Intent ReadDataIntent = new Intent(
			"com.fenvilix.diagnostics.CREATEDATAPROFILE");
	private static Intent ReadProcessIntent = new Intent(
			"com.fenvilix.diagnostics.CREATEPROCESSPROFILE");
	private static Intent UploadSummaryIntent = new Intent(
			"com.fenvilix.diagnostics.UPLOADSUMMARY");
	private static Intent BaseLineIntent = new Intent(
			"com.fenvilix.diagnostics.BASELINE");

	private AlarmScheduler readBattery;
	private AlarmScheduler readData;
	private AlarmScheduler readProcess;
	private AlarmScheduler uploadSummary;
	private AlarmScheduler baseLine;

	public TimerConfiguration(Context context) {
		readBattery = new AlarmScheduler(context, ReadBatteryIntent);
		readData = new AlarmScheduler(context, ReadDataIntent);
		readProcess = new AlarmScheduler(context, ReadProcessIntent);
		uploadSummary = new AlarmScheduler(context, UploadSummaryIntent);
		baseLine = new AlarmScheduler(context, BaseLineIntent);
	}

	/**
	 * Cancels all five schedulers; the order has no effect because each cancel touches only its
	 * own scheduler.
	 */
	public void stopTimers(){
		readBattery.cancel();
		readProcess.cancel();
		readData.cancel();
		uploadSummary.cancel();
		baseLine.cancel();
	}
}
