/*
 * Runs a per-image camera check: the host supplies image URIs through showSelectedImages, and the
 * fragment shows the first one, has the user choose a camera (back or front) and a zoom option,
 * then takes a yes or no verdict for that image. Each verdict becomes a sub-result whose ID
 * getTestID looks up from the camera label, a running per-camera count and the zoom label; the
 * sub-result is appended to mResultList and the image is removed from the head of listOfAllImages.
 * Pressing next then loads the following image or, once 7 back and 4 front verdicts exist, wraps
 * mResultList into one aggregate result and hands it to the listener through clickNext. The facing
 * and zoomLevel strings are shared state that loadStatusScreen resets for every image, and the
 * yes/no buttons are enabled only after both are set. An empty image list leads straight to a
 * dialog that either finishes with a result or asks the host to repeat.
 */
package com.pelritix.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.common.SDKColorConfig
import com.pelritix.communicator.Result
import com.pelritix.providers.DataProvider
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils

import java.util.Locale

/**
 * The fragment is its own View.OnClickListener, so every button registered in onCreateView is
 * routed into the single onClick dispatcher below.
 */
class FragmentMultiCameraTestExecution : ParentFragment(), View.OnClickListener {
    var imageView_sdk_test_result: ImageView? = null
    private var textView_sdk_test_result: TextView? = null
    var sdk_result_layout: ConstraintLayout? = null
    private var textView_sdk_repeat: TextView? = null
    private lateinit var mContext: Context
    private var mTestId = 0
    var button_sdk_next: Button? = null
    /**
     * Shows the image under review; loadImage loads into it and ShowImageInFullView reuses the
     * same fileUri.
     */
    private lateinit var imageView_sdk_first_set_middle_icon: ImageView
    private var textView_sdk_test_title: TextView? = null
    var buttonView_sdk_status_screen_yes: Button? = null
    var buttonView_sdk_status_screen_no: Button? = null
    var buttonViewBackCamera: ImageButton? = null
    var buttonViewFrontCamera: ImageButton? = null
    var textViewInfoCamera: TextView? = null
    var textViewInfoQuality: TextView? = null
    var textViewInfoZoom: TextView? = null
    var buttonViewMaximize: ImageButton? = null
    var buttonViewZoomIn: ImageButton? = null
    var buttonViewRegular: ImageButton? = null
    var buttonViewZoomOut: ImageButton? = null
    var linearLayoutCamera: LinearLayout? = null
    var linearLayoutZoom: LinearLayout? = null
    var linearLayoutQuality: LinearLayoutCompat? = null
    /**
     * Set by loadImage once frontCameraCount reaches 4; while set the front button stays disabled
     * and is not re-highlighted by camera clicks. Nothing in this class clears it.
     */
    private var isFrontCameraBlock = false
    /**
     * Set by loadImage once backCameraCount reaches 7, with the same effect on the back button;
     * nothing in this class clears it.
     */
    private var isBackCameraBlock = false
    /**
     * Records which camera was tapped last, true after the back button and false after the front
     * button; the delayed yes/no callbacks use it to decide which count to increment.
     */
    private var isBackPressed = false
    /**
     * Created by loadFileDialog on the UI thread and dismissed, if showing, by loadStatusScreen or
     * showCameraConfirmationDialog.
     */
    var progressDialog: ProgressDialog? = null
    private var isZoomLayoutShown = true
    private var isNextButtonPressed = false
    /**
     * Set by clickNext just before the listener is called; the auto-next callback in
     * launchNextTest skips its send once it is true, and the next button then calls clickNext
     * directly instead of opening the confirmation dialog.
     */
    private var isResultSent = false
    var TAG = "FragmentMultiCamStatus"
    /**
     * The current result: a sub-result from buildResult, an aggregate or dialog result from
     * ResultBuilder, or null after loadImage clears it. The next button reads null as "no verdict
     * yet for the image on screen".
     */
    var testResult: Result? = null
    /**
     * Holds every sub-result in the order the verdicts were given; it becomes the data of the
     * aggregate result built when all images are done.
     */
    var mResultList = ArrayList<Result>()
    var idx = 0
    /**
     * Queue of images still to check. Index 0 is the image on screen, and each yes or no verdict
     * removes it.
     */
    var listOfAllImages = java.util.ArrayList<Uri>()
    /**
     * Once true, the next button only forwards testResult through clickNext instead of advancing
     * to another image.
     */
    private var isAllImagesDone = false


    /**
     * Computed when the fragment instance is constructed, from the external storage root plus a
     * fixed camera folder; getBucketId turns a path like this into a hash string.
     */
    val CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"

