/*
 * Runs a compass check: it shows the test's title, instruction and either a Lottie animation or a
 * static icon, all taken from the DataProvider passed in the arguments. It then listens to sensors
 * until the heading lies within a few degrees of north. The DataProvider is read in onCreateView,
 * the UI is set up in onActivityCreated, and listening starts through showInstructionDialog,
 * checkSensorAvailability and a one-second delayed rotateCompassNow. It uses the orientation
 * sensor when one is listed, otherwise it computes the azimuth from accelerometer and magnetometer
 * readings. Success is reported through ExecutionDone, the fail and skip paths through
 * actionEFail/actionSkip, and unregisterSensorListner is the shared teardown that cancels the
 * pending start and clears both mode flags.
 */
package com.pelritix.fragment

import android.animation.ValueAnimator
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
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.airbnb.lottie.LottieAnimationView
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.communicator.Result
import com.pelritix.providers.DataProvider
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.util.AppUtils

/**
 * The fragment is itself the click and sensor listener, so every registration passes this, and one
 * unregisterListener(this) call removes all of its sensor registrations at once.
 */
class FragmentCompassExecutionWarehouse : ParentFragment(), View.OnClickListener, SensorEventListener {
    var sdk_test_timer_include_layout: View? = null
    var button_fail: Button? = null
    var textView_sdk_test_title: TextView? = null
    var textView_sdk_test_instruction: TextView? = null
    var textView_skip: TextView? = null
    var textView_execution_second_info: TextView? = null
    var imageView_sdk_first_set_middle_icon: ImageView? = null
    var animationView: LottieAnimationView? = null

    // MARK: - sensor variable
    //
    var mSensorManager: SensorManager? = null
    /**
     * Last rounded heading in whole degrees from either path; 0 is never accepted as a result.
     */
    var sensorValue = 0
    /**
     * Assigned only in checkSensorAvailability when the feature check passes; it is read later
     * only after rotateCompassNow has set sensorRunning.
     */
    lateinit var sensorManager: SensorManager
    private var sensorList: List<Sensor>? = null
    private var sensorAvailability = false
    /**
     * True from registration in rotateCompassNow until unregisterSensorListner, so the sensor
     * teardown runs at most once per registration.
     */
    private var sensorRunning = false
    /**
     * Set by onPause and cleared by onResume; readings that arrive while it is true never complete
     * the test.
     */
    private var isPause = false
    /**
     * Set by the fail and skip clicks so that a sensor event already in flight cannot also report
     * a result.
     */
    private var isResultSend = false
    private var compassHandler: Handler? = null
    /**
     * Selects the orientation-sensor path in onSensorChanged; rotateCompassNow sets this or
     * isCompassTestNewLogicActive, never both.
     */
    var isCompassTestActive = false
    var isCompassTestNewLogicActive = false
    val jsonUtil = JsonUtil()
    /**
     * Latest accelerometer reading; each event overwrites only its own buffer, so the other one
     * keeps its last value for the next matrix computation.
     */
    private val  mGData = FloatArray(3)
    private val mMData = FloatArray(3)
    /**
     * Sixteen-element (4x4) outputs of getRotationMatrix, reused on every event.
     */
    private val mR = FloatArray(16)
    private val mI = FloatArray(16)
    /**
     * Filled by getOrientation with azimuth, pitch and roll in radians; only the azimuth is used.
     */
    private val mOrientation = FloatArray(3)

