/*
 * Holds one device health-check snapshot as a flat set of battery, storage, RAM, radio, sensor,
 * button, camera, audio and screen readings. Each field is tied to a JSON key through Gson's
 * @SerializedName, so Gson can write the object out or fill it back in. Outside Gson, which
 * reaches the fields by reflection, values move only through plain setters and getters, with no
 * checks, conversions or links between fields. Almost every field is a boxed type that starts as
 * null; the exceptions are the timestamp, set when the object is built, and the battery drain
 * result list, which starts empty. A few accessors are second names that read or write a field
 * already covered by another accessor.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.session.dto.TestResultValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsageSummary implements IData {

	@SerializedName("BatteryCapacity")
	private Float batteryCapacity;

	
	/**
	 * BatteryCurrentPercent and BatteryCurrentLevel are separate keys with separate fields, and
	 * nothing here derives one from the other. A caller that sets only one leaves the other null,
	 * and by default Gson then leaves that key out.
	 */
	@SerializedName("BatteryCurrentPercent")
	private Integer batteryCurrentPercent;


	@SerializedName("BatteryCurrentLevel")
	private Integer batteryCurrentLevel;
	

	/**
	 * Minimum, maximum and average levels are stored exactly as given. Nothing keeps min <=
	 * average <= max, so any ordering a reader relies on has to come from the code that fills
	 * them.
	 */
	@SerializedName("BatteryMinLevel")
	private Integer batteryMinLevel;

	@SerializedName("BatteryMaxLevel")
	private Integer batteryMaxLevel;

	
	@SerializedName("BatteryAverageLevel")
	private Integer batteryAverageLevel;

	/**
	 * A String rather than a Boolean, as with most of the *Functional fields. The class does not
	 * limit the text, so the allowed values are fixed only by whoever writes and reads it.
	 */
	@SerializedName("MicrophoneFunctional")
	private String microphoneFunctional;

	
	/**
	 * The four charge-time aggregates are independent Integers. No unit conversion happens here,
	 * and the average is not computed from the total or the count.
	 */
	@SerializedName("BatteryChargeTotalTime")
	private Integer batteryChargeTotalTime;


	@SerializedName("BatteryChargeAverageTime")
	private Integer batteryChargeAverageTime;


	@SerializedName("BatteryChargeMinTime")
	private Integer batteryChargeMinTime;


	@SerializedName("BatteryChargeMaxTime")
	private Integer batteryChargeMaxTime;


	/**
	 * The JSON key is Accelerometer, while the field and its accessors use accelerometeFunctional.
	 * Because Gson follows the annotation, the field name can change without touching the output.
	 */
	@SerializedName("Accelerometer")
	private Boolean accelerometeFunctional;


	@SerializedName("Magnetometer")
	private Boolean magnetometerFunctional;


	@SerializedName("Gyroscope")
	private Boolean gyroscopeFunctional;


	/**
	 * Total time, average time and connection count are kept apart. For example, total 600 with
	 * count 3 does not set the average to 200 unless the caller does it.
	 */
	@SerializedName("BluetoothTotalConnectedTime")
	private Integer bluetoothTotalConnectedTime;

	
	@SerializedName("BluetoothAverageConnectedTime")
	private Integer bluetoothAverageConnectedTime;


	@SerializedName("BluetoothConnectionCount")
	private Integer bluetoothConnectionCount;


	/**
	 * The key is BatteryTemperature but the field is batteryTemp. It is a Double, so it carries
	 * more precision than the Float readings.
	 */
	@SerializedName("BatteryTemperature")
	private Double batteryTemp;


	/**
	 * This free-text health value is separate from the BatteryHealthGood flag further down.
	 * Setting one leaves the other untouched.
	 */
	@SerializedName("BatteryHealth")
	private String batteryHealth;


	@SerializedName("BatteryStatus")
	private String batteryStatus;


	/**
	 * StorageUsed is a Float and StorageCapacity an Integer. A reader working out a
	 * used-to-capacity ratio must unbox both, guard against null, and divide in floating point to
	 * avoid integer truncation.
	 */
	@SerializedName("StorageUsed")
	private Float storageUsed;


	@SerializedName("StorageCapacity")
	private Integer storageCapacity;


	/**
	 * Carrier and OperatorName are two independent strings under two keys; neither is filled from
	 * the other.
	 */
	@SerializedName("Carrier")
	private String carrier;


	@SerializedName("OperatorName")
	private String operatorName;


	/**
	 * The key BatteryAverageMa differs in letter case from the field batteryAveragemA and its
	 * accessors. Readers of the JSON must use the key exactly as written in the annotation.
	 */
	@SerializedName("BatteryAverageMa")
	private Integer batteryAveragemA;


	@SerializedName("Make")
	private String make;


	@SerializedName("Model")
	private String model;


	@SerializedName("LcdBroken")
	private String lcdBroken;


	/**
	 * This key starts with a lowercase letter, unlike the capitalised keys around it. Gson matches
	 * keys case-sensitively, so JSON carrying TouchScreenBroken would not fill this field.
	 */
	@SerializedName("touchScreenBroken")
	private String touchScreenBroken;


	/**
	 * Stored and serialised as plain text with no formatting or checks applied.
	 */
	@SerializedName("Imei")
	private String imei;


	/**
	 * The RAM figures are Long, so values above Integer's limit of 2,147,483,647 fit. A value such
	 * as 8,589,934,592 is stored without overflow.
	 */
	@SerializedName("RamSize")
	private Long ramSize;


	@SerializedName("RamAvailable")
	private Long ramAvailable;


	@SerializedName("CellDataBroken")
	private String cellDataBroken;


	@SerializedName("WifiBroken")
	private String wifiBroken;


	/**
	 * This one field is read through two getters, getBlueToothWorking and getBluetoothWorking, but
	 * written through the single setter setBlueToothWorking.
	 */
	@SerializedName("BlueToothWorking")
	private String blueToothWorking;


	/**
	 * ScreenBrightness is a Float and ScreenTimeout an Integer, both stored as passed with no
	 * range check.
	 */
	@SerializedName("ScreenBrightness")
	private Float screenBrightness;


	@SerializedName("ScreenTimeout")
	private Integer screenTimeout;


	/**
	 * A third capacity figure next to BatteryCapacity and BatteryEstimatedCapacity. Each has its
	 * own key and none is computed from the others.
	 */
	@SerializedName("BatteryCapacityMah")
	private Integer batteryCapacitymAh;


	/**
	 * Kept apart from BatteryHoldingCharge_Override near the end of the fields. Neither value
	 * replaces the other inside this class, so any precedence between them lives in the code that
	 * reads both.
	 */
	@SerializedName("BatteryHoldingCharge")
	private Boolean batteryHoldingCharge;


	/**
	 * The physical-button results are Strings, unlike the Boolean sensor flags above.
	 */
	@SerializedName("PowerButton")
	private String powerButtonFunctional;


	@SerializedName("VolumeUpButton")
	private String volumeUpButtonFunctional;


	@SerializedName("VolumeDownButton")
	private String volumeDownButtonFunctional;


	@SerializedName("HomeButton")
	private String homeButtonFunctional;


	/**
	 * Front and back cameras and their flashes each get their own field. There is no combined
	 * camera result.
	 */
	@SerializedName("CameraFrontFunctional")
	private String cameraFrontFunctional;


	@SerializedName("CameraBackFunctional")
	private String cameraBackFunctional;


	@SerializedName("CameraFrontFlashFunctional")
	private String cameraFrontFlashFunctional;


	@SerializedName("CameraBackFlashFunctional")
	private String cameraBackFlashFunctional;


	@SerializedName("BatteryEstimatedCapacity")
	private Integer batteryEstimatedCapacity;

	/**
	 * Three getters and setters touch this one field: the RearCaptureWorking pair and the
	 * RearCaptureResult pair. A write through either setter is seen by both getters.
	 */
	@SerializedName("RearCaptureWorking")
	private Boolean rearCaptureWorking;


	@SerializedName("AudioEarpieceFunctional")
	private String audioEarpieceFunctional;


	@SerializedName("AudioHeadphoneFunctional")
	private String audioHeadphoneFunctional;


	/**
	 * The explicit null matches Java's default for an object field and adds no behaviour.
	 */
	@SerializedName("SimDetected")
	private Boolean simDetected = null;


	@SerializedName("BatteryChargeBroken")
	private Boolean batteryChargeBroken;


	/**
	 * The discharge and charge average deltas and the charge count are stored as given. Nothing
	 * recomputes them from the drain results list.
	 */
	@SerializedName("BatteryDischargeAverageDelta")
	private Integer batteryDischargeAverageDelta;


	@SerializedName("BatteryChargeAverageDelta")
	private Integer batteryChargeAverageDelta;


	@SerializedName("BatteryChargeCount")
	private Integer batteryChargeCount;


	/**
	 * ScreenCracked and ScreenCrackedMain further down are separate flags, as are the other LCD
	 * defects that come in plain and Main forms.
	 */
	@SerializedName("ScreenCracked")
	private Boolean screenCracked;


	@SerializedName("TemperatureNormal")
	private Boolean temperatureNormal;


	private Boolean deadPixelsFound;


	@SerializedName("AudioSpeakerFunctional")
	private String audioSpeakerFunctional;


	@SerializedName("BatteryHealthGood")
	private Boolean batteryHealthGood;


	@SerializedName("BatteryCharging")
	private Boolean batteryCharging;


	@SerializedName("BatteryDrainNormal")
	private Boolean batteryDrainNormal;


	/**
	 * Set when the object is built, so a summary serialised without a call to setTimeStamp carries
	 * its construction time. Gson replaces it only if the incoming JSON has TimeStamp. How the
	 * Date becomes text depends on the Gson instance's date settings.
	 */
	@SerializedName("TimeStamp")
	private Date timeStamp = new Date();
	
	/**
	 * From here on, most keys begin with a lowercase letter and equal their field names, while the
	 * earlier keys are capitalised. Both styles appear side by side in the same JSON object.
	 */
	@SerializedName("faceIdFunctional")
	private String faceIdFunctional;

	@SerializedName("hallSensorFunctional")
	private String hallSensorFunctional;

	@SerializedName("usbFunctional")
	private String usbFunctional;

	/**
	 * The key GoogleSignedOut differs from the field name googleAccountSignedOut. JSON readers
	 * must use the annotation string.
	 */
	@SerializedName("GoogleSignedOut")
	private Boolean googleAccountSignedOut;

	@SerializedName("LcdColor")
	private String lcdColor;

	@SerializedName("LockScreenSecured")
	private Boolean lockScreenSecured;
	
	/**
	 * The three speakerMicrophone entries (Mic, plain, Camcorder) are separate keys with no shared
	 * or derived value.
	 */
	@SerializedName("speakerMicrophoneMicFunctional")
	private String speakerMicrophoneMicFunctional;

	@SerializedName("autoRotationFunctional")
	private String autoRotationFunctional;

	@SerializedName("backKeyFunctional")
	private String backKeyFunctional;
	
	@SerializedName("headsetMicFunctional")
	private String headsetMicFunctional;
	
	@SerializedName("assistedQuickCheckFunctional")
	private String assistedQuickCheckFunctional;
	
	@SerializedName("quickCheckFunctional")
	private String quickCheckFunctional;

	@SerializedName("performanceFunctional")
	private String performanceFunctional;

	@SerializedName("noiseCancellationFunctional")
	private String noiseCancellationFunctional;

	@SerializedName("stressFunctional")
	private String stressFunctional;

	@SerializedName("sPenFunctional")
	private String sPenFunctional;

	@SerializedName("fmRadioFunctional")
	private String fmRadioFunctional;

	@SerializedName("lcdBacklightFunctional")
	private String lcdBacklightFunctional;

	@SerializedName("irisSensorFunctional")
	private String irisSensorFunctional;

	@SerializedName("lightSensorFunctional")
	private String lightSensorFunctional;

	@SerializedName("dragGestureFunctional")
	private String dragGestureFunctional;

	@SerializedName("recentAppKeyFunctional")
	private String recentAppKeyFunctional;

	@SerializedName("agpsFunctional")
	private String agpsFunctional;

	@SerializedName("sdCardFunctional")
	private String sdCardFunctional;

	@SerializedName("heartRateSensorFunctional")
	private String heartRateSensorFunctional;

	/**
	 * liveCallFunctional and liveCallTwoFunctional, like carrierSignalCheckOne and Two below, are
	 * two independent slots. Neither is filled from the other.
	 */
	@SerializedName("liveCallFunctional")
	private String liveCallFunctional;

	@SerializedName("liveCallTwoFunctional")
	private String liveCallTwoFunctional;

	@SerializedName("micRecFunctional")
	private String micRecFunctional;

	@SerializedName("nfcSensorFunctional")
	private String nfcSensorFunctional;

	@SerializedName("fingerPrintSensorFunctional")
	private String fingerPrintSensorFunctional;

	@SerializedName("cameraAutoFocusFunctional")
	private String cameraAutoFocusFunctional;

	@SerializedName("vibrationFunctional")
	private String vibrationFunctional;

	@SerializedName("multiTouchFunctional")
	private String multiTouchFunctional;

	@SerializedName("otgFunctional")
	private String otgFunctional;

	/**
	 * The eight auto and manual camera fields split by mode, side and still or video. Each is set
	 * and serialised on its own.
	 */
	@SerializedName("autoCameraBackFunctional")
	private String autoCameraBackFunctional;

	@SerializedName("autoCameraFrontFunctional")
	private String autoCameraFrontFunctional;

	@SerializedName("autoBackCameraVideoFunctional")
	private String autoBackCameraVideoFunctional;

	@SerializedName("autoFrontCameraVideoFunctional")
	private String autoFrontCameraVideoFunctional;

	@SerializedName("manualCameraBackFunctional")
	private String manualCameraBackFunctional;

	@SerializedName("manualCameraFrontFunctional")
	private String manualCameraFrontFunctional;

	@SerializedName("manualBackCameraVideoFunctional")
	private String manualBackCameraVideoFunctional;

	@SerializedName("manualFrontCameraVideoFunctional")
	private String manualFrontCameraVideoFunctional;

	/**
	 * Read by both getMultiCameraFunctional and getMultiBackCameraFunctional, and written by
	 * setMultiCameraFunctional.
	 */
	@SerializedName("multiCameraFunctional")
	private String multiCameraFunctional;

	@SerializedName("speakerMicrophoneFunctional")
	private String speakerMicrophoneFunctional;

	@SerializedName("speakerMicrophoneCamcorderFunctional")
	private String speakerMicrophoneCamcorderFunctional;

	@SerializedName("compassSensorFunctional")
	private String compassSensorFunctional;

	@SerializedName("gpsFunctional")
	private String gpsFunctional;

	@SerializedName("barometerFunctional")
	private String barometerFunctional;

	@SerializedName("proximitySensorFunctional")
	private String proximitySensorFunctional;

	@SerializedName("infraRedSensorFunctional")
	private String infraRedSensorFunctional;

	@SerializedName("carrierSignalCheckOne")
	private String carrierSignalCheckOne;

	@SerializedName("carrierSignalCheckTwo")
	private String carrierSignalCheckTwo;

	/**
	 * The LCD defect flags come in pairs, a plain key and a Main key, each pair backed by two
	 * independent Boolean fields.
	 */
	@SerializedName("LcdPink")
	private Boolean lcdPink;

	@SerializedName("LcdPinkMain")
	private Boolean lcdPinkMain;

	@SerializedName("LcdStar")
	private Boolean lcdStar;

	@SerializedName("LcdStarMain")
	private Boolean lcdStarMain;

	@SerializedName("BlackInkSpots")
	private Boolean lcdBlackInkSpots;

	@SerializedName("BlackInkSpotsMain")
	private Boolean lcdBlackInkSpotsMain;

	/**
	 * Unlike the paired Boolean defect flags, LcdColorMain and LcdColor are Strings.
	 */
	@SerializedName("LcdColorMain")
	private String lcdColorMain;

	@SerializedName("GhostImages")
	private Boolean lcdGhostImages;

	@SerializedName("GhostImagesMain")
	private Boolean lcdGhostImagesMain;

	@SerializedName("PurpleInkStain")
	private Boolean lcdPurpleInkStain;

	@SerializedName("PurpleInkStainMain")
	private Boolean lcdPurpleInkStainMain;

	@SerializedName("ColouredVerticalLines")
	private Boolean lcdColouredVerticalLines;

	@SerializedName("ColouredVerticalLinesMain")
	private Boolean lcdColouredVerticalLinesMain;

	@SerializedName("ScreenCrackedMain")
	private Boolean screenCrackedMain;

	/**
	 * The only key with an underscore. The field name keeps the underscore too, so the accessors
	 * are getBatteryHoldingCharge_Override and setBatteryHoldingCharge_Override.
	 */
	@SerializedName("BatteryHoldingCharge_Override")
	private Boolean batteryHoldingCharge_Override;

	private List<TestResultValue> batteryDrainTestResults = new ArrayList<TestResultValue>();

	/**
	 * Returns the field as stored, null included; no getter here supplies a default. Code such as
	 * if (summary.getAccelerometeFunctional()) throws NullPointerException on unboxing when the
	 * value was never set.
	 */
	public Boolean getAccelerometeFunctional() {
		return accelerometeFunctional;
	}

	public String getAgpsFunctional() {
		return agpsFunctional;
	}

	public String getAssistedQuickCheckFunctional() {
		return assistedQuickCheckFunctional;
	}

	public String getAudioEarpieceFunctional() {
		return audioEarpieceFunctional;
	}

	public String getAudioHeadphoneFunctional() {
		return audioHeadphoneFunctional;
	}

	public String getAudioSpeakerFunctional() {
		return audioSpeakerFunctional;
	}

	public String getAutoBackCameraVideoFunctional() {
		return autoBackCameraVideoFunctional;
	}

	public String getAutoCameraBackFunctional() {
		return autoCameraBackFunctional;
	}

	public String getAutoCameraFrontFunctional() {
		return autoCameraFrontFunctional;
	}

	public String getAutoFrontCameraVideoFunctional() {
		return autoFrontCameraVideoFunctional;
	}

	public String getAutoRotationFunctional() {
		return autoRotationFunctional;
	}

	public String getBackKeyFunctional() {
		return backKeyFunctional;
	}

	public String getBarometerFunctional() {
		return barometerFunctional;
	}

	@Override
	@Deprecated
	public String getWebService() {
		return null;
	}

	public Integer getBatteryAverageLevel() {
		return batteryAverageLevel;
	}

	public Integer getBatteryAveragemA() {
		return batteryAveragemA;
	}

	public Float getBatteryCapacity() {
		return batteryCapacity;
	}

	public Integer getBatteryCapacitymAh() {
		return batteryCapacitymAh;
	}

	public Integer getBatteryChargeAverageDelta() {
		return batteryChargeAverageDelta;
	}

	public Integer getBatteryChargeAverageTime() {
		return batteryChargeAverageTime;
	}

	public Boolean getBatteryChargeBroken() {
		return batteryChargeBroken;
	}

	public Integer getBatteryChargeCount() {
		return batteryChargeCount;
	}

	public Integer getBatteryChargeMaxTime() {
		return batteryChargeMaxTime;
	}

	public Integer getBatteryChargeMinTime() {
		return batteryChargeMinTime;
	}

	public Integer getBatteryChargeTotalTime() {
		return batteryChargeTotalTime;
	}

	public Boolean getBatteryCharging() {
		return batteryCharging;
	}

	public Integer getBatteryCurrentLevel() {
		return batteryCurrentLevel;
	}

	public Integer getBatteryCurrentPercent() {
		return batteryCurrentPercent;
	}

	public Integer getBatteryDischargeAverageDelta() {
		return batteryDischargeAverageDelta;
	}

	public Boolean getBatteryDrainNormal() {
		return batteryDrainNormal;
	}

	/**
	 * Returns the stored list itself, not a copy. Adding to the returned list changes this summary
	 * and shows up in later serialisation.
	 */
	public List<TestResultValue> getBatteryDrainTestResults() {
		return batteryDrainTestResults;
	}

	public Integer getBatteryEstimatedCapacity() {
		return batteryEstimatedCapacity;
	}

	public String getBatteryHealth() {
		return batteryHealth;
	}

	public Boolean getBatteryHealthGood() {
		return batteryHealthGood;
	}

	/**
	 * Returns only batteryHoldingCharge; it does not consult BatteryHoldingCharge_Override.
	 */
	public Boolean getBatteryHoldingCharge() {
		return batteryHoldingCharge;
	}

	/**
	 * Returns the override flag alone, with no fallback to batteryHoldingCharge when it is null.
	 */
	public Boolean getBatteryHoldingCharge_Override() {
		return batteryHoldingCharge_Override;
	}

	public Integer getBatteryMaxLevel() {
		return batteryMaxLevel;
	}

	public Integer getBatteryMinLevel() {
		return batteryMinLevel;
	}

	public String getBatteryStatus() {
		return batteryStatus;
	}

	public Double getBatteryTemp() {
		return batteryTemp;
	}

	public String getBlueToothWorking() {
		return blueToothWorking;
	}

	public Integer getBluetoothAverageConnectedTime() {
		return bluetoothAverageConnectedTime;
	}

	public Integer getBluetoothConnectionCount() {
		return bluetoothConnectionCount;
	}

	public Integer getBluetoothTotalConnectedTime() {
		return bluetoothTotalConnectedTime;
	}

	/**
	 * Returns the same blueToothWorking field as getBlueToothWorking; the two names differ only in
	 * the capital T.
	 */
	public String getBluetoothWorking() {
		return blueToothWorking;
	}

	public String getCameraAutoFocusFunctional() {
		return cameraAutoFocusFunctional;
	}

	public String getCameraBackFlashFunctional() {
		return cameraBackFlashFunctional;
	}

	public String getCameraBackFunctional() {
		return cameraBackFunctional;
	}

	public String getCameraFrontFlashFunctional() {
		return cameraFrontFlashFunctional;
	}

	public String getCameraFrontFunctional() {
		return cameraFrontFunctional;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getCarrierSignalCheckOne() {
		return carrierSignalCheckOne;
	}

	public String getCarrierSignalCheckTwo() {
		return carrierSignalCheckTwo;
	}

	public String getCellDataBroken() {
		return cellDataBroken;
	}

	public String getCompassSensorFunctional() {
		return compassSensorFunctional;
	}

	public Boolean getDeadPixelsFound() {
		return deadPixelsFound;
	}

	public String getDragGestureFunctional() {
		return dragGestureFunctional;
	}
	
	public String getFaceIdFunctional() {
		return faceIdFunctional;
	}
	
	public String getFingerPrintSensorFunctional() {
		return fingerPrintSensorFunctional;
	}

	public String getFmRadioFunctional() {
		return fmRadioFunctional;
	}

	public Boolean getGoogleAccountSignedOut() {
		return googleAccountSignedOut;
	}

	public String getGpsFunctional() {
		return gpsFunctional;
	}

	public Boolean getGyroscopeFunctional() {
		return gyroscopeFunctional;
	}

	public String getHallSensorFunctional() {
		return hallSensorFunctional;
	}
	
	public String getHeadsetMicFunctional() {
		return headsetMicFunctional;
	}

	public String getHeartRateSensorFunctional() {
		return heartRateSensorFunctional;
	}
	
	public String getHomeButtonFunctional() {
		return homeButtonFunctional;
	}

	public String getImei() {
		return imei;
	}

	public String getInfraRedSensorFunctional() {
		return infraRedSensorFunctional;
	}

	public String getIrisSensorFunctional() {
		return irisSensorFunctional;
	}

	public String getLcdBacklightFunctional() {
		return lcdBacklightFunctional;
	}

	public Boolean getLcdBlackInkSpots() {
		return lcdBlackInkSpots;
	}

	public Boolean getLcdBlackInkSpotsMain() {
		return lcdBlackInkSpotsMain;
	}

	public String getLcdBroken() {
		return lcdBroken;
	}

	public String getLcdColor() {
		return lcdColor;
	}

	public String getLcdColorMain() {
		return lcdColorMain;
	}

	public Boolean getLcdColouredVerticalLines() {
		return lcdColouredVerticalLines;
	}

	public Boolean getLcdColouredVerticalLinesMain() {
		return lcdColouredVerticalLinesMain;
	}

	public Boolean getLcdGhostImages() {
		return lcdGhostImages;
	}

	public Boolean getLcdGhostImagesMain() {
		return lcdGhostImagesMain;
	}

	public Boolean getLcdPink() {
		return lcdPink;
	}

	public Boolean getLcdPinkMain() {
		return lcdPinkMain;
	}

	public Boolean getLcdPurpleInkStain() {
		return lcdPurpleInkStain;
	}

	public Boolean getLcdPurpleInkStainMain() {
		return lcdPurpleInkStainMain;
	}

	public Boolean getLcdStar() {
		return lcdStar;
	}

	public Boolean getLcdStarMain() {
		return lcdStarMain;
	}
	
	public String getLightSensorFunctional() {
		return lightSensorFunctional;
	}

	public String getLiveCallFunctional() {
		return liveCallFunctional;
	}

	public String getLiveCallTwoFunctional() {
		return liveCallTwoFunctional;
	}

	public Boolean getLockScreenSecured() {
		return lockScreenSecured;
	}

	public Boolean getMagnetometerFunctional() {
		return magnetometerFunctional;
	}

	public String getMake() {
		return make;
	}

	public String getManualBackCameraVideoFunctional() {
		return manualBackCameraVideoFunctional;
	}

	public String getManualCameraBackFunctional() {
		return manualCameraBackFunctional;
	}

	public String getManualCameraFrontFunctional() {
		return manualCameraFrontFunctional;
	}

	public String getManualFrontCameraVideoFunctional() {
		return manualFrontCameraVideoFunctional;
	}

	public String getMicRecFunctional() {
		return micRecFunctional;
	}

	public String getMicrophoneFunctional() {
		return microphoneFunctional;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Returns multiCameraFunctional, the same value as getMultiCameraFunctional. This class has no
	 * separate back-camera multi-camera field.
	 */
	public String getMultiBackCameraFunctional() {
		return multiCameraFunctional;
	}

	public String getMultiCameraFunctional() {
		return multiCameraFunctional;
	}

	public String getMultiTouchFunctional() {
		return multiTouchFunctional;
	}

	public String getNfcSensorFunctional() {
		return nfcSensorFunctional;
	}

	public String getNoiseCancellationFunctional() {
		return noiseCancellationFunctional;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getOtgFunctional() {
		return otgFunctional;
	}

	public String getPerformanceFunctional() {
		return performanceFunctional;
	}

	public String getPowerButtonFunctional() {
		return powerButtonFunctional;
	}

	public String getProximitySensorFunctional() {
		return proximitySensorFunctional;
	}

	public String getQuickCheckFunctional() {
		return quickCheckFunctional;
	}

	public Long getRamAvailable() {
		return ramAvailable;
	}

	public Long getRamSize() {
		return ramSize;
	}

	/**
	 * Reads rearCaptureWorking, so it always equals getRearCaptureWorking.
	 */
	public Boolean getRearCaptureResult() {
		return rearCaptureWorking;
	}

	public Boolean getRearCaptureWorking() {
		return rearCaptureWorking;
	}

	public String getRecentAppKeyFunctional() {
		return recentAppKeyFunctional;
	}

	public Float getScreenBrightness() {
		return screenBrightness;
	}

	public Boolean getScreenCracked() {
		return screenCracked;
	}

	public Boolean getScreenCrackedMain() {
		return screenCrackedMain;
	}
	

	public Integer getScreenTimeout() {
		return screenTimeout;
	}
	
	public String getSdCardFunctional() {
		return sdCardFunctional;
	}
	
	public Boolean getSimDetected() {
		return simDetected;
	}

	public String getSpeakerMicrophoneCamcorderFunctional() {
		return speakerMicrophoneCamcorderFunctional;
	}
	
	public String getSpeakerMicrophoneFunctional() {
		return speakerMicrophoneFunctional;
	}
	
	public String getSpeakerMicrophoneMicFunctional() {
		return speakerMicrophoneMicFunctional;
	}


	public Integer getStorageCapacity() {
		return storageCapacity;
	}

	public Float getStorageUsed() {
		return storageUsed;
	}

	public String getStressFunctional() {
		return stressFunctional;
	}

	public Boolean getTemperatureNormal() {
		return temperatureNormal;
	}

	/**
	 * Returns the stored Date object itself. Date is mutable, so a caller that calls setTime on it
	 * changes this summary's timestamp.
	 */
	public Date getTimeStamp() {
		return timeStamp;
	}

	public String getTouchScreenBroken() {
		return touchScreenBroken;
	}

	public String getUsbFunctional() {
		return usbFunctional;
	}

	public String getVibrationFunctional() {
		return vibrationFunctional;
	}

	public String getVolumeDownButtonFunctional() {
		return volumeDownButtonFunctional;
	}

	public String getVolumeUpButtonFunctional() {
		return volumeUpButtonFunctional;
	}

	public String getWifiBroken() {
		return wifiBroken;
	}

	public String getsPenFunctional() {
		return sPenFunctional;
	}

	/**
	 * The four is-methods return the same boxed fields as their get counterparts and can also
	 * return null. Because they return Boolean rather than boolean, JavaBeans introspection treats
	 * the get-prefixed methods, not these, as the property readers.
	 */
	public Boolean isBatteryCharging() {
		return batteryCharging;
	}

	public Boolean isBatteryHealthGood() {
		return batteryHealthGood;
	}

	public Boolean isScreenCracked() {
		return screenCracked;
	}

	public Boolean isTemperatureNormal() {
		return temperatureNormal;
	}

	/**
	 * Like every setter here, stores the argument with no check. Passing null clears an earlier
	 * reading, and Gson then omits the key unless serializeNulls is enabled.
	 */
	public void setAccelerometeFunctional(Boolean accelerometeFunctional) {
		this.accelerometeFunctional = accelerometeFunctional;
	}

	public void setAgpsFunctional(String agpsFunctional) {
		this.agpsFunctional = agpsFunctional;
	}

	public void setAssistedQuickCheckFunctional(String assistedQuickCheckFunctional) {
		this.assistedQuickCheckFunctional = assistedQuickCheckFunctional;
	}

	public void setAudioEarpieceFunctional(String audioEarpieceFunctional) {
		this.audioEarpieceFunctional = audioEarpieceFunctional;
	}
	
	public void setAudioHeadphoneFunctional(String audioHeadphoneFunctional) {
		this.audioHeadphoneFunctional = audioHeadphoneFunctional;
	}
	
	public void setAudioSpeakerFunctional(String audioSpeakerFunctional) {
		this.audioSpeakerFunctional = audioSpeakerFunctional;
	}
	
	public void setAutoBackCameraVideoFunctional(String autoBackCameraVideoFunctional) {
		this.autoBackCameraVideoFunctional = autoBackCameraVideoFunctional;
	}
	
	public void setAutoCameraBackFunctional(String autoCameraBackFunctional) {
		this.autoCameraBackFunctional = autoCameraBackFunctional;
	}
	
	public void setAutoCameraFrontFunctional(String autoCameraFrontFunctional) {
		this.autoCameraFrontFunctional = autoCameraFrontFunctional;
	}
	
	public void setAutoFrontCameraVideoFunctional(String autoFrontCameraVideoFunctional) {
		this.autoFrontCameraVideoFunctional = autoFrontCameraVideoFunctional;
	}
	
	public void setAutoRotationFunctional(String autoRotationFunctional) {
		this.autoRotationFunctional = autoRotationFunctional;
	}

	public void setBackKeyFunctional(String backKeyFunctional) {
		this.backKeyFunctional = backKeyFunctional;
	}
	
	public void setBarometerFunctional(String barometerFunctional) {
		this.barometerFunctional = barometerFunctional;
	}

	public void setBatteryAverageLevel(Integer batteryAverageLevel) {
		this.batteryAverageLevel = batteryAverageLevel;
	}

	public void setBatteryAveragemA(Integer batteryAveragemA) {
		this.batteryAveragemA = batteryAveragemA;
	}

	public void setBatteryCapacity(Float batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	public void setBatteryCapacitymAh(Integer batteryCapacitymAh) {
		this.batteryCapacitymAh = batteryCapacitymAh;
	}

	public void setBatteryChargeAverageDelta(Integer batteryChargeAverageDelta) {
		this.batteryChargeAverageDelta = batteryChargeAverageDelta;
	}

	public void setBatteryChargeAverageTime(Integer batteryChargeAverageTime) {
		this.batteryChargeAverageTime = batteryChargeAverageTime;
	}

	public void setBatteryChargeBroken(Boolean batteryChargeBroken) {
		this.batteryChargeBroken = batteryChargeBroken;
	}

	public void setBatteryChargeCount(Integer batteryChargeCount) {
		this.batteryChargeCount = batteryChargeCount;
	}

	public void setBatteryChargeMaxTime(Integer batteryChargeMaxTime) {
		this.batteryChargeMaxTime = batteryChargeMaxTime;
	}

	public void setBatteryChargeMinTime(Integer batteryChargeMinTime) {
		this.batteryChargeMinTime = batteryChargeMinTime;
	}

	public void setBatteryChargeTotalTime(Integer batteryChargeTotalTime) {
		this.batteryChargeTotalTime = batteryChargeTotalTime;
	}

	public void setBatteryCharging(Boolean batteryCharging) {
		this.batteryCharging = batteryCharging;
	}

	public void setBatteryCurrentLevel(Integer batteryCurrentLevel) {
		this.batteryCurrentLevel = batteryCurrentLevel;
	}

	public void setBatteryCurrentPercent(Integer batteryCurrentPercent) {
		this.batteryCurrentPercent = batteryCurrentPercent;
	}

	public void setBatteryDischargeAverageDelta(Integer batteryDischargeAverageDelta) {
		this.batteryDischargeAverageDelta = batteryDischargeAverageDelta;
	}

	public void setBatteryDrainNormal(Boolean batteryDrainNormal) {
		this.batteryDrainNormal = batteryDrainNormal;
	}

	/**
	 * Keeps the caller's list reference, so later edits the caller makes to that list also change
	 * this summary. Passing null replaces the initial empty list with null.
	 */
	public void setBatteryDrainTestResults(List<TestResultValue> batteryDrainTestResults) {
		this.batteryDrainTestResults = batteryDrainTestResults;
	}

	public void setBatteryEstimatedCapacity(Integer batteryEstimatedCapacity) {
		this.batteryEstimatedCapacity = batteryEstimatedCapacity;
	}

	public void setBatteryHealth(String batteryHealth) {
		this.batteryHealth = batteryHealth;
	}

	public void setBatteryHealthGood(Boolean batteryHealthGood) {
		this.batteryHealthGood = batteryHealthGood;
	}

	public void setBatteryHoldingCharge(Boolean batteryHoldingCharge) {
		this.batteryHoldingCharge = batteryHoldingCharge;
	}

	/**
	 * Changes only the override field. batteryHoldingCharge keeps whatever value it had.
	 */
	public void setBatteryHoldingCharge_Override(Boolean batteryHoldingCharge_Override) {
		this.batteryHoldingCharge_Override = batteryHoldingCharge_Override;
	}

	public void setBatteryMaxLevel(Integer batteryMaxLevel) {
		this.batteryMaxLevel = batteryMaxLevel;
	}

	public void setBatteryMinLevel(Integer batteryMinLevel) {
		this.batteryMinLevel = batteryMinLevel;
	}

	public void setBatteryStatus(String batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	public void setBatteryTemp(Double batteryTemp) {
		this.batteryTemp = batteryTemp;
	}

	/**
	 * The one writer for blueToothWorking, so both getBlueToothWorking and getBluetoothWorking see
	 * the new value.
	 */
	public void setBlueToothWorking(String blueToothWorking) {
		this.blueToothWorking = blueToothWorking;
	}

	public void setBluetoothAverageConnectedTime(Integer bluetoothAverageConnectedTime) {
		this.bluetoothAverageConnectedTime = bluetoothAverageConnectedTime;
	}

	public void setBluetoothConnectionCount(Integer bluetoothConnectionCount) {
		this.bluetoothConnectionCount = bluetoothConnectionCount;
	}

	public void setBluetoothTotalConnectedTime(Integer bluetoothTotalConnectedTime) {
		this.bluetoothTotalConnectedTime = bluetoothTotalConnectedTime;
	}
	
	public void setCameraAutoFocusFunctional(String cameraAutoFocusFunctional) {
		this.cameraAutoFocusFunctional = cameraAutoFocusFunctional;
	}
	
	public void setCameraBackFlashFunctional(String cameraBackFlashFunctional) {
		this.cameraBackFlashFunctional = cameraBackFlashFunctional;
	}
	
	public void setCameraBackFunctional(String cameraBackFunctional) {
		this.cameraBackFunctional = cameraBackFunctional;
	}
	
	public void setCameraFrontFlashFunctional(String cameraFrontFlashFunctional) {
		this.cameraFrontFlashFunctional = cameraFrontFlashFunctional;
	}
	
	public void setCameraFrontFunctional(String cameraFrontFunctional) {
		this.cameraFrontFunctional = cameraFrontFunctional;
	}
	
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	
	public void setCarrierSignalCheckOne(String carrierSignalCheckOne) {
		this.carrierSignalCheckOne = carrierSignalCheckOne;
	}
	
	public void setCarrierSignalCheckTwo(String carrierSignalCheckTwo) {
		this.carrierSignalCheckTwo = carrierSignalCheckTwo;
	}

	public void setCellDataBroken(String cellDataBroken) {
		this.cellDataBroken = cellDataBroken;
	}

	public void setCompassSensorFunctional(String compassSensorFunctional) {
		this.compassSensorFunctional = compassSensorFunctional;
	}

	public void setDeadPixelsFound(Boolean deadPixelsFound) {
		this.deadPixelsFound = deadPixelsFound;
	}
	
	public void setDragGestureFunctional(String dragGestureFunctional) {
		this.dragGestureFunctional = dragGestureFunctional;
	}
	
	public void setFaceIdFunctional(String faceIdFunctional) {
		this.faceIdFunctional = faceIdFunctional;
	}
	
	public void setFingerPrintSensorFunctional(String fingerPrintSensorFunctional) {
		this.fingerPrintSensorFunctional = fingerPrintSensorFunctional;
	}
	
	public void setFmRadioFunctional(String fmRadioFunctional) {
		this.fmRadioFunctional = fmRadioFunctional;
	}

	public void setGoogleAccountSignedOut(Boolean googleAccountSignedOut) {
		this.googleAccountSignedOut = googleAccountSignedOut;
	}

	public void setGpsFunctional(String gpsFunctional) {
		this.gpsFunctional = gpsFunctional;
	}

	public void setGyroscopeFunctional(Boolean gyroscopeFunctional) {
		this.gyroscopeFunctional = gyroscopeFunctional;
	}

	public void setHallSensorFunctional(String hallSensorFunctional) {
		this.hallSensorFunctional = hallSensorFunctional;
	}
	
	public void setHeadsetMicFunctional(String headsetMicFunctional) {
		this.headsetMicFunctional = headsetMicFunctional;
	}
	
	public void setHeartRateSensorFunctional(String heartRateSensorFunctional) {
		this.heartRateSensorFunctional = heartRateSensorFunctional;
	}
	
	public void setHomeButtonFunctional(String homeButtonFunctional) {
		this.homeButtonFunctional = homeButtonFunctional;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setInfraRedSensorFunctional(String infraRedSensorFunctional) {
		this.infraRedSensorFunctional = infraRedSensorFunctional;
	}
	
	public void setIrisSensorFunctional(String irisSensorFunctional) {
		this.irisSensorFunctional = irisSensorFunctional;
	}
	
	public void setLcdBacklightFunctional(String lcdBacklightFunctional) {
		this.lcdBacklightFunctional = lcdBacklightFunctional;
	}

	public void setLcdBlackInkSpots(Boolean lcdBlackInkSpots) {
		this.lcdBlackInkSpots = lcdBlackInkSpots;
	}

	public void setLcdBlackInkSpotsMain(Boolean lcdBlackInkSpotsMain) {
		this.lcdBlackInkSpotsMain = lcdBlackInkSpotsMain;
	}

	public void setLcdBroken(String lcdBroken) {
		this.lcdBroken = lcdBroken;
	}

	public void setLcdColor(String lcdColor) {
		this.lcdColor = lcdColor;
	}

	public void setLcdColorMain(String lcdColorMain) {
		this.lcdColorMain = lcdColorMain;
	}
	
	public void setLcdColouredVerticalLines(Boolean lcdColouredVerticalLines) {
		this.lcdColouredVerticalLines = lcdColouredVerticalLines;
	}
	
	public void setLcdColouredVerticalLinesMain(Boolean lcdColouredVerticalLinesMain) {
		this.lcdColouredVerticalLinesMain = lcdColouredVerticalLinesMain;
	}	

	public void setLcdGhostImages(Boolean lcdGhostImages) {
		this.lcdGhostImages = lcdGhostImages;
	}

	public void setLcdGhostImagesMain(Boolean lcdGhostImagesMain) {
		this.lcdGhostImagesMain = lcdGhostImagesMain;
	}

	public void setLcdPink(Boolean lcdPink) {
		this.lcdPink = lcdPink;
	}

	public void setLcdPinkMain(Boolean lcdPinkMain) {
		this.lcdPinkMain = lcdPinkMain;
	}

	public void setLcdPurpleInkStain(Boolean lcdPurpleInkStain) {
		this.lcdPurpleInkStain = lcdPurpleInkStain;
	}

	public void setLcdPurpleInkStainMain(Boolean lcdPurpleInkStainMain) {
		this.lcdPurpleInkStainMain = lcdPurpleInkStainMain;
	}

	public void setLcdStar(Boolean lcdStar) {
		this.lcdStar = lcdStar;
	}

	public void setLcdStarMain(Boolean lcdStarMain) {
		this.lcdStarMain = lcdStarMain;
	}
	
	public void setLightSensorFunctional(String lightSensorFunctional) {
		this.lightSensorFunctional = lightSensorFunctional;
	}
	
	public void setLiveCallFunctional(String liveCallFunctional) {
		this.liveCallFunctional = liveCallFunctional;
	}
	
	public void setLiveCallTwoFunctional(String liveCallTwoFunctional) {
		this.liveCallTwoFunctional = liveCallTwoFunctional;
	}
	
	public void setLockScreenSecured(Boolean lockScreenSecured) {
		this.lockScreenSecured = lockScreenSecured;
	}

	public void setMagnetometerFunctional(Boolean magnetometerFunctional) {
		this.magnetometerFunctional = magnetometerFunctional;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setManualBackCameraVideoFunctional(String manualBackCameraVideoFunctional) {
		this.manualBackCameraVideoFunctional = manualBackCameraVideoFunctional;
	}

	public void setManualCameraBackFunctional(String manualCameraBackFunctional) {
		this.manualCameraBackFunctional = manualCameraBackFunctional;
	}
	
	public void setManualCameraFrontFunctional(String manualCameraFrontFunctional) {
		this.manualCameraFrontFunctional = manualCameraFrontFunctional;
	}

	public void setManualFrontCameraVideoFunctional(String manualFrontCameraVideoFunctional) {
		this.manualFrontCameraVideoFunctional = manualFrontCameraVideoFunctional;
	}
	
	public void setMicRecFunctional(String micRecFunctional) {
		this.micRecFunctional = micRecFunctional;
	}
	
	public void setMicrophoneFunctional(String microphoneFunctional) {
		this.microphoneFunctional = microphoneFunctional;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Changes the value both getMultiCameraFunctional and getMultiBackCameraFunctional return.
	 */
	public void setMultiCameraFunctional(String multiCameraFunctional) {
		this.multiCameraFunctional = multiCameraFunctional;
	}

	public void setMultiTouchFunctional(String multiTouchFunctional) {
		this.multiTouchFunctional = multiTouchFunctional;
	}

	public void setNfcSensorFunctional(String nfcSensorFunctional) {
		this.nfcSensorFunctional = nfcSensorFunctional;
	}

	public void setNoiseCancellationFunctional(String noiseCancellationFunctional) {
		this.noiseCancellationFunctional = noiseCancellationFunctional;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOtgFunctional(String otgFunctional) {
		this.otgFunctional = otgFunctional;
	}

	public void setPerformanceFunctional(String performanceFunctional) {
		this.performanceFunctional = performanceFunctional;
	}
	
	public void setPowerButtonFunctional(String powerButtonFunctional) {
		this.powerButtonFunctional = powerButtonFunctional;
	}

	public void setProximitySensorFunctional(String proximitySensorFunctional) {
		this.proximitySensorFunctional = proximitySensorFunctional;
	}

	public void setQuickCheckFunctional(String quickCheckFunctional) {
		this.quickCheckFunctional =quickCheckFunctional;
	}
	
	public void setRamAvailable(Long ramAvailable) {
		this.ramAvailable = ramAvailable;
	}

	public void setRamSize(Long ramSize) {
		this.ramSize = ramSize;
	}
	
	/**
	 * Writes the same field as setRearCaptureWorking. Whichever of the two runs last decides the
	 * value both getters return.
	 */
	public void setRearCaptureResult(Boolean rearCaptureWorking) {
		this.rearCaptureWorking = rearCaptureWorking;
	}
	
	public void setRearCaptureWorking(Boolean rearCaptureWorking) {
		this.rearCaptureWorking = rearCaptureWorking;
	}

	public void setRecentAppKeyFunctional(String recentAppKeyFunctional) {
		this.recentAppKeyFunctional = recentAppKeyFunctional;
	}

	public void setScreenBrightness(Float screenBrightness) {
		this.screenBrightness = screenBrightness;
	}

	public void setScreenCracked(Boolean screenCracked) {
		this.screenCracked = screenCracked;
	}

	public void setScreenCrackedMain(Boolean screenCrackedMain) {
		this.screenCrackedMain = screenCrackedMain;
	}

	public void setScreenTimeout(Integer screenTimeout) {
		this.screenTimeout = screenTimeout;
	}
	
	public void setSdCardFunctional(String sdCardFunctional) {
		this.sdCardFunctional = sdCardFunctional;
	}
	
	public void setSimDetected(Boolean simDetected) {
		this.simDetected = simDetected;
	}

	public void setSpeakerMicrophoneCamcorderFunctional(String speakerMicrophoneCamcorderFunctional) {
		this.speakerMicrophoneCamcorderFunctional = speakerMicrophoneCamcorderFunctional;
	}
	
	public void setSpeakerMicrophoneFunctional(String speakerMicrophoneFunctional) {
		this.speakerMicrophoneFunctional = speakerMicrophoneFunctional;
	}
	
	public void setSpeakerMicrophoneMicFunctional(String speakerMicrophoneMicFunctional) {
		this.speakerMicrophoneMicFunctional = speakerMicrophoneMicFunctional;
	}
	
	public void setStorageCapacity(Integer storageCapacity) {
		this.storageCapacity = storageCapacity;
	}

	public void setStorageUsed(Float storageUsed) {
		this.storageUsed = storageUsed;
	}

	public void setStressFunctional(String stressFunctional) {
		this.stressFunctional = stressFunctional;
	}
	
	public void setTemperatureNormal(Boolean temperatureNormal) {
		this.temperatureNormal = temperatureNormal;
	}

	/**
	 * Stores the given Date reference, so later changes to that Date show through. Passing null
	 * drops the construction-time default, and by default Gson then omits TimeStamp.
	 */
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setTouchScreenBroken(String touchScreenBroken) {
		this.touchScreenBroken = touchScreenBroken;
	}

	public void setUsbFunctional(String usbFunctional) {
		this.usbFunctional = usbFunctional;
	}

	public void setVibrationFunctional(String vibrationFunctional) {
		this.vibrationFunctional = vibrationFunctional;
	}

	public void setVolumeDownButtonFunctional(String volumeDownButtonFunctional) {
		this.volumeDownButtonFunctional = volumeDownButtonFunctional;
	}
	
	public void setVolumeUpButtonFunctional(String volumeUpButtonFunctional) {
		this.volumeUpButtonFunctional = volumeUpButtonFunctional;
	}

	public void setWifiBroken(String wifiBroken) {
		this.wifiBroken = wifiBroken;
	}
	
	/**
	 * The accessor names getsPenFunctional and setsPenFunctional keep the lowercase s from the
	 * field name. The JSON key sPenFunctional comes from the annotation, not from these names.
	 */
	public void setsPenFunctional(String sPenFunctional) {
		this.sPenFunctional = sPenFunctional;
	}

}