    private val confirmResult: Result? = null
    var isNavigateToCamera :Boolean?=false
    /**
     * Shared instance used for button shaping; the mode, color and timer checks elsewhere create a
     * fresh JsonUtil for each call.
     */
    val jsonUtil = JsonUtil()
    /**
     * Camera label: null before the first image, "" after loadStatusScreen resets it, then "Back
     * Camera" or "Front Camera"; it is the first part of the getTestID key.
     */
    var facing: String? = null
    /**
     * Zoom label: null at first, "" after each reset, then "Regular", "Zoom In" or "Zoom Out"; it
     * is the last part of the getTestID key.
     */
    var zoomLevel: String? = null
    /**
     * Number of verdicts recorded with the back camera chosen. It is incremented before the
     * lookup, so the first back verdict uses key index 1; loadImage blocks the back camera once it
     * reaches 7.
     */
    var backCameraCount = 0
    /**
     * Number of verdicts recorded with the front camera chosen, incremented before the lookup like
     * backCameraCount; loadImage blocks the front camera once it reaches 4.
     */
    var frontCameraCount = 0
    var index = 0
    /**
     * Copied from the hosting SDKContainerActivity in setupUI when that is the host;
     * launchNextTest sets it back to false.
     */
    var isNextEnabled = false
    /**
     * ID of the latest sub-result as returned by getTestID; it is 0 when the built key has no
     * entry in the table.
     */
    var childTestId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The image currently shown, set from the head of the queue by loadStatusScreen just before
     * loadImage reads it. Being lateinit, reading it before the first image loads throws
     * UninitializedPropertyAccessException, which the catch in ShowImageInFullView logs.
     */
    lateinit var fileUri: Uri

    /**
     * Inflates the layout, takes the DataProvider from the "extra_input_action" argument and binds
     * every view, registering this fragment as the click listener. An exception here goes to the
     * listener's fragmentError, yet the inflated view is still returned, so view fields bound
     * after the failing step stay null and the ?. calls elsewhere skip them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.sdk__execution_fragment_multi_cam_image_selection, container, false)
        try {
            mContext = requireContext()
            arguments?.let {
                // With no arguments mDataProvider is left unchanged; setupUI dereferences it with
                // !! later.
                mDataProvider = it.getParcelable("extra_input_action")
            }
            imageView_sdk_first_set_middle_icon = rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon)
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title)
            button_sdk_next = rootView.findViewById(R.id.button_sdk_next)
            button_sdk_next?.setOnClickListener(this)
            // The repeat control is a TextView bound from the button_replay_sound id, which is why
            // onClick treats that id as the repeat action.
            textView_sdk_repeat = rootView.findViewById(R.id.button_replay_sound)
            textView_sdk_repeat?.setOnClickListener(this)
            imageView_sdk_test_result = rootView.findViewById(R.id.imageView_sdk_test_result)
            textView_sdk_test_result = rootView.findViewById(R.id.textView_sdk_test_result)
            sdk_result_layout = rootView.findViewById(R.id.sdk_result_layout)
            textViewInfoCamera = rootView.findViewById(R.id.textView_info)
            textViewInfoZoom = rootView.findViewById(R.id.textViewZoom)
            textViewInfoQuality = rootView.findViewById(R.id.textViewQuality)
            linearLayoutCamera = rootView.findViewById(R.id.linearLayoutCamera)
            linearLayoutZoom = rootView.findViewById(R.id.linearLayoutZoomLevel)
            linearLayoutQuality = rootView.findViewById(R.id.sdk_bottom)
            buttonView_sdk_status_screen_yes = rootView.findViewById(R.id.button_sdk_action_left)
            buttonView_sdk_status_screen_no = rootView.findViewById(R.id.button_sdk_action_right)
            buttonView_sdk_status_screen_yes?.setOnClickListener(this)
            buttonView_sdk_status_screen_no?.setOnClickListener(this)

            buttonViewMaximize = rootView.findViewById(R.id.imageButtonMaximize)
            buttonViewMaximize?.setOnClickListener(this)
            buttonViewBackCamera = rootView.findViewById(R.id.imageButtonBackCamera)
            buttonViewBackCamera?.setOnClickListener(this)
            buttonViewFrontCamera = rootView.findViewById(R.id.imageButtonFrontCamera)
            buttonViewFrontCamera?.setOnClickListener(this)
            buttonViewZoomIn = rootView.findViewById(R.id.imageButtonZoomIn)
            buttonViewZoomIn?.setOnClickListener(this)
            buttonViewRegular = rootView.findViewById(R.id.imageButtonRegular)
            buttonViewRegular?.setOnClickListener(this)
            buttonViewZoomOut = rootView.findViewById(R.id.imageButtonZoomOut)
            buttonViewZoomOut?.setOnClickListener(this)
            progressBar = rootView.findViewById(R.id.progress)
        } catch (e: Exception) {
            mListener?.fragmentError(e)
        }
        return rootView
    }

    /**
     * Lower-cases the path with the default locale and returns String.hashCode as decimal text.
     * The hash is an Int that wraps on overflow, so the text may start with a minus sign, and
     * locale-specific lower-casing can make one path hash differently under different locales.
     */
    fun getBucketId(CAMERA_IMAGE_BUCKET_NAME: String): String {
        return CAMERA_IMAGE_BUCKET_NAME.lowercase(Locale.getDefault()).hashCode().toString()
    }