    /**
     * Method is past of the lifecycle of this controller and called to create a view instance.
     *
     * @param inflater           Parse fragment layout
     * @param container          Attach the Fragment UI
     * @param savedInstanceState Previous saved state data
     * @return Prepared view instance after setup
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false)
        try {
            val arguments = arguments
            if (arguments != null) {
                // A missing argument leaves mDataProvider null, so the !! dereferences in setupUI
                // throw, and that exception is caught and forwarded in onActivityCreated.
                mDataProvider = arguments.getParcelable<DataProvider>("extra_input_action")
            }
            animationView = view.findViewById<LottieAnimationView>(R.id.animationView)
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer)
            imageView_sdk_first_set_middle_icon = view.findViewById<ImageView>(R.id.imageView_sdk_first_set_middle_icon)
            textView_sdk_test_title = view.findViewById<TextView>(R.id.textView_sdk_test_title)
            textView_sdk_test_instruction = view.findViewById<TextView>(R.id.textView_sdk_test_instruction)
            textView_execution_second_info = view.findViewById<TextView>(R.id.textView_sdk_test_timer)
            button_fail = view.findViewById<Button>(R.id.button_warehouse_result_sdk_fail)
            textView_skip = view.findViewById<TextView>(R.id.textView_sdk_skip)
            button_fail?.setOnClickListener(this)
            textView_skip?.setOnClickListener(this)
        } catch (e: Exception) {
            if (mListener != null) {
                mListener!!.fragmentError(e)
            }
        }
        return view
    }

    /**
     * Setups to be added after the controller has been created.
     *
     * @param savedInstanceState Information passed through from previous controller.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onActivityCreated","");
        super.onActivityCreated(savedInstanceState)
        try {
            setupUI()
            // With no listener nothing starts; when a permission check is needed, the sensor start
            // in showInstructionDialog is not reached from here.
            if (mListener != null) {
                if (mDataProvider!!.isPermissionCheckNeeded) {
                    val permissions = mDataProvider!!.permission
                    mListener?.RequestPermission(permissions)
                } else {
                    showInstructionDialog()
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onActivityCreated", "" + e.message);
            if (mListener != null) {
                mListener!!.fragmentError(e)
            }
        }
    }

    private fun setupUI() {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","setupUI","");
        // INVISIBLE rather than GONE keeps the skip text's space in the layout.
        if (!jsonUtil.isSkipVisible(context)) {
            if (textView_skip != null) textView_skip!!.visibility = View.INVISIBLE
        }
        // Exactly one of the animation and the icon is shown, and drawableID is used as the
        // resource for whichever one is visible.
        if (mDataProvider!!.isLottieImage) {
            imageView_sdk_first_set_middle_icon!!.visibility = View.GONE
            animationView!!.visibility = View.VISIBLE
            animationView!!.setAnimation(mDataProvider!!.drawableID)
            animationView!!.repeatCount = ValueAnimator.INFINITE
        } else {
            imageView_sdk_first_set_middle_icon!!.visibility = View.VISIBLE
            animationView!!.visibility = View.GONE
            imageView_sdk_first_set_middle_icon!!.setImageResource(mDataProvider!!.drawableID)
        }
        // For testID 5003 the fail button is hidden, leaving skip (if visible) and the sensor as
        // the only ways to finish.
        if (mDataProvider!!.testID == 5003) button_fail!!.visibility = View.INVISIBLE
        textView_sdk_test_title!!.text = mDataProvider!!.title
        textView_sdk_test_instruction!!.text = mDataProvider!!.infoText
        // For testIDs 3002 and 4009 the info text just set is replaced by firstInstructionMessage.
        if (mDataProvider!!.testID == 3002 || mDataProvider!!.testID == 4009) {
            textView_sdk_test_instruction!!.text = mDataProvider!!.firstInstructionMessage
        }
        textView_execution_second_info!!.text = requireActivity().getString(R.string.sdk__charging_test_checking)
        jsonUtil.setButtonShape(context, button_fail)
    }

    override fun showInstructionDialog() {
        if (mDataProvider != null) {
            // Speech of the first instruction starts before the sensor check, without waiting for
            // it to finish.
            if (mDataProvider!!.isTTSEnable) initializeTTS(activity, mDataProvider!!.firstInstructionMessage)
        }
        checkSensorAvailability()
    }

    /**
     * Called when application goes in background and up on foreground.
     */
    override fun onResume() {
        super.onResume()
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onResume","");
        isPause = false
    }

    /**
     * Called when application goes in background and up on foreground
     */
    override fun onPause() {
        super.onPause()
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onPause","");
        isPause = true
    }

