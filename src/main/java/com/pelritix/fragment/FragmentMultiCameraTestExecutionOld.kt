/*
 * Runs a camera check that asks the user to label each photo taken during the test with which
 * camera took it and at what zoom, then reports one child result per photo. The host first
 * receives a request from onActivityCreated and later passes the capture time window into
 * showResult. getFilePath then queries the camera folder in MediaStore for newer images and loads
 * them into listOfAllImages, which is worked through oldest first: loadStatusScreen shows the head
 * image, and EXIF focal data may preset zoomLevel. Yes or No turns the current choice into a child
 * id, appends a Result and removes the head, and Next moves on or finishes. The camera counters
 * cap back-camera photos at 7 and front-camera photos at 4, matching the keys that getTestID can
 * map.
 */
package com.pelritix.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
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
import com.pelritix.util.LibConstants

import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Multi Images Executor for Camera test
 */
class FragmentMultiCameraTestExecutionOld : ParentFragment(), View.OnClickListener {

    var imageView_sdk_test_result: ImageView? = null
    private var textView_sdk_test_result: TextView? = null
    var sdk_result_layout: ConstraintLayout? = null
    var buttonView_sdk_status_screen_yes: Button? = null
    var buttonView_sdk_status_screen_no: Button? = null
    private lateinit var imageView_sdk_first_set_middle_icon: ImageView
    private var textView_sdk_test_title: TextView? = null
    var textViewInfoCamera: TextView? = null
    var textViewInfoQuality: TextView? = null
    var textViewInfoZoom: TextView? = null
    var button_sdk_next: Button? = null
    private var textView_sdk_repeat: TextView? = null
    var buttonViewMaximize: ImageButton? = null
    var buttonViewBackCamera: ImageButton? = null
    var buttonViewFrontCamera: ImageButton? = null
    var buttonViewZoomIn: ImageButton? = null
    var buttonViewRegular: ImageButton? = null
    var buttonViewZoomOut: ImageButton? = null
    var linearLayoutCamera: LinearLayout? = null
    var linearLayoutZoom: LinearLayout? = null
    var linearLayoutQuality: LinearLayoutCompat? = null
    private var isZoomLayoutShown = true
    var TAG = "FragmentMultiCamOld"
    private var mTestId: Int = 0
    /**
     * Collects one child Result per labelled photo, and this whole list is attached to the final
     * result once every image has been handled.
     */
    var mResultList = ArrayList<Result>()
    var testResult: Result? = null
    /**
     * Queue of image paths still to be labelled, oldest first. Its head, index 0, is the photo on
     * screen, and each Yes or No answer removes that head.
     */
    var listOfAllImages = ArrayList<String>()
    /**
     * Camera folder path, used both as the file URI for the media scanner broadcast and, hashed by
     * getBucketId, as the MediaStore bucket filter.
     */
    val CAMERA_IMAGE_BUCKET_NAME =
        Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
    /**
     * Lower bound taken from showResult, and only images whose MediaStore date string sorts after
     * it are kept.
     */
    private var dateTimeBefore = ""
    private var dateTimeAfter = ""
    /**
     * File of the image currently on screen, shared by loadImage and the full-screen dialog.
     */
    var mFile: File? = null
    lateinit var progressBar: ProgressBar
    /**
     * Camera label chosen by the user ("Back Camera" or "Front Camera"). It starts as a prefix of
     * the getTestID key and goes into the child result's data.
     */
    var facing: String? = null
    /**
     * Zoom label ("Zoom In", "Regular", "Zoom Out") set from EXIF or by the zoom buttons. An empty
     * string means the user still has to choose, and the label forms the suffix of the getTestID
     * key.
     */
    var zoomLevel: String? = null
    /**
     * Count of photos labelled as front camera. It is incremented before the lookup key is built,
     * so the first such photo maps to "Front Camera1...".
     */
    var frontCameraCount = 0
    /**
     * Count of photos labelled as back camera. Once it reaches 7 loadImage blocks the back camera
     * button, and 7 is also the highest back key in getTestID.
     */
    var backCameraCount = 0
    var childTestId = 0
    var idx = 0
    var index = 0
    /**
     * Tells the Yes/No handlers which counter to increment. It is true after the back camera
     * button and false after the front one.
     */
    private var isBackPressed = false
    var isNextEnabled = false
    /**
     * Set by clickNext once a result has gone to the listener, so a later Next without an answer
     * skips the confirmation dialog and sends again.
     */
    private var isResultSent: Boolean = false
    /**
     * Once true, Next does nothing but forward testResult through clickNext, without further image
     * handling.
     */
    private var isAllImagesDone = false
    /**
     * Set when frontCameraCount reaches 4. While set, the front camera button keeps its gray
     * selected look, and the camera click handlers no longer restyle it.
     */
    private var isFrontCameraBlock = false
    private var isBackCameraBlock = false
    private var isNextButtonPressed: Boolean = false
    private var confirmResult: Result? = null
    /**
     * Holds the most recent wait dialog from loadFileDialog, and each path that leaves the search
     * dismisses it only if it is still showing.
     */
    var progressDialog: ProgressDialog? = null
    var isNavigateToCamera: Boolean? = false
    val jsonUtil = JsonUtil()
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Inflates the multi-camera layout, reads the DataProvider from the "extra_input_action"
     * argument and binds every view, making this fragment the click listener for each button.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater
            .inflate(
                R.layout.sdk__execution_fragment_multi_cam_image_selection,
                parent,
                false
            )
        // Any failure while binding views is passed to the listener's fragmentError, and the view
        // is still returned, so later steps may find null views.
        try {
            mContext = requireContext()
            val bundle = arguments
            if (null != bundle) {
                mDataProvider = bundle.getParcelable("extra_input_action")
            }

            imageView_sdk_first_set_middle_icon =
                fragmentView.findViewById(R.id.imageView_sdk_first_set_middle_icon)
            textView_sdk_test_title = fragmentView.findViewById(R.id.textView_sdk_test_title)
            button_sdk_next = fragmentView.findViewById(R.id.button_sdk_next)
            // Every clickable view routes to the single onClick below, which branches on the view
            // id.
            button_sdk_next?.setOnClickListener(this)
            textView_sdk_repeat = fragmentView.findViewById(R.id.button_replay_sound)
            textView_sdk_repeat?.setOnClickListener(this)
            imageView_sdk_test_result = fragmentView.findViewById(R.id.imageView_sdk_test_result)
            textView_sdk_test_result = fragmentView.findViewById(R.id.textView_sdk_test_result)


            sdk_result_layout = fragmentView.findViewById(R.id.sdk_result_layout)
            textViewInfoCamera = fragmentView.findViewById(R.id.textView_info)
            textViewInfoZoom = fragmentView.findViewById(R.id.textViewZoom)
            textViewInfoQuality = fragmentView.findViewById(R.id.textViewQuality)
            linearLayoutCamera = fragmentView.findViewById(R.id.linearLayoutCamera)
            linearLayoutZoom = fragmentView.findViewById(R.id.linearLayoutZoomLevel)
            linearLayoutQuality = fragmentView.findViewById(R.id.sdk_bottom)
            buttonView_sdk_status_screen_yes =
                fragmentView.findViewById(R.id.button_sdk_action_left)
            buttonView_sdk_status_screen_no = fragmentView.findViewById(R.id.button_sdk_action_right)
            buttonView_sdk_status_screen_yes?.setOnClickListener(this)
            buttonView_sdk_status_screen_no?.setOnClickListener(this)
            buttonViewMaximize = fragmentView.findViewById(R.id.imageButtonMaximize)
            buttonViewMaximize?.setOnClickListener(this)
            buttonViewBackCamera = fragmentView.findViewById(R.id.imageButtonBackCamera)
            buttonViewBackCamera?.setOnClickListener(this)
            buttonViewFrontCamera = fragmentView.findViewById(R.id.imageButtonFrontCamera)
            buttonViewFrontCamera?.setOnClickListener(this)
            buttonViewZoomIn = fragmentView.findViewById(R.id.imageButtonZoomIn)
            buttonViewZoomIn?.setOnClickListener(this)
            buttonViewRegular = fragmentView.findViewById(R.id.imageButtonRegular)
            buttonViewRegular?.setOnClickListener(this)
            buttonViewZoomOut = fragmentView.findViewById(R.id.imageButtonZoomOut)
            buttonViewZoomOut?.setOnClickListener(this)
            progressBar = fragmentView.findViewById(R.id.progress)
        } catch (e: Exception) {
            mListener?.fragmentError(e)
        }

