/*
 * Runs a compass check. The fragment shows a title, instruction text and an optional Lottie
 * animation, then either asks for a permission or starts the sensor step. One second later it
 * registers itself for sensor events. The first orientation sensor is used directly when the
 * device has one. Otherwise accelerometer and magnetometer readings are combined into an azimuth.
 * The test passes once the rounded heading lands within a few degrees of north while the fragment
 * is not paused, and the heading is reported through mListener. The Next button stops the sensors
 * and offers fail, skip or retry. The handler runnable, the listener registration and the mode
 * flags are shared state, and unregisterSensorListner resets them.
 */
package com.pelritix.fragment

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.DataProvider
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.util.AppUtils

import kotlin.math.abs

/**
 * Acts as its own click listener for the Next button and its own SensorEventListener, so every
 * sensor registration and unregistration in this class passes this instance.
 */
class FragmentCompassExecution : ParentFragment(), View.OnClickListener, SensorEventListener {

    private val logTag = "FragCompassExc"
    private lateinit var sensorManager: SensorManager
    /**
     * Orientation sensors found by checkSensorAvailability. rotateCompassNow uses its first entry,
     * or switches to the accelerometer and magnetometer mode when it is null or empty.
     */
    private var sensorList: List<Sensor>? = null

    private var textView_sdk_test_instruction: TextView? = null
    private var textView_sdk_test_title: TextView? = null
    private var textView_execution_second_info: TextView? = null
    private var textView_replay_sound: TextView? = null
    var button_next: Button? = null
    var animationView: LottieAnimationView? = null

    private var sensorAvailability = false
    private var mSensorManager: SensorManager? = null
    private var compassSensor: List<Sensor>? = null

    /**
     * Set only by rotateCompassNow. unregisterSensorListner unregisters and clears the mode flags
     * only while this is true, so calling it repeatedly is harmless.
     */
    private var sensorRunning = false
    /**
     * onSensorChanged takes the orientation-sensor branch when this is set and the
     * accelerometer/magnetometer branch when the next flag is set. rotateCompassNow sets one and
     * clears the other.
     */
    var isCompassTestActive = false
    var isCompassTestNewLogicActive = false
    private var sensorValue = 0
    private var isResultSend = false
    private var isDialogVisible = false
    /**
     * Kept in step with onResume and onPause. While it is true, a qualifying heading is not
     * reported and the listener stays registered.
     */
    private var isPause = false
    /**
     * Delays sensor registration by one second after checkSensorAvailability. The same runnable is
     * removed in unregisterSensorListner and onDestroy, so no delayed registration happens after
     * leaving.
     */
    private var compassHandler: Handler? = null
    private val rotateCompassRunnable = Runnable { rotateCompassNow() }

    /**
     * Latest accelerometer and magnetometer vectors. Both are read on every event of either type,
     * so a vector keeps its last value until its own sensor reports again.
     */
    private val mGData = FloatArray(3)
    private val mMData = FloatArray(3)
    /**
     * 16-element matrices, which SensorManager accepts as 4x4 rotation and inclination matrices.
     * mOrientation receives azimuth, pitch and roll in radians.
     */
    private val mR = FloatArray(16)
    private val mI = FloatArray(16)
    private val mOrientation = FloatArray(3)