    /**
     * On fragment attach handler.
     *
     * @param context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * On fragment detach handler
     */
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * On Click handler to receive pressed event
     *
     * @param v
     */
    override fun onClick(v: View) {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onClick","");
        val id = v.id
        // The whole fail branch needs a listener; isResultSend is set before unregistering so that
        // no sensor event can report success after a fail.
        if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                isResultSend = true
                unregisterSensorListner()
                button_fail!!.background = resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected)
                button_fail!!.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context, button_fail)
                mListener!!.actionEFail(106)
                LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onClick","button_warehouse_result_sdk_fail");
            }
        } else if (id == R.id.textView_sdk_skip) {
            isResultSend = true
            unregisterSensorListner()
            LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onClick","textView_sdk_skip");
            if (mListener != null) mListener!!.actionSkip(117)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        LoggerSDK.getInstance().debugLog(context,"FragmentFirstSetExecution onSensorChanged")
        LoggerSDK.getInstance().debugLog(context,"FragmentFirstSetExecution onSensorChanged isCompassTestActive $isCompassTestActive" +
                " isCompassTestNewLogicActive $isCompassTestNewLogicActive")
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees from 0 to 360; for example,
        // 357.6 rounds to 358 and 4.4 rounds to 4.
        if (isCompassTestActive) {
            if (event!!.sensor.type == Sensor.TYPE_ORIENTATION) {
                sensorValue = Math.round(event.values[0])
                LoggerSDK.getInstance().debugLog(context,"FragmentFirstSetExecution old logic onSensorChanged value $sensorValue")
                //for compass value zero not supported
                if (sensorValue != 0) {
                    // The accepted window is 356 to 360 or 1 to 4 degrees, so 359.6 (rounded to
                    // 360) passes while 5.2 (rounded to 5) does not.
                    if ((sensorValue > 355 || sensorValue < 5) && !isResultSend && !isPause) {
                        unregisterSensorListner()
                        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onSensorChanged","unregisterSensorListner");
                        if (mListener != null) {
                            val `object` = ResultBuilder().getResult(10001, 0, sensorValue, null, mDataProvider!!.testID)
                            mListener!!.ExecutionDone(`object`)
                            LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onSensorChanged"," Sensor Value $sensorValue");
                        }
                    }
                }
            }
        }
        // fallback using accelerometer and magnetometer readings
            if (isCompassTestNewLogicActive) {
                LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic === ")
                try {
                    // The type stays 0 for a null event or sensor, which falls to the else branch
                    // and ends the test with skip 113.
                    var type = 0
                    if (event != null) {
                        type = if (event.sensor != null) {
                            event.sensor.type
                        } else {
                            LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic event.sensor is null ")
                            0
                        }
                    } else {
                        LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic event is null ")
                    }
                    LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged type $type")
                    var values = FloatArray(3)
                    when (type) {
                        Sensor.TYPE_ACCELEROMETER -> values = mGData
                        Sensor.TYPE_MAGNETIC_FIELD -> values = mMData
                        else -> {
                            LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic type case not matched")
                            isCompassTestActive = false
                            isCompassTestNewLogicActive = false
                            unregisterSensorListner()
                            mListener?.actionSkip(113)
                            return
                        }
                    }
                    // Copies x, y and z into the buffer chosen above, leaving the other sensor's
                    // last reading intact.
                    for (i in 0..2) {
                        values[i] = event!!.values[i]
                    }
                    // Until both buffers hold usable readings, getRotationMatrix fails and leaves
                    // mR at zeros; getOrientation then yields an azimuth of 0, which the nonzero
                    // check below ignores.
                    SensorManager.getRotationMatrix(mR, mI, mGData, mMData)
                    SensorManager.getOrientation(mR, mOrientation)
                    SensorManager.getInclination(mI)
                    // Converts the azimuth from radians (-π to π) to degrees and takes the
                    // absolute value, so values lie between 0 and 180 and only the below-5 side of
                    // the window can match; for example, -0.05 rad gives -2.86°, which rounds to
                    // -3 and becomes 3, a pass.
                    val value = Math.abs(Math.round(mOrientation[0] * 57.29578f))
                    LoggerSDK.getInstance().debugLog(context,"Campass test new logic val $value")
                    sensorValue = value
                    if (sensorValue != 0) {
                        if ((sensorValue > 355 || sensorValue < 5) && !isResultSend && !isPause) {
                            unregisterSensorListner()
                            LoggerSDK.getInstance().debugLog(context,"FragmentFirstSetExecution new logic onSensorChanged condition pass matched ")
                            if (mListener != null) {
                                val `object` = ResultBuilder().getResult(10001, 0, sensorValue, null, mDataProvider!!.testID)
                                mListener!!.ExecutionDone(`object`)
                                LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","onSensorChanged for value"," Sensor Value $value");
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoggerSDK.getInstance().debugLog(context,"compass test onSensorChanged using new logic exception " + e.message)
                    unregisterSensorListner()
                    isCompassTestActive = false
                    isCompassTestNewLogicActive = false
                    mListener?.actionSkip(118)
                }
            }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    /**
     * Requires feature 3003 according to AppUtils; otherwise a dialog is shown and no sensor is
     * registered.
     */
    fun checkSensorAvailability(): Boolean {
        val appUtils = AppUtils(context)
        if (appUtils.isFeatureSupportedOnDevice(context, 3003)) {
            // First we get the Sensor Manager service
            sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION)
            // The Handler is bound to the calling thread's looper and kept in compassHandler so
            // that unregisterSensorListner can cancel a start that has not run yet.
            val handler = Handler()
            compassHandler = handler
            // The one-second delay separates the instruction step from the start of listening.
            handler.postDelayed({ rotateCompassNow() }, 1000)
        } else {
            showSensorNotAvailableDialog()
        }
        return sensorAvailability
    }

    /**
     * Sensor not present in the device
     */
    private fun showSensorNotAvailableDialog() {
        // The dialog cannot be cancelled, so only OK dismisses it; OK cancels any pending start
        // and skips with 113.
        val alertBuilder = AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        alertBuilder.setCancelable(false)
        alertBuilder.setTitle(mDataProvider!!.title)
        alertBuilder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available))
        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_ok)) { dialog, which ->
            unregisterSensorListner()
            mListener?.actionSkip(113)
        }
        val alert = alertBuilder.create()
        alert.show()
    }

    private fun rotateCompassNow() {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","rotateCompassNow","");
        //old logic
        if (sensorList != null) {
            if (sensorList!!.size > 0) {
                sensorRunning = true
                isCompassTestActive = true
                isCompassTestNewLogicActive = false
                LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","rotateCompassNow","registering sensor");
                sensorManager.registerListener(this, sensorList!![0], SensorManager.SENSOR_DELAY_GAME)
                return
            }
        }
        //new logic: no orientation sensor, use accelerometer and magnetometer instead
            sensorRunning = true
            LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","rotateCompassNow","sensor not initiated ");
            if (sensorList != null) {
                LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","rotateCompassNow","compass sensor not null ");
                LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","rotateCompassNow","compass sensor size ${sensorList!!.size}");
            }
            isCompassTestActive = false
            isCompassTestNewLogicActive = true
            LoggerSDK.getInstance().log(context,Log.INFO,TAG,"startCompassTest ","Compass Test sensorList is null fetching values using new logic ");
            val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * Stops listening to sensor updates.
     */
    override fun terminateExecution() {
        unregisterSensorListner()
    }

    /**
     * Always removes pending handler callbacks; the sensor part runs only while sensorRunning is
     * true, and any exception is swallowed.
     */
    private fun unregisterSensorListner() {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","unregisterSensorListner","");
        try {
            compassHandler?.removeCallbacksAndMessages(null)
            if (sensorRunning) {
                sensorRunning = false
                isCompassTestActive = false
                isCompassTestNewLogicActive = false
                // A single call removes the orientation sensor registration or both the
                // accelerometer and magnetometer registrations.
                sensorManager.unregisterListener(this)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Speech and sensors are stopped first, then the listener is cleared so that any later
     * callback finds no listener to report to.
     */
    override fun finishFragment() {
        LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","finishFragment","");
        try {
            dismissTextToSpeech()
            unregisterSensorListner()
            mListener = null
        } catch (e: Exception) {
            e.printStackTrace()
            LoggerSDK.getInstance().log(context,Log.INFO,"FragmentCompassExecutionWarehouse","finishFragment","Exception" + e.message);
        }
    }

    /**
     * Results from the communicator are not used by this fragment.
     */
    override fun onComplete(result: Result) {}

    companion object {
        /**
         * Log tag used in rotateCompassNow; the other log calls pass the class name directly.
         */
        const val TAG = "FragmentFirstSetExecution"
    }
}