        return fragmentView
    }

    /**
     * Puts the screen into its idle state and then asks the host to start, which is expected to
     * come back through showResult.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", "")
            setupUI()
            // Called after setupUI so the result screen is already reset when the host answers.
            mListener?.StatusShowResult()

        } catch (e: Exception) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", "excp ${e.message}")
            mListener?.fragmentError(e)
        }


    }

    /**
     * Sets the starting state. The title comes from the DataProvider, the result overlay is
     * hidden, Yes, No and Next are disabled, and the camera buttons get the configured color when
     * the execution mode is 0 and colors are configurable.
     */
    private fun setupUI() {

        try {
            mTestId = mDataProvider.getTestID()
            textView_sdk_test_title!!.text = mDataProvider.getTitle()
            sdk_result_layout?.visibility = View.INVISIBLE
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            // Yes and No stay disabled until enableResultButton finds both a camera and a zoom
            // label chosen.
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonView_sdk_status_screen_yes?.text =
                getString(R.string.sdk__generic_yes)
            buttonView_sdk_status_screen_no?.text =
                getString(R.string.sdk__generic_no)
            setButtonDisable(button_sdk_next)
            jsonUtil.setButtonShape(
                context,
                buttonView_sdk_status_screen_yes,
                buttonView_sdk_status_screen_no,
                button_sdk_next,
                buttonViewBackCamera,
                buttonViewFrontCamera

            )

            // The Next-enabled flag is copied only when the host is an SDKContainerActivity, and
            // otherwise it keeps its default of false.
            if (activity is SDKContainerActivity) {
                val mActivity: SDKContainerActivity = activity as SDKContainerActivity
                isNextEnabled = mActivity.isNextEnabled
            }
            updateColorConfig()

            val mAppUtils = AppUtils(mContext)
            // Custom tinting applies only when the execution mode is 0 and the color config allows
            // it, and the same double check is repeated in loadImage and the click handlers.
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                    buttonViewFrontCamera?.setColorFilter(primaryColor)
                    buttonViewBackCamera?.setColorFilter(primaryColor)

                    // The cast requires the back camera button's background to be a
                    // GradientDrawable. Otherwise the catch below ends setupUI early and the tag
                    // and color steps after it are skipped.
                    val drawable = buttonViewBackCamera!!.background as GradientDrawable
                    drawable.setStroke(2, primaryColor) // set stroke width and stroke color
                    buttonViewBackCamera?.invalidate()
                }
            }


            textView_sdk_test_title?.setTag("titletext")
            textView_sdk_repeat?.setTag("textbutton")
            updateColorConfig()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setupUI", "excp ${e.message}")


        }
    }

    /**
     * Entry point for the host's answer. The result data must be a List<String> whose first two
     * items are the before and after timestamps, and only then does the image search start.
     */
    override fun showResult(result: Result) {
        try {
            // A safe cast, so data of any other type leaves nothing to do and the method returns
            // without error. A list shorter than two items throws and reaches fragmentError.
            val resultdatetime = result.data as? List<String>
            if (resultdatetime != null) {
                // dateTimeBefore is what getAllShownImagesPath compares each image's date string
                // against.
                dateTimeBefore = resultdatetime[0]
                dateTimeAfter = resultdatetime[1]
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showResult", "dateTimeBefore $dateTimeBefore")
                getFilePath()

            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showResult", "excp ${e.message}")
            e.printStackTrace()
            mListener?.fragmentError(e)
        }
    }

    /**
     * Shows a wait dialog, asks the scanner to index the camera folder, then queries the images
     * taken after dateTimeBefore. If any path still looks temporary it retries 2000 ms later;
     * otherwise it opens the status screen for the first image, or asks the user whether the
     * camera failed when nothing was found.
     */
    fun getFilePath() {
        try {
            // Each call, retries included, opens a new wait dialog, so every exit below dismisses
            // the current one first.
            loadFileDialog()
            refreshGallary()
            // Replaces the whole queue. Because of this, a retry starts again from the MediaStore
            // query rather than from a partial list.
            listOfAllImages = getAllShownImagesPath()
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "getFilePath",
                "listOfAllImages count " + listOfAllImages.size
            )
            for (imagepath in listOfAllImages) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFilePath", "imagepath $imagepath")
                // Temporary files are still being written, so look again later
                if (imagepath.contains("tmp") || imagepath.contains("temp")) {
                    // The retry re-enters getFilePath on the main looper after 2 seconds, and it
                    // repeats as long as any path contains "tmp" or "temp".
                    android.os.Handler().postDelayed({
                        getFilePath()
                    }, 2000)
                    // The dialog is dismissed before returning, so the retry's own loadFileDialog
                    // does not leave an earlier dialog on screen.
                    progressDialog?.takeIf { it.isShowing }?.dismiss()
                    return
                }
            }

            // A non-empty list goes to labelling. An empty list means no new photo was found and
            // the user decides through showCameraConfirmationDialog.
            if (listOfAllImages.size > 0) {
                loadStatusScreen(listOfAllImages)
            } else {
                showCameraConfirmationDialog()
            }

        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFilePath", "excp ${e.message}")
        }

    }

    /**
     * Asked when no new photo was found. Yes ends the test with a fixed result built from constant
     * codes, and No asks the host to repeat the test.
     */
    private fun showCameraConfirmationDialog() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showCameraConfirmationDialog", "")
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        val alertDialogBuilder =
            AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        var secondButtonText: String? = null
        var thirdButtonText: String? = null
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.sdk__multi_camera_test_alert_title))
        alertDialogBuilder.setMessage(getString(R.string.sdk__multi_camera_test_alert_message_camera_not_working))
        secondButtonText = getString(R.string.sdk__generic_confirm_dialog_yes)
        thirdButtonText = getString(R.string.sdk__generic_confirm_dialog_no)
        // This builds the final result without mResultList and sends it through showFinalResult,
        // which marks all images done and calls clickNext.
        alertDialogBuilder.setPositiveButton(secondButtonText) { dialog, _ ->
            testResult = ResultBuilder().getResult(
                10002,
                8902,
                null, null, 8009

            )
            showFinalResult(testResult)
            dialog.dismiss()

        }
        // Repeat hands control back to the host, and this fragment sends no result.
        alertDialogBuilder.setNegativeButton(thirdButtonText) { dialog, _ ->
            mListener?.actionRepeat()
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()


        alertDialog.show()

        val buttonpos = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonpos.isAllCaps = true
        val buttonNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        buttonNeg.isAllCaps = true
        val buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        buttonNeutral.isAllCaps = true

        SDKColorConfig(activity).applyColorToAlertButtons(alertDialog)

    }

    /**
     * Shows a non-cancelable "please wait" dialog, posting to the UI thread so it is safe to call
     * from the delayed retry in getFilePath.
     */
    private fun loadFileDialog() {
        // The activity must be attached here, because the !! throws when the fragment is detached.
        activity!!.runOnUiThread {
            progressDialog = ProgressDialog(activity)
            progressDialog?.setMessage(getString(R.string.sdk__generic_please_wait))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }


    fun refreshGallary() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "refreshGallary", "")
        // The broadcast asks the scanner to index the camera folder. The query that follows
        // doesn't wait for it.
        val i = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // The URI points at the folder, not at a single file.
        i.data = Uri.fromFile(File(CAMERA_IMAGE_BUCKET_NAME))
        mContext.sendBroadcast(i)
    }


    /**
     * Returns paths of images in the camera bucket dated after dateTimeBefore, in ascending date
     * order, so the queue head is the oldest new photo. Any failure is logged and the list built
     * so far is returned.
     */
    @SuppressLint("Range")
    fun getAllShownImagesPath(): ArrayList<String> {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getAllShownImagesPath", "")
        val listOfAllImages1 = ArrayList<String>()
        try {
            // From API 30 the path is built from DISPLAY_NAME and the filter uses DATE_MODIFIED;
            // on older releases the DATA column gives the path and DATE_TAKEN is the filter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val projection: Array<String> =
                    arrayOf(
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                    )

                // Both branches filter by bucket id, which is derived from the folder path, so
                // images outside DCIM/Camera are never returned.
                val bucketId = CAMERA_IMAGE_BUCKET_NAME.getBucketId()
                val cursor: Cursor? = mContext.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Images.Media.BUCKET_ID + " =?",
                    arrayOf(bucketId),
                    MediaStore.Images.Media.DATE_MODIFIED + " ASC"
                )

                // On this branch a null cursor reaches the !! in the loop and ends in the catch,
                // which returns an empty list.
                cursor.use {
                val idCol = cursor?.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                val dispNameCol =
                    cursor?.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
                val sizeCol = cursor?.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
                val modifiedCol =
                    cursor?.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)

                // Column indexes are resolved once before the loop, and getColumnIndexOrThrow
                // throws into the catch if a column is missing.
                while (cursor!!.moveToNext()) {
                    val id: Long = cursor.getLong(idCol!!)
                    val displayName: String = cursor.getString(dispNameCol!!)
                    val size =
                        cursor.getString(sizeCol!!)

                    val modified: String = cursor.getString(modifiedCol!!)

                    // The path is rebuilt as the camera folder plus the display name, so a file
                    // stored in a subfolder of the bucket would get a path that does not exist.
                    val path: String =
                        Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + (displayName)

                    // The check compares strings, not numbers, so it follows numeric order only
                    // when both strings have the same number of digits. For example, "1700000050"
                    // sorts after "1700000000" and is kept.
                    if (modified.compareTo(dateTimeBefore) > 0) {
                        listOfAllImages1.add(path)
                    }
                }
                }
            } else {

                // Pre-API 30 branch. It reads the absolute file path from the DATA column.
                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val projection =
                    arrayOf(
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    )

                val selection = MediaStore.Images.Media.BUCKET_ID + " =?"

                val selectionArgs: Array<String> = arrayOf(
                    CAMERA_IMAGE_BUCKET_NAME.getBucketId()
                )

                val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " ASC "
                // A null cursor returns the empty list at once instead of entering the loop.
                val cursor = mContext.contentResolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
                ) ?: return listOfAllImages1



                cursor.use {
                    while (it.moveToNext()) {
                        val columnIndexData =
                            cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        val datetaken =
                            it.getString(it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                        // The same string comparison against dateTimeBefore, here applied to
                        // DATE_TAKEN.
                        if (datetaken.compareTo(dateTimeBefore) > 0)
                            listOfAllImages1.add(cursor.getString(columnIndexData))

                    }
                }

            }

        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getAllShownImagesPath ", "excp ${e.message}")
        }

        return listOfAllImages1
    }

    private fun String.getBucketId(): String {
        // This relies on MediaStore's BUCKET_ID for a folder being the hashCode of its lowercased
        // path. If the folder path or the locale's lowercasing differs, nothing matches and the
        // list comes back empty. From API 30 MediaStore lowercases with the root locale.
        val locale = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) java.util.Locale.ROOT else java.util.Locale.getDefault()
        return this.lowercase(locale).hashCode().toString()
    }

    /**
     * Marks the run finished and sends testResult to the host. The parameter is used only by the
     * caller, and clickNext reads the testResult field instead.
     */
    private fun showFinalResult(testResult: Result?) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showFinalResult ", "")
            // Set before clickNext so that a later Next press only forwards the result again.
            isAllImagesDone = true

            clickNext()

        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showFinalResult ", "excp ${e.message}")
        }
    }

    /**
     * Prepares the head of the queue for labelling. It clears the camera and zoom choice, tries to
     * preset the zoom from EXIF, and hides the zoom selector when that works. An empty queue
     * instead builds the final result from every collected child result and finishes.
     */
    private fun loadStatusScreen(listofImage: ArrayList<String>) {
        // Resetting both labels means enableResultButton cannot enable Yes or No until new choices
        // are made for this image.
        facing = ""
        zoomLevel = ""
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "")
        try {
            progressDialog?.takeIf { it.isShowing }?.dismiss()
            if (listofImage.size != 0) {
                // Only the oldest remaining image is shown, and the Yes/No handlers remove it
                // after answering.
                val file_path = listofImage.get(0)
                mFile = File(file_path)
                LoggerSDK.getInstance().debugLog(
                    context,
                    "$TAG loadStatusScreen mFile ${mFile?.absoluteFile}"
                )
                LoggerSDK.getInstance().log(
                    mContext,
                    Log.INFO,
                    TAG,
                    "loadStatusScreen ",
                    "file path ${mFile?.absoluteFile}"
                )
                // getExifData may set zoomLevel, and the branch right after depends on that.
                getExifData(mFile!!)
                // An empty zoomLevel means EXIF gave no usable class, so the zoom buttons are
                // shown. Otherwise the detected label is kept and the buttons are hidden.
                if (zoomLevel == "") {
                    isZoomLayoutShown = true
                    textViewInfoZoom?.visibility = View.VISIBLE
                    linearLayoutZoom?.visibility = View.VISIBLE
                    loadImage()
                } else {
                    textViewInfoZoom?.visibility = View.GONE
                    linearLayoutZoom?.visibility = View.GONE
                    isZoomLayoutShown = false
                    loadImage()
                }

            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "listofImage==0")
                setButtonEnable(button_sdk_next)
                jsonUtil.setButtonShape(
                    context,
                    button_sdk_next
                )
                isAllImagesDone = true
                // Final result when the queue has run out. It carries mResultList and the parent
                // test id.
                testResult = ResultBuilder().getResult(
                    10001,
                    0,
                    mResultList,
                    null,
                    mDataProvider.getTestID()

                )
                showFinalResult(testResult)
            }

        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "excp ${e.message}")
        }


    }

    /**
     * Shows the current image and resets the controls for a new answer. It disables Yes and No,
     * clears the zoom highlights, disables Next, hides the result overlay and clears testResult.
     * It then blocks any camera that has reached its photo limit and numbers the quality hint by
     * whether the zoom question is visible.
     */
    private fun loadImage() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "")


        try {


            // Glide loads asynchronously, so the listener reveals the image and hides the spinner
            // only when loading succeeds. Skipping the memory cache makes each show reread the
            // file.
            Glide.with(this)
                .load(mFile)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {

                        LoggerSDK.getInstance().log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "loadImage ",
                            "onLoadFailed excp ${e?.message}"
                        )
                        // Returning false lets Glide go on with its normal failure handling, and
                        // the spinner stays visible.
                        return false
                    }


                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE

                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(imageView_sdk_first_set_middle_icon)

            imageView_sdk_first_set_middle_icon.setBackgroundColor(resources.getColor(R.color.primary_color))


            buttonViewMaximize?.setBackgroundColor(resources.getColor(R.color.primary_color))
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            // Yes and No stay disabled until enableResultButton sees both labels set.
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonViewZoomIn?.isEnabled = true
            buttonViewRegular?.isEnabled = true
            buttonViewZoomOut?.isEnabled = true
            buttonViewBackCamera?.isEnabled = true
            buttonViewFrontCamera?.isEnabled = true
            buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
            buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
            buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
            buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)
            jsonUtil.setButtonShape(
                context,
                buttonView_sdk_status_screen_yes,
                buttonView_sdk_status_screen_no,
                buttonViewZoomIn,
                buttonViewRegular,
                buttonViewZoomOut
            )

            setButtonDisable(button_sdk_next)
            jsonUtil.setButtonShape(
                context,
                button_sdk_next
            )
            sdk_result_layout?.visibility = View.INVISIBLE
            imageView_sdk_test_result?.visibility = View.INVISIBLE
            textView_sdk_test_result?.visibility = View.INVISIBLE
            textView_sdk_repeat?.visibility = View.VISIBLE
            // Clearing testResult reopens the Yes/No handlers, which only record when it is null,
            // and sends Next down its confirmation branch until an answer exists.
            testResult = null

            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "loadImage ",
                "backCameraCount $backCameraCount frontCameraCount $frontCameraCount"
            )

            // At 7 back-camera photos the back button is disabled and shown gray and selected.
            // Because isBackCameraBlock stays set, it stays that way for every later image.
            if (backCameraCount >= 7) {
                isBackCameraBlock = true
                buttonViewBackCamera?.isEnabled = false
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewBackCamera
                )
            } else {
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewBackCamera
                )
            }

            // At 4 front-camera photos the front button is disabled and blocked in the same way.
            if (frontCameraCount >= 4) {
                isFrontCameraBlock = true
                buttonViewFrontCamera?.isEnabled = false
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewFrontCamera
                )
            } else {
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewFrontCamera
                )
            }

            // The quality hint is item 3 when the zoom question is shown and item 2 when it is
            // hidden, because the zoom row disappears in that case.
            val quality_string = if (zoomLevel == "") {
                Log.e(TAG, "loadImage zoomLevel if")
                ("3. "
                        + resources.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo_que_three))
            } else {
                Log.e(TAG, "loadImage zoomLevel else")

                ("2. "
                        + resources.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo_que_three))
            }
            textViewInfoQuality?.text = quality_string

            val mAppUtils = AppUtils(mContext)
            // Applied last so the configured primary color overrides the resource colors set
            // above.
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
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
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "excp ${e.message}")
        }
    }

    /**
     * Reads focal length, 35 mm equivalent focal length and f-number from the image's EXIF, then
     * picks one of three classifiers depending on which values are non-zero. A failure or an
     * unclassified value leaves zoomLevel empty so the user chooses the zoom.
     */
    fun getExifData(mFile: File) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getExifData ", "")
            val exif = ExifInterface(mFile.absolutePath)
            val focal_length = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)
            val focal_length_35mm = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM)
            val f_number = exif.getAttribute(ExifInterface.TAG_F_NUMBER)
            // The focal length is a rational string. For example, "4250/1000" gives num 4250.0 and
            // denom 1000.0, so focalLength is 4.25. A missing tag throws here and the catch shows
            // the zoom selector.
            val num = focal_length!!.split("/").toTypedArray()[0].toDouble()
            val denom = focal_length.split("/").toTypedArray()[1].toDouble()
            val focalLength = (num / denom)
            // These checks use the 35 mm tag with !!. A missing tag throws whichever way
            // focalLength goes, so only images that have both tags get classified.
            var isAll = focalLength != 0.0 && focal_length_35mm!!.toInt() != 0
            var isFocalLength = focalLength != 0.0 && focal_length_35mm!!.toInt() == 0
            var is35mmNormat = focalLength == 0.0 && focal_length_35mm!!.toInt() != 0

            // On devices from this manufacturer, and on models in either LibConstants list, the
            // EXIF values are ignored, so the user always picks the zoom.
            if (android.os.Build.MANUFACTURER.lowercase() == "google") {
                is35mmNormat = false
                isFocalLength = false
                isAll = false
            } else {
                if (LibConstants.list_of_fold_supported_devices.contains(Build.MODEL) ||
                    LibConstants.list_of_devices_with_wrong_exif_data.contains(Build.MODEL)
                ) {
                    is35mmNormat = false
                    isFocalLength = false
                    isAll = false

                }

            }

            // At most one flag is true, so exactly one path runs. When both values are zero, all
            // flags are false and the final else runs.
            if (isAll) {
                checkAllLens(focalLength, focal_length_35mm!!.toInt(), f_number)
            } else if (isFocalLength) {
                checkOnlyFocalLength(focalLength, f_number)
            } else if (is35mmNormat) {
                checkOnly35mmFormat(focal_length_35mm!!.toInt(), f_number)
            } else {
                // A zero or ignored result clears the label and shows the zoom choice.
                zoomLevel = ""
                textViewInfoZoom?.visibility = View.VISIBLE
                linearLayoutZoom?.visibility = View.VISIBLE
            }


        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getExifData ", "excp ${e.message}")
            // zoomLevel is not touched here, so it stays at the empty value set by
            // loadStatusScreen and the user must choose.
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }

    /**
     * Classifies using both real focal length and 35 mm equivalent, and each band must match on
     * both values. For example, 4.25 and 26 give "Regular", 1.8 and 13 give "Zoom Out", and 6.0
     * and 77 give "Zoom In". The fNumber argument is not read.
     */
    fun checkAllLens(focal_length: Double, focal_length_35mm: Int, fNumber: String?) {
        LoggerSDK.getInstance().log(
            mContext,
            Log.INFO,
            TAG,
            "checkAllLens ",
            "focalLength $focal_length, focal_length_35mm $focal_length_35mm"
        )
        // Values that fit no band fall to the last else and give an empty label. For example, a 35
        // mm value of 20, or one from 36 to 49, matches none of the bands.
        if ((focal_length < 2.6
                    && focal_length_35mm < 20)
        ) {
            zoomLevel = "Zoom Out"
        } else if ((focal_length > 2.5
                    && focal_length < 5.6
                    && 21 <= focal_length_35mm
                    && focal_length_35mm < 36)

        ) {
            zoomLevel = "Regular"
        } else if (focal_length >= 5.7
            && focal_length_35mm >= 50
        ) {
            zoomLevel = "Zoom In"

        } else {
            // An empty label makes loadStatusScreen show the zoom selector for this image.
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }

    /**
     * Classifies by real focal length alone. Below 2.6 gives "Zoom Out", above 2.5 and below 5.6
     * gives "Regular", and 5.7 or more gives "Zoom In". Because the first test wins, 2.55 is "Zoom
     * Out".
     */
    fun checkOnlyFocalLength(focalLength: Double, fNumber: String?) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkOnlyFocalLength ", "focalLength $focalLength")
        if ((focalLength < 2.6

                    )
        ) {
            zoomLevel = "Zoom Out"
        } else if ((focalLength > 2.5
                    && focalLength < 5.6
                    )

        ) {
            zoomLevel = "Regular"
        } else if (focalLength >= 5.7
        ) {
            zoomLevel = "Zoom In"

        } else {
            // Only values from 5.6 up to but not including 5.7, for example 5.65, reach this
            // branch and make the user pick.
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }

    /**
     * Classifies by 35 mm equivalent alone. Below 20 gives "Zoom Out", 21 to 35 gives "Regular",
     * and 50 or more gives "Zoom In". Values of 20 and 36 to 49 fall through.
     */
    fun checkOnly35mmFormat(focal_length_35mm: Int, fNumber: String?) {
        LoggerSDK.getInstance().log(
            mContext,
            Log.INFO,
            TAG,
            "checkOnly35mmFormat ",
            "focal_length_35mm $focal_length_35mm"
        )
        if ((focal_length_35mm < 20
                    )
        ) {
            zoomLevel = "Zoom Out"
        } else if ((
                    21 <= focal_length_35mm
                    && focal_length_35mm < 36
                    )

        ) {
            zoomLevel = "Regular"
        } else if (focal_length_35mm >= 50
        ) {
            zoomLevel = "Zoom In"

        } else {
            // Unmatched values such as 40 leave the label empty and show the zoom selector.
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }

    }

    /**
     * Locks the answer controls after a Yes or No, enables Next and shows a pass or fail overlay
     * based on the result code.
     */
    private fun loadStatusResult(result: Result?) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusResult ", "")
            // Every choice control is disabled so the recorded answer cannot change. The only way
            // forward is Next.
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonViewBackCamera?.isEnabled = false
            buttonViewFrontCamera?.isEnabled = false
            buttonViewZoomIn?.isEnabled = false
            buttonViewRegular?.isEnabled = false
            buttonViewZoomOut?.isEnabled = false
            textView_sdk_repeat?.visibility = View.INVISIBLE
            button_sdk_next?.isEnabled = true
            setButtonEnable(
                button_sdk_next
            )
            button_sdk_next?.isEnabled = true
            button_sdk_next?.tag = null

            jsonUtil.setButtonShape(
                context,
                button_sdk_next
            )

            // A null result, or any code other than 0 or 1, leaves the overlay hidden, although
            // Next is still enabled.
            val testResultCode =
                result?.testResult
            if (testResultCode != null && testResultCode == 1) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_pass_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_nice_work)
                // Code 1 comes from the right-hand button's handler, and that button stays enabled
                // and keeps its selected look.
                buttonView_sdk_status_screen_no?.isEnabled = true
            } else if (testResultCode != null && testResultCode == 0) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_fail_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_fail)
                // Code 0 comes from the left-hand button's handler and re-enables that button.
                buttonView_sdk_status_screen_yes?.isEnabled = true
            }


        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusResult ", "excp ${e.message}")
        }

        // Runs outside the try, so colors are refreshed even when the block above fails.
        updateColorConfig()
    }


    private fun launchNextTest() {
        LoggerSDK.getInstance().debugLog(context, "$TAG launchNextTest ")
        isNextEnabled = false
        try {
            val delay = JsonUtil().getAutoNextTimer(context) * 1000
            android.os.Handler().postDelayed({
                if (!isResultSent) {
                    isNextButtonPressed = true
                    clickNext()
                }
            }, delay.toLong())

        } catch (e: Exception) {
            LoggerSDK.getInstance().debugLog(context, TAG + " launchNextTest catch" + e.message)
            mListener?.fragmentError(e)
        }


    }

    /**
     * Sends the current testResult to the host. It does nothing once finishFragment has cleared
     * the listener, so delayed callbacks after teardown send nothing.
     */
    private fun clickNext() {
        if (mListener != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "clickNext ", "")
            // Marked sent before the call, so a later unanswered Next goes straight back here
            // instead of to the confirmation dialog.
            isResultSent = true
            mListener?.ExecutionDone(testResult)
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
     * Dispatches every button by view id. Camera and zoom buttons record the labels and enable
     * Yes/No. Yes/No record a child result for the head image after 500 ms. Next advances,
     * finishes or asks for confirmation depending on isAllImagesDone, testResult and the two
     * camera counts.
     */
    override fun onClick(v: View) {
        val id = v.id
        /*
        Handle button click and properties for all button and for next button
         */
        if (id == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "onClick ",
                "button_sdk_next isAllImagesDone $isAllImagesDone"
            )
            // Until the run is finished, Next has to decide between advancing, finishing and
            // asking for confirmation.
            if (!isAllImagesDone) {
                // A non-null testResult means the current image has been answered.
                if (testResult != null) {
                    // Both cameras have reached their limits, 7 back and 4 front, so the final
                    // result with all child results is built even if images remain in the queue.
                    if (backCameraCount >= 7 && frontCameraCount >= 4) {
                        setButtonEnable(
                            button_sdk_next
                        )
                        jsonUtil.setButtonShape(
                            context,
                            button_sdk_next
                        )
                        isAllImagesDone = true
                        testResult = ResultBuilder().getResult(
                            10001,
                            0,
                            mResultList,
                            null,
                            mDataProvider.getTestID()

                        )
                        showFinalResult(testResult)
                    } else {
                        // Shows the next image. The answered head was already removed, and an
                        // empty queue makes loadStatusScreen finish the run.
                        loadStatusScreen(listOfAllImages)
                    }

                    button_sdk_next?.tag = "yesnobutton"
                    updateColorConfig()

                } else {
                    // Next without an answer asks the user to confirm before the host gets a
                    // result, unless one has already been sent.
                    if (!isResultSent) {
                        showUserConfirmationDialog(mDataProvider)

                    } else {
                        clickNext()
                    }

                }
            } else {
                // After completion, Next only sends the result again.
                clickNext()
            }
        }
        /*
        Handle button click and properties for all button and for yes button
         */
        else if (id == R.id.button_sdk_action_left) {
            // The left button is highlighted at once, and the result itself is recorded after the
            // delay below.
            buttonView_sdk_status_screen_yes?.background =
                resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            jsonUtil.setButtonShape(
                context,
                buttonView_sdk_status_screen_yes
            )
            // Disabling the other button prevents a second answer for the same image.
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonView_sdk_status_screen_yes?.isEnabled = true
            buttonView_sdk_status_screen_yes?.tag = "selected"
            updateColorConfig()

            // After 500 ms the answer is recorded, but only if an image is on screen and
            // testResult is still null. Because buildResult sets testResult, repeated taps record
            // one result per image.
            android.os.Handler().postDelayed({
                if (listOfAllImages.size != 0 && testResult == null) {
                    // The counter is incremented first and then used in the key. For example, with
                    // backCameraCount 1, facing "Back Camera" and zoom "Zoom In", the key "Back
                    // Camera2Zoom In" maps to 8055.
                    if (isBackPressed) {
                        backCameraCount++
                        childTestId = getTestID(facing + backCameraCount + zoomLevel)
                        LoggerSDK.getInstance().debugLog(
                            context,
                            "$TAG onClick button_sdk_action_left isBackPressed childTestId$childTestId"
                        )

                    } else {
                        frontCameraCount++
                        childTestId = getTestID(facing + frontCameraCount + zoomLevel)
                    }
                    // The child result's data holds the image path and the two labels. Both labels
                    // have to be non-null here.
                    val hm = HashMap<String, Any>()
                    val path = listOfAllImages.get(0)
                    hm["File Path"] = path
                    hm["Camera Input"] = facing!!
                    hm["Zoom Option Input"] = zoomLevel!!
                    // This left-hand answer is stored with result code 0 and reason code 106, and
                    // buildResult also makes it the current testResult.
                    buildResult(
                        childTestId,
                        0,
                        106,
                        hm,
                        null,
                        true
                    )
                    // Dropping the head moves the queue forward, and Next then shows the new head
                    // through loadStatusScreen.
                    if (listOfAllImages.size != 0) {
                        listOfAllImages.removeAt(0)
                        index++
                    }
                    // Shows the overlay for the result just built and enables Next.
                    loadStatusResult(testResult)
                }
            }, 500)


        }
        /*
        Handle button click and properties for all button and for no button
         */
        else if (id == R.id.button_sdk_action_right) {
            LoggerSDK.getInstance().debugLog(context, TAG + " onClick " + "button_sdk_action_right ")
            buttonView_sdk_status_screen_no?.background =
                resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            jsonUtil.setButtonShape(
                context,
                buttonView_sdk_status_screen_no
            )
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = true
            buttonView_sdk_status_screen_no?.tag = "selected"
            updateColorConfig()

            // Same flow as the left button, but the result is stored with code 1 and reason code
            // 201.
            android.os.Handler().postDelayed({
                if (listOfAllImages.size != 0 && testResult == null) {
                    if (isBackPressed) {
                        backCameraCount++
                        childTestId = getTestID(facing + backCameraCount + zoomLevel)
                    } else {
                        frontCameraCount++
                        childTestId = getTestID(facing + frontCameraCount + zoomLevel)
                    }
                    val hm = HashMap<String, Any>()
                    val path = listOfAllImages.get(0)
                    hm["File Path"] = path
                    hm["Camera Input"] = facing!!
                    hm["Zoom Option Input"] = zoomLevel!!
                    buildResult(
                        childTestId,
                        1,
                        201,
                        hm,
                        null,
                        true
                    )
                    // Advances the queue just as the left branch does.
                    if (listOfAllImages.size != 0) listOfAllImages.removeAt(0)
                    loadStatusResult(testResult)

                }
            }, 500)


        }
        /*
        Handle the repeat button click
         */
        else if (id == R.id.button_replay_sound) {
            // Asks the host to repeat the test.
            mListener?.actionRepeat()
        }
        /*
        Handle maximize image button click
         */
        else if (id == R.id.imageButtonMaximize) {
            // Opens the current image in a dialog.
            ShowImageInFullView()
        }
        /*
        Handle Back camera button click
         */
        else if (id == R.id.imageButtonBackCamera) {
            val mAppUtils = AppUtils(mContext)
            // Set even when the back camera is blocked, so a later answer would still count toward
            // the back camera.
            isBackPressed = true
            // A blocked button keeps its gray look. Only an unblocked one gets the selected style
            // and colors.
            if (!isBackCameraBlock) {
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewBackCamera
                )
                if (JsonUtil().getExecutionMode(mContext) == 0) {
                    if (JsonUtil().isColorConfigurable(mContext)) {
                        val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                        buttonViewBackCamera?.setBackgroundColor(primaryColor)
                        buttonViewBackCamera?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                        buttonViewFrontCamera?.setColorFilter(primaryColor)
                    }
                }
            }

            // The other camera is shown as unselected unless it is blocked, in which case its
            // blocked look is kept.
            if (!isFrontCameraBlock) {
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewFrontCamera
                )
            }

            // The label is set regardless of blocking. enableResultButton then checks whether the
            // zoom label is also set.
            facing = "Back Camera"
            enableResultButton()

        }
        /*
        Handle front camera button click
         */
        else if (id == R.id.imageButtonFrontCamera) {
            LoggerSDK.getInstance().debugLog(context, TAG + " onClick " + "imageButtonFrontCamera")
            // Mirrors the back camera branch, so later answers now increment frontCameraCount.
            isBackPressed = false
            if (!isFrontCameraBlock) {
                val mAppUtils = AppUtils(mContext)
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewFrontCamera
                )
                if (JsonUtil().getExecutionMode(mContext) == 0) {
                    if (JsonUtil().isColorConfigurable(mContext)) {
                        val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                        buttonViewFrontCamera?.setBackgroundColor(primaryColor)
                        buttonViewFrontCamera?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                        buttonViewBackCamera?.setColorFilter(primaryColor)
                    }
                }
            }

            if (!isBackCameraBlock) {
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled)
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                jsonUtil.setButtonShape(
                    context,
                    buttonViewBackCamera
                )
            }

            facing =
                "Front Camera"
            enableResultButton()
        }
        /*
        Handle Zoom In button click
         */
        else if (id == R.id.imageButtonZoomIn) {
            LoggerSDK.getInstance().debugLog(context, TAG + " onClick " + "imageButtonZoomIn")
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

            // Picking a zoom overrides any EXIF-detected label for this image, and the other two
            // zoom buttons are shown unselected.
            zoomLevel =
                "Zoom In"
            val mAppUtils = AppUtils(mContext)
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                    buttonViewZoomIn?.setBackgroundColor(primaryColor)
                    buttonViewZoomIn?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                    buttonViewRegular?.setColorFilter(primaryColor)
                    buttonViewZoomOut?.setColorFilter(primaryColor)
                }
            }
            // Enables Yes/No once a camera has also been chosen.
            enableResultButton()
        }
        /*
        Handle Regular button click
         */
        else if (id == R.id.imageButtonRegular) {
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

            zoomLevel =
                "Regular"
            val mAppUtils = AppUtils(mContext)
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                    buttonViewRegular?.setBackgroundColor(primaryColor)
                    buttonViewRegular?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                    buttonViewZoomIn?.setColorFilter(primaryColor)
                    buttonViewZoomOut?.setColorFilter(primaryColor)
                }
            }
            enableResultButton()

        }
        /*
        Handle Zoom Out button click
         */
        else if (id == R.id.imageButtonZoomOut) {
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

            zoomLevel =
                "Zoom Out"
            val mAppUtils = AppUtils(mContext)
            if (JsonUtil().getExecutionMode(mContext) == 0) {
                if (JsonUtil().isColorConfigurable(mContext)) {
                    val primaryColor = mAppUtils.getPrefInt("primary_color", 0)
                    buttonViewZoomOut?.setBackgroundColor(primaryColor)
                    buttonViewZoomOut?.setColorFilter(resources.getColor(R.color.sdk_generic_white))
                    buttonViewRegular?.setColorFilter(primaryColor)
                    buttonViewZoomIn?.setColorFilter(primaryColor)
                }
            }
            enableResultButton()
        }
        // Runs after every branch so color overrides follow the style changes above.
        updateColorConfig()
    }

    /**
     * Enables Yes and No only when both labels are set. When EXIF already supplied the zoom,
     * choosing a camera is enough.
     */
    private fun enableResultButton() {
        // Both labels are reset to "" in loadStatusScreen, so the check applies to each image
        // separately.
        if (facing != "" && zoomLevel != "") {
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.primary_color))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.primary_color))
            jsonUtil.setButtonShape(
                context,
                buttonView_sdk_status_screen_yes,
                buttonView_sdk_status_screen_no
            )

            buttonView_sdk_status_screen_yes?.isEnabled = true
            buttonView_sdk_status_screen_no?.isEnabled = true
            buttonView_sdk_status_screen_yes?.tag = "yesnobutton"
            buttonView_sdk_status_screen_no?.tag = "yesnobutton"
            button_sdk_next?.tag = "yesnobutton"
            updateColorConfig()
        }
    }


    /**
     * Convert camera and zoom options to child test Id
     *
     * @param key camera and zoom options
     * @return test Id
     */
    private fun getTestID(key: String?): Int {
        LoggerSDK.getInstance().debugLog(context, "$TAG  getTestID")
        // Fixed key table. Back camera keys run 1 to 7 and front keys 1 to 4 across three zoom
        // labels, matching the camera block limits.
        val hm: HashMap<String, Int> = HashMap()
        hm["Back Camera1Regular"] = 8051
        hm["Back Camera1Zoom In"] = 8052
        hm["Back Camera1Zoom Out"] = 8053
        hm["Back Camera2Regular"] = 8054
        hm["Back Camera2Zoom In"] = 8055
        hm["Back Camera2Zoom Out"] = 8056
        hm["Back Camera3Regular"] = 8057
        hm["Back Camera3Zoom In"] = 8058
        hm["Back Camera3Zoom Out"] = 8059
        hm["Back Camera4Regular"] = 8060
        hm["Back Camera4Zoom In"] = 8061
        hm["Back Camera4Zoom Out"] = 8062
        hm["Back Camera5Regular"] = 8063
        hm["Back Camera5Zoom In"] = 8064
        hm["Back Camera5Zoom Out"] = 8065
        hm["Back Camera6Regular"] = 8066
        hm["Back Camera6Zoom In"] = 8067
        hm["Back Camera6Zoom Out"] = 8068
        hm["Back Camera7Regular"] = 8069
        hm["Back Camera7Zoom In"] = 8070
        hm["Back Camera7Zoom Out"] = 8071


        hm["Front Camera1Regular"] = 8076
        hm["Front Camera1Zoom In"] = 8077
        hm["Front Camera1Zoom Out"] = 8078
        hm["Front Camera2Regular"] = 8079
        hm["Front Camera2Zoom In"] = 8080
        hm["Front Camera2Zoom Out"] = 8081
        hm["Front Camera3Regular"] = 8082
        hm["Front Camera3Zoom In"] = 8083
        hm["Front Camera3Zoom Out"] = 8084
        hm["Front Camera4Regular"] = 8085
        hm["Front Camera4Zoom In"] = 8086
        hm["Front Camera4Zoom Out"] = 8087

        // Any key not in the table maps to 0. For example, "Back Camera8Regular", or a key whose
        // label was never set, gives 0.
        return hm[key] ?: 0

    }

    /**
     * Builds a child result, adds it to the result list and keeps it as the current result.
     * @param testResult: result code of the child test
     * @param reasonCode: reason code, set only when not null
     * @param data: data attached to the result
     * @param exception: exception attached to the result
     */
    private fun buildResult(
        childTestId: Int,
        testResult: Int,
        reasonCode: Int?,
        data: Any?,
        exception: Exception?,
        isStatusResult: Boolean
    ) {
        // A fresh Result is made for each answered image. Its reason code, data and exception are
        // set only when they are not null.
        val result = Result()
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResult ", "buildResult $testResult")
        result.setTestId(childTestId)
        result.setTestResult(testResult)
        if (reasonCode != null) {
            result.setReasonCode(reasonCode)
        }
        if (data != null) {
            result.setData(data)
        }
        if (exception != null) {
            result.setException(exception)
        }
        // Appended in answer order, so the final list follows the order in which images were
        // labelled.
        mResultList.add(result)
        // The Int parameter hides the field of the same name, so this.testResult is needed to
        // store the new Result as the current answer that the Yes/No guards and Next check.
        testResult.also { this.testResult = result }

    }

    /**
     * Show image in Full View in another dialog
     *
     */
    fun ShowImageInFullView() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "")
            // Inflates a separate layout for the dialog, with its own image view and progress bar.
            val inflater: LayoutInflater = LayoutInflater.from(mContext)

            val parent: ViewGroup? = null
            val rootView: View =
                inflater.inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, parent)
            var iv_display: View? = null
            iv_display = rootView.findViewById(R.id.imageViewFullScreen)
            var progressBar: View? = null
            progressBar = rootView.findViewById(R.id.progress)

            // The dialog is built only when an image has been loaded. Otherwise nothing is shown.
            if (mFile != null) {
                val builder = AlertDialog.Builder(mContext).setView(rootView)
                builder.setCancelable(true)
                val alert = builder.create()
                alert.show()



                // The preload warms Glide's cache before the real load into the dialog's image
                // view.
                Glide.with(mContext).load(mFile).preload()

                // The cast requires the layout's imageViewFullScreen to be an ImageView. Otherwise
                // the catch logs the failure and the dialog stays empty.
                Glide.with(mContext).load(mFile)
                    .listener(ShowImageInFullViewListener(iv_display, progressBar))
                    .into(iv_display as ImageView)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "excp ${e.message}")
        }
    }

    /**
     * Glide listener for the full-screen dialog. It hides that dialog's progress bar once the
     * image is ready and returns false so Glide still sets the image on its target.
     */
    private inner class ShowImageInFullViewListener(
        view: View?,
        progressBar: View?
    ) : RequestListener<Drawable?> {
        private val view: View?
        private val progressBar: View?
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable?>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The progress bar from the dialog layout must exist, because the !! throws otherwise.
            progressBar!!.visibility = View.GONE
            return false
        }

        init {
            this.view = view
            this.progressBar = progressBar
        }
    }

    /**
     * Shows dialog to get confirmation from user before calling next.
     * @param mDataProvider
     */
    fun showUserConfirmationDialog(mDataProvider: DataProvider) {
        // Shown when Next is pressed before the current image is answered. Yes sends a fixed
        // result for the parent test, Skip (when enabled) asks the host to skip, and No returns to
        // the screen.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showUserConfirmationDialog ", "")
        val alertDialogBuilder =
            AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        val firstButtonText: String
        var secondButtonText: String? = null
        var thirdButtonText: String? = null
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(mDataProvider.getConfirmDialogTitle())
        alertDialogBuilder.setMessage(mDataProvider.getConfirmDialogMessage())
        secondButtonText = getString(R.string.sdk__generic_confirm_dialog_yes)
        thirdButtonText = getString(R.string.sdk__generic_confirm_dialog_no)
        val jsonUtil: JsonUtil = JsonUtil()
        // Skip appears as the neutral button only when the configuration allows it, and it hands
        // the host a fixed code.
        if (jsonUtil.isSkipVisible(context)) {
            firstButtonText = getString(R.string.sdk__generic_confirm_dialog_skip)
            alertDialogBuilder.setNeutralButton(firstButtonText) { dialog, _ ->
                dialog.dismiss()
                mListener?.actionSkip(117)
            }
        }
        // Yes replaces testResult with a fixed result that has no child list, shows its overlay
        // and sends it right away.
        alertDialogBuilder.setPositiveButton(secondButtonText) { dialog, _ ->
            dialog.dismiss()
            testResult = ResultBuilder().getResult(
                10002,
                106,
                null, null, mDataProvider.getTestID()

            )
            // loadStatusResult runs before clickNext, so the screen shows the outcome while the
            // result is sent.
            loadStatusResult(testResult)
            clickNext()


        }


        // No only closes the dialog, so nothing is sent and the user can go on labelling.
        alertDialogBuilder.setNegativeButton(thirdButtonText) { dialog, _ ->
            dialog.dismiss()
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

        val buttonpos = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonpos.isAllCaps = true
        val buttonNeg = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        buttonNeg.isAllCaps = true
        val buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        buttonNeutral.isAllCaps = true


        SDKColorConfig(activity).applyColorToAlertButtons(alertDialog)


    }

    /**
     * Called before the parent fragment is about to be finished. removes the listener for the parent fragment
     */
    override fun finishFragment() {
        // Runs before the host finishes this fragment.
        try {
            dismissTextToSpeech()
            // Clearing the listener turns clickNext and the other listener calls into no-ops,
            // including those from delayed handlers still queued.
            mListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