    /**
     * Builds the initial screen through setupUI once the view hierarchy exists. setupUI catches
     * its own exceptions, so the catch here handles failures of the logging call itself.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", "")
            setupUI()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", "excp " + e.message)
            mListener?.fragmentError(e)
        }
    }

    /**
     * Puts the screen into its waiting state: title from the data provider, result panel hidden,
     * yes/no and next disabled, and the camera buttons tinted when execution mode is 0 and color
     * config is on. updateColorConfig runs twice, the second time after the tags are set, so the
     * title and repeat text are styled according to those tags.
     */
    private fun setupUI() {
        try {
            // Throws a NullPointerException if no DataProvider argument was supplied; the catch
            // below only logs it and leaves the rest of the setup undone.
            mTestId = mDataProvider!!.testID
            textView_sdk_test_title!!.text = mDataProvider.title

            sdk_result_layout?.visibility = View.INVISIBLE
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            // Yes and no stay disabled until enableResultButton sees both a camera and a zoom
            // choice.
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonView_sdk_status_screen_yes?.text = getString(R.string.sdk__generic_yes)
            buttonView_sdk_status_screen_no?.text = getString(R.string.sdk__generic_no)
            setButtonDisable(button_sdk_next)
            jsonUtil.setButtonShape(context, buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no, button_sdk_next, buttonViewBackCamera, buttonViewFrontCamera)

            // isNextEnabled is copied only when the host is an SDKContainerActivity; under any
            // other host it keeps its false default.
            if (activity is SDKContainerActivity) {
                val sdkContainerActivity = activity as SDKContainerActivity?
                isNextEnabled = sdkContainerActivity!!.isNextEnabled
            }
            updateColorConfig()
            val appUtils = AppUtils(mContext)
            // Primary-color tinting applies only when execution mode is 0 and color config is
            // enabled; the color comes from the "primary_color" preference, with a default of 0.
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                    buttonViewFrontCamera?.setColorFilter(primaryColor)
                    buttonViewBackCamera?.setColorFilter(primaryColor)

                    // The cast assumes the back button's background is a GradientDrawable. If it
                    // is not, a ClassCastException jumps to the catch, so the tags and the second
                    // updateColorConfig below are skipped.
                    var gradientDrawable = buttonViewBackCamera!!.background as GradientDrawable
                    gradientDrawable.setStroke(2, primaryColor)
                    buttonViewBackCamera?.invalidate()
                }
            }
            // Setting tag for first text ("title") to use color config
            textView_sdk_test_title?.tag = "titletext"

