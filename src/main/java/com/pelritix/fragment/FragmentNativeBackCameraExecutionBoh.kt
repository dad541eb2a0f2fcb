/*
 * Shows the newest back-camera photo taken after a given time and lets the user rate the test as
 * pass, fail or skip. onCreateView binds the views and reads the DataProvider argument.
 * onActivityCreated styles the buttons and calls StatusShowResult on the listener. The host later
 * calls showResult with a date list, which starts the lookup: getFilePath shows a wait dialog,
 * asks the media scanner to rescan the camera folder, and queries MediaStore through
 * getImageShownPath. A match is shown by loadCaptureImage; with no match, a yes/no dialog reports
 * failure or a repeat. The fields filePath, mFile, dateTimeBefore and progressDialog pass state
 * between these steps, and isResultSent limits StatusDone from the pass, fail and next paths to
 * one call.
 */
package com.pelritix.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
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

import java.io.File
import java.util.HashMap
import java.util.Locale

/**
 * Registers itself as the click listener for the fail, pass, skip and maximize controls. mListener
 * is inherited, as the this.mListener assignment in finishFragment shows, and every callback to
 * the host is guarded by a null check on it.
 */
class FragmentNativeBackCameraExecutionBoh : ParentFragment(), View.OnClickListener {

    lateinit var imageView_sdk_first_set_middle_icon: ImageView
    lateinit var mContext: Context
    var textView_sdk_test_title: TextView? = null
    var button_warehouse_sdk_fail: Button? = null
    var button_warehouse_sdk_pass: Button? = null
    var textView_warehouse_sdk_skip: TextView? = null
    var sdk_result_layout: ConstraintLayout? = null
    var imageButtonMaximize: ImageButton? = null
    var isNextButtonPressed = false
    /**
     * actionPass, actionFail and clickNext check this flag and set it before calling StatusDone,
     * so only the first of them reports. actionSkip does not look at it.
     */
    var isResultSent = false
    var testResult: Result? = null
    var isNavigateToCamera: Boolean? = false
    var isNextEnabled = false
    var progressDialog: ProgressDialog? = null
    /**
     * Assigned only in getFilePath from filePath. While it is null, loadCaptureImage and
     * ShowImageInFullView do nothing, and the pass/fail map stores an empty path.
     */
    var mFile: File? = null

    /**
     * Evaluated once when the fragment is constructed. It is the folder sent to the media scanner
     * and, through getBucketId, the bucket filter of both MediaStore queries.
     */
    val CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
    /**
     * Lower time bound for a capture. It is filled from index 0 of the list given to showResult
     * and compared as a string against each row's date column.
     */
    var dateTimeBefore : String = ""
    var dateTimeAfter : String = ""
    /**
     * Written only by getImageShownPath and never cleared there, so a value from an earlier scan
     * stays when a later scan finds nothing newer.
     */
    var filePath : String? = null
    var TAG = "FrNativeBackCamStatusBOH"
    var isExecutionDone = false
    var jsonUtil = JsonUtil()
    var resultBuilder = ResultBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        val view = inflater.inflate(R.layout.sdk__execution_native_camera_tests_boh, container, false) as View