    companion object {
        const val TAG = "FragmentFirstSetExecution"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the DataProvider passed under "extra_input_action" and binds the views. Any exception
     * goes to mListener.fragmentError, and the inflated view is still returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false)
        try {
            val bundle = arguments
            if (bundle != null) {
                mDataProvider = bundle.getParcelable<DataProvider>("extra_input_action")
            }

            animationView = view.findViewById(R.id.animationView)
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title)
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction)
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info)
            textView_replay_sound = view.findViewById(R.id.textView_replay_sound)
            button_next = view.findViewById(R.id.button_sdk_next)
            button_next?.setOnClickListener(this)

        } catch (e: Exception) {
            mListener?.fragmentError(e)
        }
        return view
    }

    /**
     * After the UI is set up, a test that needs a permission only sends the request from here. The
     * sensor step starts directly only when no permission check is needed. Nothing starts when
     * mListener is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "onActivityCreated", "")
        super.onActivityCreated(savedInstanceState)
        try {
            setupUI()
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded){
                    val permissionNeeded = mDataProvider.permission
                    mListener?.RequestPermission(permissionNeeded)
                }else {
                    showInstructionDialog()
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, logTag, "onActivityCreated", "excp" + e.message)
            mListener?.fragmentError(e)
        }
    }

    private fun setupUI() {
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "setupUI", "")
        // Any exception is swallowed, so a missing view or provider field can leave the screen
        // partly filled without an error.
        try {
            val jsonUtil = JsonUtil()

            if (mDataProvider.isLottieImage) {
                animationView!!.setAnimation(mDataProvider.drawableID)
                animationView!!.repeatCount = LottieDrawable.INFINITE
            } else {
                animationView!!.visibility = View.GONE
            }
            textView_sdk_test_title!!.text = mDataProvider.title
            textView_sdk_test_instruction!!.text = mDataProvider.infoText
            textView_execution_second_info!!.text = requireActivity().getString(R.string.sdk__charging_test_checking)

            jsonUtil.setButtonShape(context, button_next)

            //disabling next button
            setButtonDisable(button_next)
            button_next?.setTag("yesnobutton")
            textView_sdk_test_title!!.setTag("titletext")

            updateColorConfig()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows no dialog here. When enabled, it speaks the first instruction through TTS and then
     * goes straight to the sensor availability check.
     */
    override fun showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable) {
            initializeTTS(activity, mDataProvider.firstInstructionMessage)
        }

        checkSensorAvailability()

        isDialogVisible= false
    }

    override fun onComplete(result: Result) {
    }

    override fun onResume() {
        super.onResume()
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onClick(v: View) {
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "onClick", "")
        val id = v.id
        if (id == R.id.button_sdk_next) {
            // The sensors are stopped before the confirmation dialog appears, so no result can be
            // reported while the user is choosing.
            unregisterSensorListner()
            isDialogVisible = true
            showNextButtonClickConfirmationAlert(mDataProvider)
            LoggerSDK.getInstance().log(context, Log.INFO, logTag, "onClick", "button_sdk_next")
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Both branches report a heading with ResultBuilder code 10001. Each branch unregisters first,
     * which also clears both mode flags, so later queued events fall through both checks and no
     * second result is sent.
     */
    override fun onSensorChanged(event: SensorEvent?) {

        LoggerSDK.getInstance().debugLog(context,"$logTag onSensorChanged")
        LoggerSDK.getInstance().debugLog(context,"$logTag onSensorChanged isCompassTestActive $isCompassTestActive isCompassTestNewLogicActive $isCompassTestNewLogicActive")

        //Old logic
        if (isCompassTestActive) {
            // This branch sits outside the try block, so an exception here reaches the sensor
            // framework instead of the skip path below.
            if(event!!.sensor.type == Sensor.TYPE_ORIENTATION){
                val valueX = event.values?.get(0)
                // For the orientation sensor, values[0] is the azimuth in degrees from 0 to 360,
                // rounded to the nearest integer. For example, 358.6 becomes 359.
                sensorValue = Math.round(valueX!!)
                LoggerSDK.getInstance().debugLog(context,"$logTag old logic onSensorChanged value $sensorValue")
                val doubleValue = sensorValue.toDouble()
                // Passing values are 1 to 4 or above 355. A reading of 0.3 rounds to 0 and does
                // not pass, because zero is excluded explicitly, while 4.4 rounds to 4 and passes.
                if (sensorValue != 0 && (doubleValue > 355 || doubleValue < 5)) {
                    if (!isResultSend && !isPause) {
                        unregisterSensorListner()
                        mListener?.ExecutionDone(ResultBuilder().getResult(10001, 0,sensorValue,null,mDataProvider.testID))
                    }
                }
            }
        }

        if (isCompassTestNewLogicActive){
            LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic === ")
            try {
                // Stays 0 when the event or its sensor is null. Zero matches neither accepted
                // type, so such an event is logged and ignored.
                var type:Int = 0
                if(event == null){
                    LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic event is null ")
                }else{
                    if(event.sensor == null){
                        LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic event.sensor is null ")
                    }else{
                        type = event.sensor.type
                    }
                }
                LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged type $type")

                // events from other sensor types are ignored
                if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_MAGNETIC_FIELD) {
                    val data:FloatArray
                    when(type){
                        Sensor.TYPE_ACCELEROMETER -> { data = mGData  }
                        Sensor.TYPE_MAGNETIC_FIELD -> { data = mMData }
                        else -> {
                            data = FloatArray(3)
                            LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic sensor type not matched ")
                            isCompassTestActive = false
                            isCompassTestNewLogicActive = false
                            unregisterSensorListner()
                            LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "new logic sensor type not matched ")
                            mListener?.actionSkip(113)
                            return
                        }
                    }

                    // Copies the three axis values into the array belonging to the event's sensor
                    // type.
                    for (i in 0..2) {
                        data[i] = event!!.values[i]
                    }

                    // Combines the most recent gravity and geomagnetic vectors, so a heading is
                    // only meaningful once both sensors have delivered at least one event.
                    SensorManager.getRotationMatrix(mR, mI, mGData, mMData)
                    SensorManager.getOrientation(mR, mOrientation)
                    SensorManager.getInclination(mI)

                    // Index 0 of getOrientation is the azimuth in radians, from -π to π.
                    // Multiplying by 57.29578 converts it to degrees.
                    val values = mOrientation[0]
                    val degrees = values * 57.29578f
                    // abs folds west onto east. For example, -0.05 rad gives -2.86°, which rounds
                    // to -3 and becomes 3. Values here lie between 0 and 180, so only 1 to 4 meet
                    // the test below.
                    val round = abs(Math.round(degrees).toInt())
                    LoggerSDK.getInstance().debugLog(context,"Campass test new logic val $round")
                    sensorValue = round

                    LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", " new logic onSensorChanged", " value $round")

                    if (round != 0 && (round.toDouble() > 355 || round.toDouble() < 5)) {
                        LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", " new logic onSensorChanged", " value $round")
                        if (!isResultSend && !isPause) {
                            unregisterSensorListner()
                            LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "onSensorChanged", "unregisterSensorListner")
                            if (mListener != null) {
                                mListener.ExecutionDone(ResultBuilder().getResult(10001, 0,sensorValue,null,mDataProvider.testID))
                                LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "onSensorChanged for value", " Sensor Value $round")
                            }
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic exception "+e.message)
                unregisterSensorListner()
                isCompassTestActive = false
                isCompassTestNewLogicActive = false
                mListener?.actionSkip(118)
            }
        }

    }


    /**
     * When AppUtils reports the feature as supported, this fetches the orientation sensors and
     * schedules rotateCompassNow after 1000 ms. Otherwise it shows a dialog that leads to a skip.
     * The handler is created once and reused, and each call posts the runnable again, including a
     * retry from the confirmation dialog.
     */
    fun checkSensorAvailability():Boolean {
        if (AppUtils(context).isFeatureSupportedOnDevice(context, 3003)){
            sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION)
            if (compassHandler == null) compassHandler = Handler()
            compassHandler?.postDelayed(rotateCompassRunnable, 1000)
        }else{
            showSensorNotAvailableDialog()
        }
        return sensorAvailability
    }

    fun showSensorNotAvailableDialog(){
        // The dialog cannot be cancelled, so OK is the only way out. OK skips the test with code
        // 113.
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.title)
        builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available))
        builder.setPositiveButton(getString(R.string.sdk__generic_ok)) { dialog, which ->
            unregisterSensorListner()
            mListener?.actionSkip(113)
        }
        val alert = builder.create()
        alert.show()
        SDKColorConfig(requireActivity()).applyColorToAlertButtons(alert)
    }

    /**
     * Runs on the handler one second after checkSensorAvailability. The orientation sensor is
     * preferred and registered at game rate, and the method returns early in that case.
     */
    fun rotateCompassNow(){
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "rotateCompassNow", "")
        LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "")
        if (sensorList !=null) {
            if(sensorList!!.isNotEmpty()) {
                sensorRunning = true
                isCompassTestActive = true
                isCompassTestNewLogicActive = false
                LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "registering sensor")
                sensorManager.registerListener(this, sensorList!![0], SensorManager.SENSOR_DELAY_GAME)
                return
            }
        }
        // Marked running in the fallback too, so unregisterSensorListner will later remove both
        // registrations made below.
        sensorRunning = true
        LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "sensor not initiated ")
        if(sensorList!=null){
            LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "compass sensor not null ")
            LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "rotateCompassNow", "compass sensor size "+sensorList!!.size)
        }
        isCompassTestActive = false
        isCompassTestNewLogicActive = true
        LoggerSDK.getInstance().log(context, Log.INFO, "FragmentFirstSetExecution", "startCompassTest ",
            "Compass Test sensorList is null fetching values using new logic ")

        // Both sensors register to this same listener. onSensorChanged tells them apart by
        // event.sensor.type.
        val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME)
        sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun terminateExecution() {
        unregisterSensorListner()
        LoggerSDK.getInstance().log(context, Log.INFO, "FragmentCompassExecution", "terminateExecution", "unregisterSensorListner")
    }

    /**
     * Always drops a pending delayed start, even when nothing is registered yet. Exceptions are
     * swallowed.
     */
    fun unregisterSensorListner(){
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "unregisterSensorListner", "")
        try {
            compassHandler?.removeCallbacks(rotateCompassRunnable)
            if (sensorRunning && sensorManager != null) {
                sensorRunning = false
                isCompassTestActive = false
                isCompassTestNewLogicActive = false
                sensorManager.unregisterListener(this)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        compassHandler?.removeCallbacks(rotateCompassRunnable)
        super.onDestroy()
    }

    /**
     * Yes fails the test with code 106. Skip, added only when JsonUtil allows it, skips with code
     * 117. No restarts the check through checkSensorAvailability, which waits another second
     * before registering again.
     */
    fun showNextButtonClickConfirmationAlert(mDataProvider:DataProvider) {
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.confirmDialogTitle)
        builder.setMessage(mDataProvider.confirmDialogMessage)
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, which ->
            dialog.dismiss()
            unregisterSensorListner()
            mListener?.actionEFail(106)
        }
        if (JsonUtil().isSkipVisible(context))
        {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip))
            { dialog, which ->
                dialog.dismiss()
                unregisterSensorListner()
                mListener?.actionSkip(117)
            }
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no))
        {  dialog, which ->
            dialog.dismiss()
            checkSensorAvailability()
        }
        val alert = builder.create()
        alert.show()

        // Forces upper-case text on all three buttons before the SDK button colours are applied.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = true
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = true
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = true

        SDKColorConfig(activity).applyColorToAlertButtons(alert)
    }

    /**
     * Stops TTS and the sensors, then clears mListener, so any callback still arriving reaches no
     * listener through the null-safe calls.
     */
    override fun finishFragment() {
        LoggerSDK.getInstance().log(context, Log.INFO, logTag, "finishFragment", "")
        try {
            dismissTextToSpeech()
            unregisterSensorListner()
            mListener = null
        } catch (e: Exception) {
            e.printStackTrace()
            LoggerSDK.getInstance().log(context, Log.INFO, logTag, "finishFragment", "Excp " + e.message)
        }
    }
}