            // Setting tag for second text (repeat text) to use color config
            textView_sdk_repeat?.tag = "textbutton"
            updateColorConfig()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setupUI", "excp " + e.message)
        }
    }


    /**
     * Only tests whether the result's data is a List, inside a try whose catch logs the error,
     * prints the stack trace and reports it to the listener; nothing on screen changes.
     */
    override fun showResult(result: Result) {
        try {
            val isList = result.data is List<*>
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showResult", "excp " + e.message)
            e.printStackTrace()
            mListener?.fragmentError(e)
        }
    }

    /**
     * Entry point for the image list. It shows a wait dialog and copies the URIs into a new
     * ArrayList, so later removals leave the caller's list untouched. It then loads the first
     * image, or for an empty list asks whether the camera is not working.
     */
    override fun showSelectedImages(uris: List<Uri>) {

        try {
            // The wait dialog stays up until loadStatusScreen or showCameraConfirmationDialog
            // dismisses it.
            loadFileDialog()
            listOfAllImages = ArrayList(uris)
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFilePath", "showSelectedImages count " + listOfAllImages.size)
            if (listOfAllImages.size > 0) {
                loadStatusScreen(listOfAllImages)
            } else {
                 showCameraConfirmationDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Spinner over the main image, bound in onCreateView and hidden only by the success callback
     * in loadImage.
     */
    lateinit var progressBar: ProgressBar

     /**
      * Non-cancelable dialog shown when no images were supplied. It first dismisses the wait
      * dialog if it is showing; yes then stores a ResultBuilder result in testResult and finishes
      * through showFinalResult, while no asks the listener to repeat the action.
      */
     fun showCameraConfirmationDialog() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showCameraConfirmationDialog", "")
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
        // activity!! throws if the fragment is no longer attached to an activity.
        val alertDialogBuilder = AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.sdk__multi_camera_test_alert_title))
        alertDialogBuilder.setMessage(getString(R.string.sdk__multi_camera_test_alert_message_camera_not_working))
        // testResult has to be assigned before showFinalResult, because that method sends the
        // field and ignores its argument.
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, which ->
            testResult = ResultBuilder().getResult(10002, 8902, null, null, 8009)
            showFinalResult(testResult)
            dialog.dismiss()
        }
        alertDialogBuilder.setNegativeButton((getString(R.string.sdk__generic_confirm_dialog_no))) { dialog, which ->
            mListener?.actionRepeat()
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

        // Buttons are fetched after show(), since AlertDialog creates its button views only when
        // the dialog is built and shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setAllCaps(true) // This line makes YES text CAPS
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true)
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true)

        // apply color config to alert dialog buttons
        val config = SDKColorConfig(activity)
        // Colors are applied last, after the button views exist and their caps setting is in
        // place.
        config.applyColorToAlertButtons(alertDialog)
    }

    /**
     * Each call creates a new non-cancelable ProgressDialog on the UI thread and stores it in
     * progressDialog, replacing the reference to any earlier one.
     */
    private fun loadFileDialog() {
        activity!!.runOnUiThread { progressDialog = ProgressDialog(activity);progressDialog?.setMessage(getString(R.string.sdk__generic_please_wait)); progressDialog?.setCancelable(false); progressDialog?.show() }
    }


    /**
     * The argument is not read: the method marks every image as done and sends the current
     * testResult field through clickNext, so callers must assign testResult first. Exceptions are
     * only logged.
     */
    private fun showFinalResult(result: Result?) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showFinalResult ", "")
            isAllImagesDone=true
            clickNext()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showFinalResult ", "excp " + e.message)
        }

    }

    /**
     * Resets facing and zoomLevel to "" so each image starts with no camera or zoom choice,
     * dismisses the wait dialog, and shows listOfImage[0] through loadImage. For an empty list it
     * instead enables next, builds the aggregate result from mResultList with the data provider's
     * test ID, and finishes at once.
     */
    fun loadStatusScreen(listOfImage: ArrayList<Uri>) {
        zoomLevel = ""
        facing = ""
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "")
        try {

            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            }

            if (listOfImage.size != 0) {
                // fileUri must be set before loadImage runs, since both the Glide load and the
                // full-view dialog read it.
                fileUri = listOfImage[0]
                isZoomLayoutShown = true
                textViewInfoZoom?.visibility = View.VISIBLE
                linearLayoutZoom?.visibility = View.VISIBLE

                loadImage()

            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "listofImage==0")
                setButtonEnable(button_sdk_next)
                jsonUtil.setButtonShape(context, button_sdk_next)
                isAllImagesDone = true
                // mResultList is passed as the aggregate's data, so every sub-result recorded so
                // far goes out with it.
                testResult = ResultBuilder().getResult(10001, 0, mResultList, null, mDataProvider!!.testID)
                showFinalResult(testResult)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "excp " + e.message)
        }
    }


    /**
     * Starts an asynchronous Glide load of fileUri and, without waiting for it, resets the
     * per-image controls: yes/no grey and disabled, camera and zoom buttons enabled and
     * unselected, next disabled, result panel hidden and testResult cleared. It then blocks any
     * camera whose count has reached its cap and sets the numbered question text.
     */
    private fun loadImage() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "")
        try {

            // The request is bound to this fragment's lifecycle; skipMemoryCache(true) bypasses
            // the memory cache while DiskCacheStrategy.ALL still allows disk caching. Both
            // callbacks return false, so Glide still places the image, or the error drawable,
            // itself.
            Glide.with(this)
                .load(fileUri)
                .listener(object : RequestListener<Drawable?> {

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "onLoadFailed excp " + e?.message)

                             return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The spinner is hidden only on success; after a failed load it stays
                        // visible and the failure is only logged.
                        imageView_sdk_first_set_middle_icon.visibility=View.VISIBLE
                        progressBar.visibility=View.GONE

                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).into(imageView_sdk_first_set_middle_icon)

            imageView_sdk_first_set_middle_icon.setBackgroundColor(resources.getColor(R.color.primary_color))
            buttonViewMaximize?.setBackgroundColor(resources.getColor(R.color.primary_color))

            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false

            buttonViewZoomIn?.isEnabled=true
            buttonViewRegular?.isEnabled=true
            buttonViewZoomOut?.isEnabled=true
            buttonViewBackCamera?.isEnabled=true
            buttonViewFrontCamera?.isEnabled=true
            buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
            buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
            buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)
            jsonUtil.setButtonShape(context, buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no,buttonViewZoomIn,buttonViewRegular,buttonViewZoomOut)

            setButtonDisable(button_sdk_next)
            jsonUtil.setButtonShape(context, button_sdk_next)
            sdk_result_layout?.visibility = View.INVISIBLE
            imageView_sdk_test_result?.visibility = View.INVISIBLE
            textView_sdk_test_result?.visibility = View.INVISIBLE
            textView_sdk_repeat?.visibility = View.VISIBLE
            // Clearing testResult marks that no verdict exists for this image yet; the next button
            // depends on this null to open the confirmation dialog.
            testResult = null
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "backCameraCount $backCameraCount frontCameraCount $frontCameraCount")
            // This runs after the blanket enable above, so a capped camera ends up disabled.
            // Example: after the seventh back verdict backCameraCount is 7, so the back button is
            // greyed, disabled, shown with its selected icon, and isBackCameraBlock is set.
            if (backCameraCount >= 7) {
                isBackCameraBlock = true
                buttonViewBackCamera?.isEnabled = false
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                jsonUtil.setButtonShape(context, buttonViewBackCamera)
            } else {
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                jsonUtil.setButtonShape(context, buttonViewBackCamera)
            }

            // Same cap for the front camera at 4, matching the four front entries in getTestID's
            // table.
            if (frontCameraCount >= 4) {
                isFrontCameraBlock = true
                buttonViewFrontCamera?.isEnabled = false
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                jsonUtil.setButtonShape(context, buttonViewFrontCamera)
            } else {
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                jsonUtil.setButtonShape(context, buttonViewFrontCamera)

            }
            var qustionString=""
             // The only caller, loadStatusScreen, sets zoomLevel to "" just before this, so this
             // branch gives the "3. " prefix.
             if (zoomLevel=="") {
                 Log.e(TAG, "loadImage zoomLevel if" )
                 qustionString="3. " +resources.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo_que_three)
            }
            else
            {
                Log.e(TAG, "loadImage zoomLevel else" )
                qustionString="2. " +resources.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo_que_three)
            }
            textViewInfoQuality?.text = qustionString

            val appUtils = AppUtils(mContext)
            // Same execution-mode and color-config gate as setupUI, here also tinting the main
            // image background, the maximize button and the three zoom buttons.
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                    buttonViewFrontCamera?.setColorFilter(primaryColor)
                    buttonViewBackCamera?.setColorFilter(primaryColor)
                    imageView_sdk_first_set_middle_icon.setBackgroundColor(primaryColor)
                    buttonViewMaximize?.setBackgroundColor(primaryColor)
                    buttonViewZoomIn?.setColorFilter(primaryColor)
                    buttonViewZoomOut?.setColorFilter(primaryColor)
                    buttonViewRegular?.setColorFilter(primaryColor)
                }
            }
    } catch (e: Exception) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "excp " + e.message)
        }
    }

    /**
     * Shows the verdict for the current image. It locks yes/no, camera and zoom buttons, hides the
     * repeat text, enables next and clears its tag, then shows a pass panel when the result's
     * value is 1 or a fail panel when it is 0. A null result or any other value leaves the panel
     * hidden, and updateColorConfig runs after the try so colors refresh even if a step throws.
     */
    private fun loadStatusResult(result: Result?) {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusResult ", "")
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonViewBackCamera?.isEnabled = false
            buttonViewFrontCamera?.isEnabled = false
            buttonViewZoomIn?.isEnabled = false
            buttonViewRegular?.isEnabled = false
            buttonViewZoomOut?.isEnabled = false

            textView_sdk_repeat?.visibility = View.INVISIBLE
            button_sdk_next?.isEnabled = true
            setButtonEnable(button_sdk_next)
            button_sdk_next?.isEnabled = true
            button_sdk_next?.tag = null
            jsonUtil.setButtonShape(context, button_sdk_next)

            // The null check comes before each comparison. Traced: the yes handler builds a
            // sub-result with value 0, which takes the second branch and shows the fail icon,
            // while the no handler builds value 1 and shows the pass icon.
            val pickImage = result?.getTestResult()
            if (pickImage != null && pickImage == 1) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_pass_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_nice_work)
                buttonView_sdk_status_screen_no?.isEnabled = false

            } else if (pickImage != null && pickImage == 0) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_fail_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_fail)
                    buttonView_sdk_status_screen_yes?.isEnabled = false
            }

        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusResult ", "excp " + e.message)
        }
        updateColorConfig()

    }


    /**
     * Schedules an automatic clickNext after the configured auto-next timer and sets isNextEnabled
     * to false. Handler() binds to the calling thread's Looper, so this must be called on a thread
     * that has one; the callback sends nothing if a result has already gone out.
     */
    private fun launchNextTest() {

        LoggerSDK.getInstance().debugLog(context, "$TAG launchNextTest ")
        isNextEnabled = false
        try {
            // The timer value is taken as seconds; for example 3 becomes 3000 ms for postDelayed.
            val nextTestTimeDelay = JsonUtil().getAutoNextTimer(context) * 1000
            Handler().postDelayed({

                if (!isResultSent) {
                    isNextButtonPressed=true
                    clickNext()
                }

            }, nextTestTimeDelay.toLong())
        } catch (e: Exception) {
            LoggerSDK.getInstance().debugLog(context, "$TAG launchNextTest catch${e.message}")
            mListener?.fragmentError(e)
        }

    }

    /**
     * Sends testResult to the listener's ExecutionDone, setting isResultSent first. With no
     * listener attached, for example after finishFragment, nothing is sent and isResultSent stays
     * unchanged.
     */
    private fun clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "clickNext ", "")
            isResultSent = true
            mListener!!.ExecutionDone(testResult)
        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Single dispatcher for every button registered in onCreateView, followed by updateColorConfig
     * for any click. Camera and zoom buttons record facing and zoomLevel, yes and no turn those
     * into a sub-result after a delay, and next either moves on or finishes.
     */
    override fun onClick(v: View) {
        when (v.id) {

            // Three cases: all images done forwards testResult; a verdict for the current image
            // either finishes (both caps reached) or loads the next image; no verdict yet opens
            // the confirmation dialog, or resends if a result was already sent.
            R.id.button_sdk_next -> {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_sdk_next isAllImagesDone $isAllImagesDone")
                if (!isAllImagesDone) {
                    if (testResult != null) {
                        // Example: with 7 back and 4 front verdicts, pressing next builds the
                        // aggregate from all 11 sub-results and finishes; with 7 back and 3 front
                        // it loads the next image. If the queue is already empty, loadStatusScreen
                        // finishes with the aggregate itself.
                        if (backCameraCount >= 7 && frontCameraCount >= 4) {
                            setButtonEnable(button_sdk_next)
                            jsonUtil.setButtonShape(context, button_sdk_next)
                            isAllImagesDone = true
                            testResult = ResultBuilder().getResult(10001, 0, mResultList, null, mDataProvider!!.testID)
                            showFinalResult(testResult)
                        } else {
                            loadStatusScreen(listOfAllImages)
                        }
                        button_sdk_next?.tag = "yesnobutton"
                        updateColorConfig()
                    } else {
                        // Before any result has been sent, the user must confirm through
                        // showUserConfirmationDialog; after one has been sent, the current
                        // testResult goes out again.
                        if (!isResultSent) {
                            showUserConfirmationDialog(mDataProvider!!)
                        } else {

                            clickNext() }
                    }
                } else {
                    clickNext()
                }
            }
            R.id.button_sdk_action_left -> {
                // Yes is drawn as selected and both yes and no are disabled straight away; a
                // disabled view gets no clicks, so a second tap cannot queue another delayed
                // verdict.
                buttonView_sdk_status_screen_yes?.background = resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
                buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context, buttonView_sdk_status_screen_yes)
                // Disable "NO" button when "YES" is pressed
                buttonView_sdk_status_screen_no?.isEnabled = false
                buttonView_sdk_status_screen_yes?.isEnabled = false
                buttonView_sdk_status_screen_yes?.tag = "selected"
                updateColorConfig()
                // After 500 ms on the main thread the verdict is counted against the chosen camera
                // and the key is built. Example: the second back verdict with Zoom In makes
                // backCameraCount 2, the key "Back Camera2Zoom In" and childTestId 8055.
                Handler().postDelayed({
                    // With an empty queue nothing is counted or recorded, and the buttons stay
                    // disabled.
                    if (listOfAllImages.size != 0) {
                        if (isBackPressed) {
                            backCameraCount++
                            childTestId = getTestID(facing + backCameraCount + zoomLevel)
                            LoggerSDK.getInstance().debugLog(context, "$TAG onClick button_sdk_action_left isBackPressed childTestId$childTestId")
                        } else {
                            frontCameraCount++
                            childTestId = getTestID(facing + frontCameraCount + zoomLevel)
                        }

                        // The sub-result's data carries the image URI and both labels under fixed
                        // keys; the !! throws if facing or zoomLevel is still null.
                        val hashMap = HashMap<String, Any?>()
                        hashMap["File Path"] = listOfAllImages[0]
                        hashMap["Camera Input"] = facing!!
                        hashMap["Zoom Option Input"] = zoomLevel!!

                        // buildResult appends the sub-result to mResultList and makes it
                        // testResult, which loadStatusResult then shows; here the value is 0 with
                        // reason code 106.
                        buildResult(childTestId, 0, 106, hashMap, null, true)
                        if (  listOfAllImages.size != 0) {
                               // Removing the head makes the next image index 0 for the following
                               // loadStatusScreen; index is incremented only in this yes branch.
                               listOfAllImages.removeAt(0)
                               index++
                        }
                        loadStatusResult(testResult)
                    }
                }, 500)
            }
            // Same flow as yes, but the sub-result has value 1 and reason code 201, and index is
            // not incremented.
            R.id.button_sdk_action_right -> {

                LoggerSDK.getInstance().debugLog(context, "$TAG onClick button_sdk_action_right ")
                buttonView_sdk_status_screen_no?.background = resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
                buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context, buttonView_sdk_status_screen_no)
                buttonView_sdk_status_screen_yes?.isEnabled = false
                buttonView_sdk_status_screen_no?.isEnabled = false
                buttonView_sdk_status_screen_no?.tag = "selected"
                updateColorConfig()
                Handler().postDelayed({
                    if (listOfAllImages.size != 0) {
                        if (isBackPressed) {
                            backCameraCount++
                            childTestId = getTestID(facing + backCameraCount + zoomLevel)
                        } else {
                            frontCameraCount++
                            childTestId = getTestID(facing + frontCameraCount + zoomLevel)
                        }
                        val hashMap = HashMap<String, Any?>()
                        hashMap["File Path"] = listOfAllImages[0]
                        hashMap["Camera Input"] = facing!!
                        hashMap["Zoom Option Input"] = zoomLevel!!
                        buildResult(childTestId, 1, 201, hashMap, null, true)
                        if (  listOfAllImages.size != 0) {
                            listOfAllImages.removeAt(0)
                        }
                        loadStatusResult(testResult)
                    }
                }, 500)
            }
            // Asks the listener to repeat the action; no local state changes.
            R.id.button_replay_sound -> {

                        mListener?.actionRepeat()

            }
            R.id.imageButtonMaximize -> {
                ShowImageInFullView()
            }
            // Highlights the back camera unless it is blocked, returns the front button to
            // unselected unless that one is blocked, records the label and tries
            // enableResultButton. With color config on, the selected button gets a primary-color
            // fill with a white icon and the other keeps a primary-color icon.
            R.id.imageButtonBackCamera -> {
                val appUtils = AppUtils(mContext)
                isBackPressed = true
                if (!isBackCameraBlock) {
                    buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                    buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                    jsonUtil.setButtonShape(context, buttonViewBackCamera)
                    if (JsonUtil().getExecutionMode(mContext) == 0) {
                        if (JsonUtil().isColorConfigurable(mContext)) {
                            val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                            buttonViewBackCamera?.setBackgroundColor(primaryColor)
                            buttonViewBackCamera?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                            buttonViewFrontCamera?.setColorFilter(primaryColor)
                        }
                    }
                }
                if (!isFrontCameraBlock) {
                    buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                    buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                    jsonUtil.setButtonShape(context, buttonViewFrontCamera)
                }
                // This exact string is the first part of the getTestID key, so it must match the
                // table's prefix.
                facing = "Back Camera"
                enableResultButton()
            }
            R.id.imageButtonFrontCamera -> {
                LoggerSDK.getInstance().debugLog(context, "$TAG onClick imageButtonFrontCamera")
                isBackPressed = false
                if (!isFrontCameraBlock) {
                    val appUtils = AppUtils(mContext)
                    buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                    buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                    jsonUtil.setButtonShape(context, buttonViewFrontCamera)
                    if (JsonUtil().getExecutionMode(mContext) == 0) {
                        if (JsonUtil().isColorConfigurable(mContext)) {
                            val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                            buttonViewFrontCamera?.setBackgroundColor(primaryColor)
                            buttonViewFrontCamera?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                            buttonViewBackCamera?.setColorFilter(primaryColor)
                        }
                    }
                }
                if (!isBackCameraBlock) {
                    buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                    buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                    jsonUtil.setButtonShape(context, buttonViewBackCamera)
                }
                facing = "Front Camera"
                enableResultButton()
            }
            // Selects Zoom In, shows the other two zoom options as unselected, records the label
            // and tries enableResultButton, with the same primary-color handling as the camera
            // buttons.
            R.id.imageButtonZoomIn -> {

                        LoggerSDK.getInstance().debugLog(context, "$TAG onClick imageButtonZoomIn")
                        buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                        buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_selected)

                        buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                        buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
                        buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                        buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)

                        jsonUtil.setButtonShape(
                            context,
                            buttonViewZoomIn,
                            buttonViewRegular,
                            buttonViewZoomOut
                        )
                        // The label is the last part of the getTestID key and must match the
                        // table's suffix exactly; "Regular" and "Zoom Out" below follow the same
                        // rule.
                        zoomLevel = "Zoom In"
                        val appUtils = AppUtils(mContext)
                        if (JsonUtil().getExecutionMode(mContext) == 0) {
                            if (JsonUtil().isColorConfigurable(mContext)) {
                                val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                                buttonViewZoomIn?.setBackgroundColor(primaryColor)
                                buttonViewZoomIn?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                                buttonViewRegular?.setColorFilter(primaryColor)
                                buttonViewZoomOut?.setColorFilter(primaryColor)
                            }
                        }
                        enableResultButton()

            }

            // Selects Regular and un-selects the other two zoom options, the same as the zoom-in
            // case.
            R.id.imageButtonRegular -> {
                buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_selected)

                buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
                buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)

                jsonUtil.setButtonShape(
                        context,
                        buttonViewZoomIn,
                        buttonViewRegular,
                        buttonViewZoomOut
                    )
                    zoomLevel = "Regular"
                    val appUtils = AppUtils(mContext)
                if (JsonUtil().getExecutionMode(mContext) == 0) {
                    if (JsonUtil().isColorConfigurable(mContext)) {
                        val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                        buttonViewRegular?.setBackgroundColor(primaryColor)
                        buttonViewRegular?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                        buttonViewZoomIn?.setColorFilter(primaryColor)
                        buttonViewZoomOut?.setColorFilter(primaryColor)
                    }
                }
                enableResultButton()
            }
            // Selects Zoom Out and un-selects the other two zoom options, the same as the zoom-in
            // case.
            R.id.imageButtonZoomOut ->
                    {
                        buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                        buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_selected)
                        buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                       buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
                        buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                        buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)

                        jsonUtil.setButtonShape(
                            context,
                            buttonViewZoomIn,
                            buttonViewRegular,
                            buttonViewZoomOut
                        )
                        zoomLevel = "Zoom Out"
                        val appUtils = AppUtils(mContext)
                        if (JsonUtil().getExecutionMode(mContext) == 0) {
                            if (JsonUtil().isColorConfigurable(mContext)) {
                                val primaryColor: Int = appUtils.getPrefInt("primary_color", 0)
                                buttonViewZoomOut?.setBackgroundColor(primaryColor)
                                buttonViewZoomOut?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                                buttonViewRegular?.setColorFilter(primaryColor)
                                buttonViewZoomIn?.setColorFilter(primaryColor)
                            }
                        }

                        enableResultButton()
                    }

        }
        // Runs for every click, including yes and no, whose real work is still waiting in their
        // delayed callbacks at this point.
        updateColorConfig()
    }

    /**
     * Enables yes and no only when neither facing nor zoomLevel is ""; otherwise nothing changes.
     * Example: picking Back Camera first leaves zoomLevel "" and does nothing, and picking Regular
     * afterwards enables both buttons and tags them and next as "yesnobutton".
     */
    private fun enableResultButton() {
        if (facing=="" || zoomLevel =="") {
        } else {
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.primary_color))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.primary_color))
            jsonUtil.setButtonShape(context, buttonView_sdk_status_screen_yes, buttonView_sdk_status_screen_no)
            buttonView_sdk_status_screen_yes?.isEnabled = true
            buttonView_sdk_status_screen_no?.isEnabled = true
            buttonView_sdk_status_screen_yes?.tag = "yesnobutton"
            buttonView_sdk_status_screen_no?.tag = "yesnobutton"
            button_sdk_next?.tag = "yesnobutton"
            updateColorConfig()
        }

    }


    /**
     * Rebuilds a table on every call that maps camera label plus count plus zoom label to a test
     * ID, and returns the match or 0 for any other key. Back counts 1 to 7 and front counts 1 to 4
     * have entries; "Front Camera3Regular" gives 8082, while "Front Camera5Regular" or a key with
     * a missing label gives 0.
     */
    fun getTestID(angle: String?): Int {
        LoggerSDK.getInstance().debugLog(context, "$TAG  getTestID")
        val testIDs = HashMap<String, Int>()
        testIDs["Back Camera1Regular"] = 8051
        testIDs["Back Camera1Zoom In"] = 8052
        testIDs["Back Camera1Zoom Out"] = 8053
        testIDs["Back Camera2Regular"] = 8054
        testIDs["Back Camera2Zoom In"] = 8055
        testIDs["Back Camera2Zoom Out"] = 8056
        testIDs["Back Camera3Regular"] = 8057
        testIDs["Back Camera3Zoom In"] = 8058
        testIDs["Back Camera3Zoom Out"] = 8059
        testIDs["Back Camera4Regular"] = 8060
        testIDs["Back Camera4Zoom In"] = 8061
        testIDs["Back Camera4Zoom Out"] = 8062
        testIDs["Back Camera5Regular"] = 8063
        testIDs["Back Camera5Zoom In"] = 8064
        testIDs["Back Camera5Zoom Out"] = 8065
        testIDs["Back Camera6Regular"] = 8066
        testIDs["Back Camera6Zoom In"] = 8067
        testIDs["Back Camera6Zoom Out"] = 8068
        testIDs["Back Camera7Regular"] = 8069
        testIDs["Back Camera7Zoom In"] = 8070
        testIDs["Back Camera7Zoom Out"] = 8071
        testIDs["Front Camera1Regular"] = 8076
        testIDs["Front Camera1Zoom In"] = 8077
        testIDs["Front Camera1Zoom Out"] = 8078
        testIDs["Front Camera2Regular"] = 8079
        testIDs["Front Camera2Zoom In"] = 8080
        testIDs["Front Camera2Zoom Out"] = 8081
        testIDs["Front Camera3Regular"] = 8082
        testIDs["Front Camera3Zoom In"] = 8083
        testIDs["Front Camera3Zoom Out"] = 8084
        testIDs["Front Camera4Regular"] = 8085
        testIDs["Front Camera4Zoom In"] = 8086
        testIDs["Front Camera4Zoom Out"] = 8087
        // HashMap accepts a null key, so a null angle simply finds no entry and returns 0.
        return if (testIDs[angle] != null) testIDs[angle]!! else 0
    }

    /**
     * Creates a Result with the given sub-test ID and value, sets reason code, data and exception
     * only when they are non-null, appends it to mResultList and makes it the current testResult.
     */
    private fun buildResult(SubtestTestId: Int, testResult: Int, reasonCode: Any?, data: Any?, exception: Exception?, increment: Boolean) {
        val result = Result()
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResult ", "buildResult $testResult")
        result.testId = SubtestTestId
        result.testResult = testResult
        // reasonCode is cast to Int, so passing any other type throws ClassCastException before
        // the result is stored.
        if (reasonCode != null) result.setReasonCode((reasonCode as Int))
        if (data != null) result.data = data
        if (exception != null) result.exception = exception
        mResultList.add(result)
        // The testResult parameter shadows the field, which is why the field is reached through
        // this.
        this.testResult = result
    }


    /**
     * Opens a cancelable dialog showing fileUri at full size. One Glide call preloads the image, a
     * second loads it into the dialog's image view and hides the dialog's own spinner when it is
     * ready; both requests are tied to mContext rather than to the fragment.
     */
    fun ShowImageInFullView() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "")
            val view = LayoutInflater.from(mContext).inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
            val imageViewFullScreen  = view.findViewById<View>(R.id.imageViewFullScreen)
            val progressBar  = view.findViewById<View>(R.id.progress)

            if (fileUri != null) {
                val builder = AlertDialog.Builder(mContext).setView(view)
                builder.setCancelable(true)
                val dialog = builder.create()
                dialog.show()
                Glide.with(mContext)
                    .load(fileUri)
                    .preload()

                Glide.with(mContext)
                    .load(fileUri)
                    .listener(object : RequestListener<Drawable?> {

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .into((imageViewFullScreen as ImageView))
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "excp " + e.message )
        }

    }

    /**
     * Shown when next is pressed with no verdict for the current image and no result sent yet. Yes
     * stores a ResultBuilder result built with this provider's test ID, shows it through
     * loadStatusResult and sends it through clickNext; skip asks the listener to skip; no only
     * closes the dialog and leaves the screen unchanged.
     */
    fun showUserConfirmationDialog(mDataProvider: DataProvider) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showUserConfirmationDialog ", "")
        val alertDialogBuilder = AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(mDataProvider.confirmDialogTitle)
        alertDialogBuilder.setMessage(mDataProvider.confirmDialogMessage)
        alertDialogBuilder.setPositiveButton((getString(R.string.sdk__generic_confirm_dialog_yes))) { dialog, which ->
            dialog.dismiss()
            // This result replaces testResult but is not added to mResultList.
            testResult = ResultBuilder().getResult(10002, 106, null, null, mDataProvider.testID)
            loadStatusResult(testResult)
            clickNext()

        }
        // The skip button is added only when isSkipVisible allows it, so the neutral button is
        // often left without an action.
        if (JsonUtil().isSkipVisible(context))
            alertDialogBuilder.setNeutralButton((getString(R.string.sdk__generic_confirm_dialog_skip))) { dialog, i ->
                dialog.dismiss()
                mListener?.actionSkip(117)
            }

        alertDialogBuilder.setNegativeButton((getString(R.string.sdk__generic_confirm_dialog_no))) { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setAllCaps(true) // This line makes YES text CAPS
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true)
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true)

        // apply color config to alert dialog buttons
        val config = SDKColorConfig(activity)
        config.applyColorToAlertButtons(alertDialog)
    }


    /**
     * Stops text-to-speech and drops the listener; after this clickNext sends nothing, including
     * from the pending auto-next callback.
     */
    override fun finishFragment() {
        try {
            dismissTextToSpeech()
            mListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
