/*
 * Runs the review step of a camera test: it finds the photo taken for the test, previews it and
 * records the user's pass or fail. The host hands over the capture in one of two ways. showResult
 * passes a time window; the fragment then scans the camera folder and keeps the newest photo dated
 * after the start. showSelectedImage passes a URI directly. Both paths end in loadCaptureImage
 * when a path is known, or in a camera-not-working dialog when it is not. The answer buttons only
 * build a Result; Next sends it once through clickNext, governed by the shared isResultSent and
 * isNextButtonPressed flags. filePath, mFile and selectedImageUri are filled by the lookup and
 * read by the preview and the full-screen viewer, so the lookup must run first.
 */
package com.pelritix.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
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

import java.io.File

/**
 * Lifecycle order matters: onCreateView reads the DataProvider and binds views, onActivityCreated
 * styles them, and only then can the host deliver a capture through showResult or
 * showSelectedImage.
 */
class FragmentNativeCameraTestExecution : ParentFragment(), View.OnClickListener {
    var animationView: LottieAnimationView? = null
    private var textView_sdk_test_title: TextView? = null
    private var textViewQuality: TextView? = null
    private lateinit var mContext: Context
    private lateinit var imageView_sdk_first_set_middle_icon: ImageView
    private var imageButtonMaximize: ImageButton? = null
    var filePath: String? = null
    /**
     * Lower bound for picking a capture, filled from showResult. While it is still "", any
     * non-empty date string compares greater, so every row a query returns would qualify.
     */
    private var dateTimeBefore: String = ""
    private var dateTimeAfter: String = ""
    /**
     * Set true by a pass or fail choice, cleared by onClick just before clickNext (whose guard
     * needs it false) and set true again by clickNext once the result is sent.
     */
    private var isResultSent = false
    var isExecutionDone = false
    /**
     * Built when the fragment is constructed; the same path is handed to the media scanner and to
     * getBucketId, so the scan and the bucket filter refer to one folder.
     */
    val CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
    /**
     * lateinit: assigned by showSelectedImage or by the API 30+ branch of getImageShownPath;
     * reading it before either has run throws, and the callers' catch blocks log that.
     */
    lateinit var selectedImageUri: Uri
    var TAG = "FragNativeCamExc"
    private var mTestId = 0
    var facing: String? = null
    /**
     * Non-null only once a capture path is known; the preview and full-screen viewer load nothing
     * while it is null, and its absolute path becomes the result payload.
     */
    var mFile: File? = null
    var mResultList: ArrayList<Result> = ArrayList()
    var button_sdk_action_yes: Button? = null
    var button_sdk_action_no: Button? = null
    var buttonView_sdk_next: Button? = null
    var buttonView_sdk_status_screen_no: Button? = null
    var buttonView_sdk_status_screen_yes: Button? = null
    var idx = 0
    /**
     * Built by actionPass or actionFail and handed to ExecutionDone by clickNext; tapping the
     * chosen button again rebuilds it.
     */
    var testResult: Result? = null
    var index = 0
    var isNextEnabled = false
    /**
     * Set by clickNext and never cleared in this class, so once it is true the Next button does
     * nothing.
     */
    private var isNextButtonPressed = false
    val jsonUtil = JsonUtil()
    var resultBuilder = ResultBuilder()
    /**
     * Shown by loadFileDialog during the photo lookup and dismissed by whichever of
     * loadCaptureImage or showCameraConfirmationDialog ends the lookup.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated outside the try, so a failed lookup below still returns the layout while the
        // error goes to fragmentError.
        val rootView: View = inflater.inflate(R.layout.sdk__status_fragment_user_input_set_four, container, false)
        try {
            Log.e(TAG,"onCreateView")
            mContext = requireContext()
            val args = arguments
            if (args != null) {
                // The test description arrives under this key; setupUI and both dialogs read
                // title, test id and dialog texts from it.
                mDataProvider = args.getParcelable<DataProvider>("extra_input_action")
            }
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title)
            textViewQuality = rootView.findViewById(R.id.textViewQuality)
            imageView_sdk_first_set_middle_icon =
                rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon)
            imageButtonMaximize = rootView.findViewById(R.id.imageButtonMaximize)
            textViewQuality = rootView.findViewById(R.id.textViewQuality)
            // The left button is held in the yes field and the right one in the no field; onClick
            // maps left to actionFail and right to actionPass.
            button_sdk_action_yes = rootView.findViewById(R.id.button_sdk_action_left)
            button_sdk_action_no = rootView.findViewById(R.id.button_sdk_action_right)
            buttonView_sdk_next = rootView.findViewById(R.id.button_sdk_next)
            animationView = rootView.findViewById(R.id.animationView)
            imageButtonMaximize?.setOnClickListener(this)
            button_sdk_action_yes?.setOnClickListener(this)
            button_sdk_action_no?.setOnClickListener(this)
            buttonView_sdk_next?.setOnClickListener(this)
        } catch (ex: Exception) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onCreateView", "excp " + ex.message
            )
            ex.printStackTrace()
            mListener?.fragmentError(ex)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onActivityCreated", "testId " + mDataProvider.testID
            )
            // Runs after onCreateView, so the views bound there exist; a missing view makes a !!
            // in setupUI throw, which is logged and reported through fragmentError.
            setupUI()
        } catch (ex: Exception) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onActivityCreated", "excp " + ex.message
            )
            ex.printStackTrace()
            mListener?.fragmentError(ex)
        }
    }

    private fun setupUI() {
        mTestId = mDataProvider.testID
        animationView!!.setVisibility(View.GONE)
        textView_sdk_test_title!!.text =
            mDataProvider.title
        textViewQuality?.text =
            getString(R.string.sdk__native_camera_test_executionscreen__primaryinfo_instruction1)
        button_sdk_action_yes!!.background = resources.getDrawable(R.drawable.sdk_button_secondary_button_layout)
        button_sdk_action_yes!!.setTextColor(resources.getColor(R.color.primary_color))
        button_sdk_action_no?.background = resources.getDrawable(R.drawable.sdk_button_secondary_button_layout)
        button_sdk_action_no?.setTextColor(resources.getColor(R.color.primary_color))
        button_sdk_action_yes!!.text = getString(R.string.sdk__generic_yes)
        button_sdk_action_no?.text = getString(R.string.sdk__generic_no)

        // Next starts disabled; actionPass and actionFail enable it once a choice is made.
        setButtonDisable(buttonView_sdk_next)
        jsonUtil.setButtonShape(context, button_sdk_action_yes, button_sdk_action_no, buttonView_sdk_next)

        if (activity is SDKContainerActivity) {
            // Copied only when the host is an SDKContainerActivity; otherwise the field keeps
            // false.
            isNextEnabled = (activity as SDKContainerActivity?)!!.isNextEnabled
        }
        // Starting tags only; actionPass and actionFail replace the chosen button's tag and Next's
        // tag with "selected" and call updateColorConfig again.
        buttonView_sdk_next?.tag = "yesnobutton"
        button_sdk_action_no?.tag = "yesnobutton"
        button_sdk_action_yes?.tag = "yesnobutton"
        textView_sdk_test_title?.tag = "titletext"
        updateColorConfig()
    }

    override fun showResult(result: Result) {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "showResult","")
        try {
            // Expects data to be a list whose first two items are the before and after date
            // strings; any other data type leaves the fragment untouched. A list shorter than two,
            // or a non-string item, throws and goes to fragmentError.
            val dateList = result.data as? List<*>
            if (dateList != null) {
                dateTimeBefore = dateList[0] as String
                dateTimeAfter = dateList[1] as String
                LoggerSDK.getInstance().log(context, Log.INFO, TAG, "showResult","dateTimeBefore "+dateTimeBefore)
                // Only dateTimeBefore is used by the lookup that follows.
                getFilePath()
            }
        } catch (ex: Exception) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "showResult","excp "+ex.message)
            ex.printStackTrace()
            mListener?.fragmentError(ex)
        }
    }

    /**
     * Alternative to showResult: the host passes the image URI directly, so there is no MediaStore
     * search and no progress dialog. A null URI keeps any earlier selectedImageUri.
     */
    override fun showSelectedImage(imageUri: Uri?) {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "showSelectedImage","imageUri "+imageUri)
        if (imageUri != null) {
            selectedImageUri = imageUri
        }
        // filePath becomes the URI's path component, not a MediaStore lookup; on API 33 and above
        // the preview still reads selectedImageUri instead.
        filePath = imageUri?.path.toString()
        if (filePath != "" && filePath != null) {
            mFile = File(filePath!!)
            loadCaptureImage()
        } else {
            showCameraConfirmationDialog()
        }
    }

    private fun getFilePath() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "getFilePath","")
        // Order matters: the progress dialog is created before the lookup so that loadCaptureImage
        // or showCameraConfirmationDialog can dismiss it, and the scan request goes out before the
        // query. sendBroadcast returns at once, so the query does not wait for the scan.
        loadFileDialog()
        refreshGallary()
        getImageShownPath()
        // When the query finds no newer photo, filePath keeps any earlier value, and a kept
        // non-empty path still leads to the preview.
        if (filePath != "" && filePath != null) {
            mFile = File(filePath!!)
            loadCaptureImage()
        } else {
            showCameraConfirmationDialog()
        }
    }

    private fun showCameraConfirmationDialog() {
        // Closes the lookup's progress dialog before asking, so only one dialog is on screen.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        var activity = requireActivity()
        val builder = AlertDialog.Builder(
            activity,
            R.style.AlertDialogStyle
        )
        // Not cancelable, so the user must pick: yes reports failure code 8902 through
        // actionEFail, and no asks the listener to repeat the test.
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.title)
        builder.setMessage(getString(R.string.sdk__native_camera_test_alert_message_camera_not_working))
        builder.setPositiveButton(
            getString(R.string.sdk__generic_confirm_dialog_yes)
        ) { dialog, which ->
            mListener?.actionEFail(8902)
            dialog.dismiss()
        }
        builder.setNegativeButton(
            getString(R.string.sdk__generic_confirm_dialog_no)
        ) { dialog, which ->
            mListener?.actionRepeat()
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
        // AlertDialog creates its buttons when shown, so casing and colours are applied after
        // show().
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isAllCaps = true
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        neutralButton.isAllCaps = true
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.isAllCaps = true
        val sdkColorConfig = SDKColorConfig(activity)
        sdkColorConfig.applyColorToAlertButtons(dialog)
    }

    private fun loadFileDialog() {
        var activity = requireActivity()
        // runOnUiThread runs the block immediately when already on the main thread and posts it
        // otherwise, so progressDialog is set only once that block has run.
        activity.runOnUiThread {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(getString(R.string.sdk__generic_please_wait))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    private fun refreshGallary() {
        LoggerSDK.getInstance().log(context, Log.INFO, TAG, "refreshGallary","")
        // Asks the media scanner to index the camera folder, so photos just written there can
        // appear in the MediaStore query that getImageShownPath runs next.
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(File(CAMERA_IMAGE_BUCKET_NAME))
        mContext.sendBroadcast(scanIntent)
    }

    @SuppressLint("Range")
    fun getLastImagePath(): String? {
        Log.e(TAG, "getLastImagePath")
        try {
            val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN)
            val imageCursor = context!!.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN+" ASC"
            )
            imageCursor?.use {
                val imageDataDateTime = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
                if (imageCursor.moveToFirst()) {
                    Log.e(TAG, "getLastImagePath if (imageCursor != null")
                    val imageDateTime = imageCursor.getString(imageDataDateTime)
                    // String compareTo is lexicographic. For equal-length digit strings it follows
                    // numeric order ("1700000000500" > "1700000000000"), but strings of different
                    // lengths do not order numerically.
                    if (imageDateTime.compareTo(dateTimeBefore) > 0) {
                        filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return filePath
    }

    private fun loadCaptureImage() {
        try {
            // The progress dialog is closed before the asynchronous image load starts, so a later
            // load failure does not leave it open.
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
            imageButtonMaximize?.setBackgroundColor(resources.getColor(R.color.primary_color))
            var file = mFile
            // mFile only decides whether a load happens; the source itself is selectedImageUri on
            // API 33 and above and the filePath string below that.
            if (file != null) {
                LoggerSDK.getInstance()
                    .log(context, Log.INFO, TAG, "loadCaptureImage","mFile "+mFile!!.absolutePath)
                // Load the captured image into the preview
                if (Build.VERSION.SDK_INT > 32) {
                    val activity: FragmentActivity? = activity
                    if (activity != null) {
                        // Skips Glide's memory cache and caches on disk. Both callbacks return
                        // false, so Glide still completes the request normally, including putting
                        // the drawable into the view that onResourceReady has just made visible.
                        Glide.with(activity).load(selectedImageUri)
                            .listener(object : RequestListener<Drawable?> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    LoggerSDK.getInstance().log(context, Log.INFO, TAG, "loadCaptureImage","onLoadFailed excp "+e?.message)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                                    return false
                                }
                            }).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true).into(imageView_sdk_first_set_middle_icon)
                    }
                } else {
                    val activity: FragmentActivity? = activity
                    if (activity != null) {
                        // Same request as the branch above, but loaded from the filePath string.
                        Glide.with(activity).load(filePath)
                            .listener(object : RequestListener<Drawable?> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    LoggerSDK.getInstance().log(context, Log.INFO, TAG, "loadCaptureImage","onLoadFailed excp "+e?.message)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                                    return false
                                }
                            }).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true).into(imageView_sdk_first_set_middle_icon)
                    }
                }
            }
            // Only in execution mode 0 with configurable colours does the stored primary_color
            // preference replace the backgrounds set above; a missing preference yields 0, a fully
            // transparent colour.
            val mAppUtils = AppUtils(mContext)
            val jsonUtil = JsonUtil()
            if (jsonUtil.getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val color = mAppUtils.getPrefInt("primary_color", 0)
                    imageView_sdk_first_set_middle_icon.setBackgroundColor(color)
                    imageButtonMaximize?.setBackgroundColor(color)
                }
            }
        } catch (ex: Exception) {
            // Failures here are only logged, not reported to the listener, so the screen stays up
            // without a preview.
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "loadCaptureImage","excp "+ex.message)
            ex.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onClick","button_sdk_next")
            if (mListener != null) {
                // Before a pass or fail is chosen, Next only opens the confirmation dialog. After
                // a choice, the flag is cleared here so clickNext's guard lets exactly one
                // ExecutionDone through; once Next has sent it, later taps do nothing.
                if (!isResultSent) {
                    showUserConfirmationDialog(mDataProvider)
                } else if (!isNextButtonPressed) {
                    isResultSent = false
                    clickNext()
                }
            }
        } else if (id == R.id.button_sdk_action_left) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onClick","button_sdk_action_left")
            actionFail()
        } else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onClick","button_sdk_action_right")
            actionPass()
        } else if (id == R.id.imageButtonMaximize) {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "onClick","imageButtonMaximize")
            ShowImageInFullView()
        }
    }

    /**
     * The payload holds the loaded capture's absolute path, or "" when no capture was loaded. The
     * result is only stored here and is sent later by clickNext.
     */
    private fun actionPass() {
        isResultSent = true
        // Freezes the choice: the maximize button and both answer buttons are disabled, and Next
        // is enabled.
        imageButtonMaximize!!.isEnabled = false
        button_sdk_action_no!!.background = resources
            .getDrawable(R.drawable.sdk_bottom_layout_button_selected)
        button_sdk_action_no!!.setTextColor(resources.getColor(R.color.sdk_generic_white))
        jsonUtil.setButtonShape(context, button_sdk_action_yes)
        button_sdk_action_yes!!.isEnabled = false
        button_sdk_action_no?.isEnabled = false
        setButtonEnable(buttonView_sdk_next)

        jsonUtil.setButtonShape(context, buttonView_sdk_next)
        val payloadData: HashMap<String, Any?> = HashMap<String, Any?>()
        payloadData["File path"]=(mFile?.absolutePath ?: "")
        // The pass result carries codes 10001 and 201 plus mTestId; clickNext later sends it
        // unchanged.
        testResult = resultBuilder.getResult(10001, 201,
            payloadData, null, mTestId
        )

        // Only the chosen button is enabled again. Tapping it again rebuilds the same result and
        // sets isResultSent true; after Next has run this changes nothing, because
        // isNextButtonPressed stays true.
        button_sdk_action_no?.isEnabled=(true)
        button_sdk_action_no?.tag = "selected"
        buttonView_sdk_next?.tag = "selected"
        updateColorConfig()
    }

    /**
     * Mirror of actionPass for the left button: it styles that button as selected, freezes the
     * other controls and stores a result with codes 10002 and 106, with the same file-path
     * payload.
     */
    private fun actionFail() {
        isResultSent = true
        imageButtonMaximize!!.isEnabled = false
        button_sdk_action_yes!!.background = resources
            .getDrawable(R.drawable.sdk_bottom_layout_button_selected)
        button_sdk_action_yes!!.setTextColor(resources.getColor(R.color.sdk_generic_white))
        jsonUtil.setButtonShape(context, button_sdk_action_no)
        button_sdk_action_no!!.isEnabled = false
        button_sdk_action_yes!!.isEnabled = false
        setButtonEnable(buttonView_sdk_next)
        val payloadData: HashMap<String, Any?> = HashMap<String, Any?>()
        payloadData["File path"]=(mFile?.absolutePath ?: "")
        jsonUtil.setButtonShape(context, buttonView_sdk_next)
        testResult = resultBuilder.getResult(
            10002, 106,
            payloadData, null, mTestId
        )
        // As in actionPass, only the chosen left button is enabled again.
        button_sdk_action_yes?.isEnabled=(true)
        button_sdk_action_yes?.tag = "selected"
        buttonView_sdk_next?.tag = "selected"
        updateColorConfig()
    }

    /**
     * Opens a cancelable dialog with the capture at full size, only when mFile is set; the image
     * appears and the spinner hides once Glide delivers the drawable. As in the preview, API 33
     * and above read selectedImageUri and older versions read mFile. Exceptions are only logged.
     */
    fun ShowImageInFullView() {
        try {
            val view = LayoutInflater.from(mContext).inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
            val imageView = view.findViewById<ImageView>(R.id.imageViewFullScreen)
            val progressBar = view.findViewById<ProgressBar>(R.id.progress)
            if (mFile != null) {
                val dialogBuilder = AlertDialog.Builder(mContext).setView(view)
                dialogBuilder.setCancelable(true)
                val fullScreenImageDialog = dialogBuilder.create()
                fullScreenImageDialog.show()
                if (Build.VERSION.SDK_INT > 32) {
                    // preload starts a separate request that fills Glide's cache; the request
                    // after it is the one that targets the image view.
                    Glide.with(mContext).load(selectedImageUri).preload()
                    Glide.with(mContext).load(selectedImageUri)
                        .listener(object : RequestListener<Drawable?> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                LoggerSDK.getInstance()
                                    .log(context, Log.INFO, TAG, "ShowImageInFullView","onLoadFailed excp "+e?.message)
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                imageView.visibility = View.VISIBLE
                                progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .into(imageView)
                } else {
                    Glide.with(mContext).load(mFile).preload()
                    Glide.with(mContext).load(mFile)
                        .listener(object : RequestListener<Drawable?> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                LoggerSDK.getInstance()
                                    .log(context, Log.INFO, TAG, "ShowImageInFullView","onLoadFailed excp "+e?.message)
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                imageView.visibility = View.VISIBLE
                                progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .into(imageView)
                }
            }
        } catch (ex: Exception) {
            LoggerSDK.getInstance()
                .log(context, Log.INFO, TAG, "ShowImageInFullView","excp "+ex.message)
            ex.printStackTrace()
        }
    }

    /**
     * Shown when Next is tapped before any choice; the parameter shadows the field of the same
     * name. Yes records a fail through actionFail, which still needs another tap on Next to send.
     * Skip, when allowed, passes code 117 to actionSkip. No only closes the dialog. Tapping
     * outside does not close it.
     */
    fun showUserConfirmationDialog(mDataProvider: DataProvider) {
        var activity = requireActivity()
        val builder = AlertDialog.Builder(
            activity,
            R.style.AlertDialogStyle
        )
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.confirmDialogTitle)
        builder.setMessage(mDataProvider.confirmDialogMessage)

        builder.setPositiveButton(
            getString(R.string.sdk__generic_confirm_dialog_yes)
        ) { dialog, _ ->
            dialog.dismiss()
            actionFail()
        }
        if (JsonUtil().isSkipVisible(context)) builder.setNeutralButton(
            getString(R.string.sdk__generic_confirm_dialog_skip)
        ) { dialog, _ ->
            dialog.dismiss()
            mListener?.actionSkip(117)
        }
        builder.setNegativeButton(
            getString(R.string.sdk__generic_confirm_dialog_no)
        ) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isAllCaps = true
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        neutralButton.isAllCaps = true
        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.isAllCaps = true
        val sdkColorConfig = SDKColorConfig(activity)
        sdkColorConfig.applyColorToAlertButtons(dialog)
    }

    @SuppressLint("Range")
    private fun getImageShownPath() {
        try {
            if (Build.VERSION.SDK_INT > 29) {
                val projection = arrayOf(
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED
                )

                // content:// style URI for the "primary" external storage volume
                val imagesCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // Rows are limited to the camera folder by matching BUCKET_ID against the id
                // derived from its path.
                val selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))

                // Filter to the camera bucket.
                val selection = MediaStore.Images.ImageColumns.BUCKET_ID+" =?"
                // DATE_MODIFIED holds epoch seconds; the comparison below is on its text form.
                val sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED+" ASC"
                val imageCursor = mContext.contentResolver.query(
                    imagesCollection,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
                )
                // use accepts the nullable cursor and closes it if present; a null cursor then
                // fails at the !! below and lands in the outer catch.
                imageCursor.use {
                val imageIdColumn = imageCursor?.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)
                val imageApplicationNameColumn = imageCursor?.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)
                val imageSize = imageCursor?.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)
                val imageDataDateTime = imageCursor?.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)

                while (imageCursor!!.moveToNext()) {
                    // Get values of columns for a given image.
                    val id = imageCursor.getLong(imageIdColumn!!)
                    val name = imageCursor.getString(imageApplicationNameColumn!!)
                    val size = imageCursor.getString(imageSize!!)
                    val imageDateTime = imageCursor.getString(imageDataDateTime!!)
                    // The path is rebuilt from the folder and DISPLAY_NAME, while the content URI
                    // comes from the row id; loadCaptureImage uses the URI on API 33 and above and
                    // this path below that.
                    val mFileSelected = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + name
                    if (imageDateTime.compareTo(dateTimeBefore) > 0) {
                        filePath = mFileSelected
                        selectedImageUri = ContentUris.withAppendedId(imagesCollection, id)
                    }
                }
                }
            } else {
                // API 29 and below take the path straight from the DATA column and order by
                // DATE_TAKEN, which is in epoch milliseconds; selectedImageUri is not set on this
                // branch.
                val projection = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                )
                val selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))
                val selection = MediaStore.Images.ImageColumns.BUCKET_ID+" =?"
                val sortOrder =MediaStore.Images.ImageColumns.DATE_TAKEN+" ASC "
                val imageCursor = mContext.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, sortOrder
                )
                // A null cursor ends the lookup without changing filePath.
                if (imageCursor == null) return
                imageCursor.use {
                    while (imageCursor.moveToNext()) {
                        val columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        val imageDateTime =
                            imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))
                        if (imageDateTime.compareTo(dateTimeBefore) > 0) {
                            filePath = imageCursor.getString(columnIndex)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            LoggerSDK.getInstance()
                .log(context, Log.INFO, TAG, "getImageShownPath","excp "+ex.message)
        }
    }

    /**
     * Returns the Java String hash of the lower-cased path as decimal text; the hash may be
     * negative, giving a leading minus sign. The query matches this text against BUCKET_ID.
     */
    private fun getBucketId(bucketName: String): String {
        return bucketName.lowercase().hashCode().toString() + ""
    }

    /**
     * Sends the stored result at most once. Both flags are set before ExecutionDone, so a repeated
     * tap during the callback is rejected here and in onClick. Does nothing once finishFragment
     * has cleared the listener.
     */
    private fun clickNext() {
        Log.e(TAG,"clickNext")
        if (mListener != null && !isResultSent) {
            isNextButtonPressed = true
            isResultSent = true
            mListener?.ExecutionDone(testResult)
        }
    }

    /**
     * Stops speech output and drops the listener. Every later listener call in this class goes
     * through ?. or a null check, so dialog presses or taps after this report nothing.
     */
    override fun finishFragment() {
        try {
            LoggerSDK.getInstance().log(context, Log.INFO, TAG, "finishFragment","")
            dismissTextToSpeech()
            mListener = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