        try {
            mContext = requireContext()
            Log.e(TAG, "onCreateView")
            val args = arguments
            if (args != null) {
                // With no arguments bundle, this fragment leaves mDataProvider as it is, yet
                // onActivityCreated and setupUI call it.
                mDataProvider = args.getParcelable<DataProvider>("extra_input_action")
            }
            textView_sdk_test_title    = view.findViewById(R.id.textView_sdk_test_title)
            imageView_sdk_first_set_middle_icon=  view.findViewById(R.id.imageView_sdk_first_set_middle_icon)
            imageButtonMaximize =  view.findViewById(R.id.imageButtonMaximize)

            Log.e(TAG, "sdk_image_view")
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail)
            button_warehouse_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass)
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip)

            button_warehouse_sdk_fail?.setOnClickListener(this)
            button_warehouse_sdk_pass?.setOnClickListener(this)
            textView_warehouse_sdk_skip?.setOnClickListener(this)
            imageButtonMaximize?.setOnClickListener(this)

        } catch (e: Exception) {
            e.printStackTrace()
            if (mListener != null)
                mListener!!.fragmentError(e)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        var testID = mDataProvider.getTestID()
        LoggerSDK.getInstance().log(
            context, Log.INFO, TAG,
            "onActivityCreated", "testId $testID"
        )
        try {
            // Relies on onCreateView having bound the views. StatusShowResult is reached only if
            // setupUI does not throw, since an exception jumps to the catch below.
            setupUI()

            if (mListener != null) mListener!!.StatusShowResult()
        } catch (e: Exception) {


            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onActivityCreated", "excp " + e.message + "}"
            )
            e.printStackTrace()
            if (mListener != null) mListener!!.fragmentError(e)
        }
    }

    private fun setupUI() {
        button_warehouse_sdk_fail!!.text = getString(R.string.sdk__generic_fail)
        button_warehouse_sdk_pass!!.text = getString(R.string.sdk__generic_pass)
        textView_warehouse_sdk_skip!!.text = getString(R.string.sdk__generic_skip)
        textView_sdk_test_title!!.text = mDataProvider.getTitle()

        // Sets the idle look. actionPass and actionFail swap in the selected drawables and white
        // text when a button is tapped.
        button_warehouse_sdk_fail!!.background = resources.getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button)
        button_warehouse_sdk_fail!!.setTextColor(resources.getColor(R.color.sdk_warehouse_button_red))

        button_warehouse_sdk_pass!!.background = resources.getDrawable(R.drawable.sdk_bottom_transparent_background_pass_button)
        button_warehouse_sdk_pass!!.setTextColor(resources.getColor(R.color.sdk_warehouse_button_green))

        // Gets both buttons here, while actionPass and actionFail call it again with only the
        // tapped button.
        jsonUtil.setButtonShape(context, button_warehouse_sdk_fail, button_warehouse_sdk_pass)

    }

    override fun showResult(result: Result) {
        LoggerSDK.getInstance().log(
            context, Log.INFO, TAG,
            "showResult", ""
        )

        try {
            // The safe cast turns data that is not a list into null, and then nothing happens. A
            // list with fewer than two items, or with non-String items, throws instead and is
            // reported through fragmentError.
            val dateRangeList = result.getData() as? List<*>
            if (dateRangeList != null) {
                Log.e(TAG, "showResult dateRangeList not null")
                dateTimeBefore      = dateRangeList[0] as String
                dateTimeAfter       = dateRangeList[1] as String

                LoggerSDK.getInstance().log(
                    context, Log.INFO, TAG,
                    "showResult", "dateTimeBefore $dateTimeBefore"
                )
                // Only dateTimeBefore feeds the lookup. dateTimeAfter is stored and logged nowhere
                // else here.
                getFilePath()

            }
        } catch (e: Exception) {

            LoggerSDK.getInstance().log(
                context, android.util.Log.INFO, TAG,
                "showResult", "excp " + e.message
            )
            e.printStackTrace()
            if (mListener != null) mListener!!.fragmentError(e)

        }

    }

    private  fun getFilePath() {

        LoggerSDK.getInstance().log(
            context, android.util.Log.INFO, TAG,
            "getFilePath", ""
        )

        // The order matters. The wait dialog goes up first, the scan broadcast asks for the camera
        // folder to be indexed, and then MediaStore is queried. Each branch below dismisses the
        // wait dialog.
        loadFileDialog()

        refreshGallary()
        getImageShownPath()
        // Both a null and an empty filePath count as no capture and lead to the confirmation
        // dialog.
        if (filePath != "" && filePath != null) {
            mFile = File(filePath)
            loadCaptureImage()
        } else {
            showCameraConfirmationDialog()
        }

    }

    private fun showCameraConfirmationDialog() {
        // Closes the wait dialog opened by loadFileDialog before the question is shown.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                if (progressDialog != null)
                    progressDialog!!.dismiss()
            }
        }

        val ALERT_STYLE = R.style.AlertDialogStyle
        val builder = AlertDialog.Builder(
            activity!!,
            ALERT_STYLE
        )
        // Not cancelable, so the dialog closes only through one of its buttons and always answers
        // the host with either actionSFail(8902) or actionRepeat, unless mListener has already
        // been cleared by finishFragment.
        builder.setCancelable(false)
        builder.setTitle(mDataProvider.getTitle())

        builder.setMessage(getString(R.string.sdk__native_camera_test_alert_message_camera_not_working))
        builder.setPositiveButton(
            getString(R.string.sdk__generic_confirm_dialog_yes),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                if (mListener != null) {
                    mListener!!.actionSFail(8902)
                }
                dialog.dismiss()
            })
        builder.setNegativeButton(
            getString(R.string.sdk__generic_confirm_dialog_no),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                if (mListener != null) {
                    mListener!!.actionRepeat()
                }
                dialog.dismiss()
            })
        val alertDialog = builder.create()
        alertDialog.show()
        // Buttons are fetched after show(), because AlertDialog creates its button views only
        // while it is being shown.
        val btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive.setAllCaps(true)
        val btnNagative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnNagative.setAllCaps(true)
        val btnneutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        btnneutral.setAllCaps(true)
        SDKColorConfig(activity).applyColorToAlertButtons(alertDialog)
    }

    private fun loadFileDialog() {

        // runOnUiThread runs the block at once on the UI thread and posts it otherwise.
        // progressDialog is assigned inside the block, not before it.
        activity!!.runOnUiThread(
            Runnable {
                progressDialog = ProgressDialog(activity)
                progressDialog!!.setMessage(getString(R.string.sdk__generic_please_wait))
                progressDialog?.setCancelable(false)
                progressDialog?.show()

            }
        )
    }

    private fun refreshGallary() {

        LoggerSDK.getInstance().log(
            context, Log.INFO, TAG,
            "refreshGallary", ""
        )
        // Sends a scan request for the whole camera folder URI. The broadcast is asynchronous, and
        // the query that follows does not wait for it.
        val broadcastIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        broadcastIntent.data = Uri.fromFile(File(CAMERA_IMAGE_BUCKET_NAME))
        mContext.sendBroadcast(broadcastIntent)
    }

    @SuppressLint("Range")
    fun getImageShownPath() {
        LoggerSDK.getInstance().log(
            context, Log.INFO, TAG,
            "getImageShownPath", ""
        )
        try {
            // SDK_INT > 29 means API 30 and newer. This branch reads DISPLAY_NAME and rebuilds the
            // path under DCIM/Camera, while the older branch reads the file path from the DATA
            // column.
            if (Build.VERSION.SDK_INT > 29) {

                val projection = arrayOf(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED,
                )

                val where = MediaStore.Images.Media.BUCKET_ID + " =?"
                val selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))
                // Rows come back oldest first by DATE_MODIFIED, so each later match overwrites
                // filePath and the newest image dated after dateTimeBefore wins.
                val cursor: Cursor? = mContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs,  MediaStore.Images.Media.DATE_MODIFIED + " ASC")
                // A null cursor throws here; the outer catch only logs it, and filePath keeps its
                // previous value.
                cursor!!.use {

                val idColumnIndex              = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val nameColumnIndex            = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val sizeColumnIndex            = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val dateModifiedColumnIndex    = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)

                while (cursor!!.moveToNext()) {
                    val id = cursor.getLong(idColumnIndex)
                    val name = cursor.getString(nameColumnIndex)
                    val size = cursor.getString(sizeColumnIndex)
                    val dateModified = cursor.getString(dateModifiedColumnIndex)
                    val path = Environment.getExternalStorageDirectory().toString()+ "/DCIM/Camera/"+ name
                    LoggerSDK.getInstance().log(context, Log.INFO, TAG, "getImageShownPath", "dateModified $dateModified")
                    // Compares strings character by character. For example, "1700000100" against
                    // "1700000000" first differs at the eighth character, where '1' > '0', so the
                    // result is positive and this path is kept.
                    if (dateModified.compareTo(dateTimeBefore) > 0){
                        filePath = path
                    }
                 }
                }
            }else{

                val where = MediaStore.Images.Media.BUCKET_ID + " =?"
                val selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))
                val projection = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                )

                val cursor : Cursor? = mContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where,
                    selectionArgs,  MediaStore.Images.Media.DATE_TAKEN + " ASC ")
                if(cursor != null) {
                    cursor.use { cursor ->
                        while (cursor.moveToNext()) {
                            // DATA holds the full file path on these API levels, so it is stored
                            // without rebuilding anything.
                            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                            val dateTaken: String = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                            // Same lexicographic string test as the newer branch, applied to
                            // DATE_TAKEN. With the ascending sort, the last match is the newest
                            // capture.
                            if (dateTaken.compareTo(dateTimeBefore) > 0){
                                filePath = cursor.getString(columnIndex)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, never reported to the host. getFilePath then decides from
            // whatever filePath already holds.
            e.message?.let { Log.d("nativebackCamera", it) }
        }

    }


    // methods for loading views
    @SuppressLint("CheckResult")
    private fun loadCaptureImage() {
        try {
            // Dismisses the wait dialog from getFilePath before the image request starts, whether
            // or not a file is set.
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    if (progressDialog != null) progressDialog!!.dismiss()
                }
            }

            if (mFile != null) {
                LoggerSDK.getInstance().log(
                    context, android.util.Log.INFO, TAG,
                    "loadCaptureImage", "mFile " + mFile!!.absolutePath
                )

                // with(this) ties the request to this fragment's lifecycle. The disk cache is
                // kept, while skipMemoryCache makes every load bypass the memory cache.
                val image = Glide
                    .with(this)
                    .load(mFile)
                    .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            LoggerSDK.getInstance().debugLog(
                                context,
                                TAG + " onLoadFailed " + e?.message
                            )
                            // Returning false lets Glide go on with its own failure handling for
                            // the target. The failure is only logged here.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: com.bumptech.glide.request.target.Target<Drawable>?,
                            dataSource: com.bumptech.glide.load.DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Makes the preview visible once decoding succeeds. Returning false
                            // then lets Glide set the drawable into the view.
                            imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                            return false
                        }

                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                image.into(imageView_sdk_first_set_middle_icon)
            }

        } catch (e: java.lang.Exception) {
            LoggerSDK.getInstance().log(
                context, android.util.Log.INFO, TAG,
                "loadCaptureImage", "excp " + e.message
            )
            e.printStackTrace()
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
        Log.e(TAG, "onClick")
        val id = v.id
        // Each branch matches one view bound in onCreateView, and clicks on other ids are ignored.
        if (id == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onClick", "textView_sdk_skip"
            )
            // Skip disables the maximize button and calls actionSkip(117) directly, without
            // checking or setting isResultSent.
            imageButtonMaximize!!.isEnabled = false
            if (mListener != null) mListener!!.actionSkip(117)
        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onClick", "button_warehouse_result_sdk_fail"
            )
            actionFail()
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onClick", "button_warehouse_result_sdk_pass"
            )
            actionPass()
        } else if (id == R.id.imageButtonMaximize) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "onClick", "imageButtonMaximize"
            )
            ShowImageInFullView()
        }

    }

    /**
     * The path of the capture found goes into the result map, or "" when none was found.
     */
    private fun actionPass() {
        // The maximize button is disabled even when mListener is null, though the styling and the
        // report below need the listener.
        imageButtonMaximize!!.isEnabled = false
        if (mListener != null) {

            button_warehouse_sdk_pass!!.background = resources.getDrawable(R.drawable.sdk_button_layout_pass_button_selected)
            button_warehouse_sdk_pass!!.setTextColor(resources.getColor(R.color.sdk_generic_white))
            jsonUtil.setButtonShape(context, button_warehouse_sdk_pass)


            val map: MutableMap<String, String> = HashMap()
            map["File path"] = mFile?.absolutePath ?: ""

            testResult = resultBuilder.getResult(
                10001,
                201, map, null, mDataProvider.getTestID()
            )
            // A second tap, or a later tap on fail, still restyles its button and builds a new
            // testResult, but this guard stops a second StatusDone.
            if (mListener != null && !isResultSent) {
                isResultSent = true
                mListener!!.StatusDone(testResult)
            }
        }
    }

    /**
     * Mirrors actionPass, with the fail styling and the codes 10002 and 106 passed to getResult.
     * It stores the same "File path" entry, so an empty string is sent when no capture was found.
     */
    private fun actionFail() {
        imageButtonMaximize!!.isEnabled = false
        if (mListener != null) {

            button_warehouse_sdk_fail!!.background = resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected)
            button_warehouse_sdk_fail!!.setTextColor(resources.getColor(R.color.sdk_generic_white))
            jsonUtil.setButtonShape(context, button_warehouse_sdk_fail)


            val map: MutableMap<String, String> = HashMap()
            map["File path"] = mFile?.absolutePath ?: ""

            testResult = resultBuilder.getResult(
                10002,
                106, map, null, mDataProvider.getTestID()
            )

            if (mListener != null && !isResultSent) {
                isResultSent = true
                mListener!!.StatusDone(testResult)
            }
        }
    }

    fun ShowImageInFullView() {
        LoggerSDK.getInstance().log(
            context, Log.INFO, TAG,
            "ShowImageInFullView", ""
        )
        try {
            // The dialog view is inflated without a parent, because the AlertDialog supplies the
            // window it is shown in.
            val dialogBuilder = LayoutInflater.from(mContext)
            val dialogViewFullImage =
                dialogBuilder.inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
            val imageViewFullScreen =
                dialogViewFullImage.findViewById<ImageView>(R.id.imageViewFullScreen)
            val progressFullScreen = dialogViewFullImage.findViewById<ProgressBar>(R.id.progress)
            if (mFile != null) {

                val alertDialogBuilderFullImage = AlertDialog.Builder(mContext)
                    .setView(dialogViewFullImage)
                alertDialogBuilderFullImage.setCancelable(true)
                val MyDialogFullImage = alertDialogBuilderFullImage.create()
                // The dialog opens before the image loads, so the progress bar in its layout shows
                // until onResourceReady hides it.
                MyDialogFullImage.show()

                // Preloads the same file, then a second request loads it into the full-screen
                // view, and that request is the only one with a listener.
                Glide.with(mContext)
                    .load(mFile)
                    .preload()
                Glide.with(mContext)
                    .load(mFile)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            LoggerSDK.getInstance().log(
                                context, android.util.Log.INFO, TAG,
                                "ShowImageInFullView", "onLoadFailed excp " + e!!.message
                            )
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Swaps the progress bar for the image. Returning false lets Glide set
                            // the drawable into imageViewFullScreen.
                            imageViewFullScreen.visibility = View.VISIBLE
                            progressFullScreen.visibility = View.GONE
                            return false
                        }
                    })
                    .into(imageViewFullScreen)

            }

        } catch (e: java.lang.Exception) {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "ShowImageInFullView", "excp " + e.message
            )
            e.printStackTrace()
        }
    }


    /**
     * Returns a bucket ID from the given path String.
     */
    private fun getBucketId(path: String): String {
        Log.e(TAG, "getBucketId")
        val lowerPath = path.lowercase(Locale.getDefault())
        return lowerPath.hashCode().toString()
    }

    private fun clickNext() {
        Log.e(TAG, "clickNext")
        // Marks isNextButtonPressed and sends the existing testResult, which stays null unless
        // actionPass or actionFail has built one. The report is sent only if no result went out
        // before.
        if (mListener != null && !isResultSent) {
            isNextButtonPressed = true
            isResultSent = true
            mListener!!.StatusDone(testResult)
        }
    }


    override fun finishFragment() {
        try {
            LoggerSDK.getInstance().log(
                context, Log.INFO, TAG,
                "finishFragment", ""
            )
            // Clearing mListener makes every later callback guarded by a null check do nothing:
            // the pass/fail reports, the skip report, fragmentError and both dialog answers.
            dismissTextToSpeech();
            this.mListener = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
