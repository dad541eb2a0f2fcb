/*
 * Runs a camera check driven by photos the user has just taken. Once a time window arrives through
 * showResult, it scans the camera folder for images newer than the window start and walks through
 * them one at a time, oldest first. For each photo it shows the image and tries to infer a zoom
 * band from EXIF focal data. The user then picks the facing camera, and the zoom band when
 * inference fails, before marking the photo pass or fail. Each verdict becomes a child Result
 * keyed by facing, per-facing count and zoom, and is appended to mResultList. The image queue, the
 * counters and the current facing and zoom selections are shared by the click handlers and the
 * delayed callbacks. The loop ends by sending a final result once the queue is empty or seven back
 * and four front photos have been judged.
 */
package com.pelritix.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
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

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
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
import com.pelritix.util.LibConstants

import java.io.File
import java.util.Locale

/**
 * Views and arguments are bound in onCreateView, and setupUI runs in onActivityCreated, so every
 * method below relies on that order having completed.
 */
class FragmentMultiCameraTestExecutionWarehouse : ParentFragment(), View.OnClickListener {
    var TAG = "FragMultiCamExcWH"
    private var mTestId = 0
    lateinit var progressBar: ProgressBar
    /**
     * Despite its name, this field holds the fail button (button_warehouse_result_sdk_fail), and
     * the matching _no field holds the pass button; onClick dispatches by view id, so the field
     * names never decide which verdict is recorded.
     */
    var buttonView_sdk_status_screen_yes: Button? = null
    var buttonView_sdk_status_screen_no: Button? = null
    var buttonViewMaximize: ImageButton? = null
    var buttonViewBackCamera: ImageButton? = null
    var buttonViewFrontCamera: ImageButton? = null
    var buttonViewZoomIn: ImageButton? = null
    var buttonViewRegular: ImageButton? = null
    var buttonViewZoomOut: ImageButton? = null
    /**
     * This label and linearLayoutZoom are always shown or hidden together: visible when the zoom
     * band must be picked by hand, gone when EXIF data produced one.
     */
    var textViewInfoZoom: TextView? = null
    var linearLayoutZoom: LinearLayout? = null
    private var textView_sdk_test_title: TextView? = null
    private var textView_sdk_repeat: TextView? = null
    var buttonView_sdk_status_screen_next: Button? = null
    private lateinit var imageView_sdk_first_set_middle_icon: ImageView
    var idx = 0
    var isNextEnabled = false
    private var isNextButtonPressed = false
    /**
     * The photo at the head of the queue, used by the thumbnail and the full-screen dialog; it
     * stays null until the first photo is shown, and ShowImageInFullView does nothing while it is
     * null.
     */
    var mFile: File? = null
    /**
     * Holds "", "Zoom In", "Regular" or "Zoom Out"; these exact strings form part of the lookup
     * key in getTestID, so renaming a label silently changes the id a verdict maps to (unknown
     * keys give 0).
     */
    var zoomLevel: String? = null
    /**
     * Holds "", "Back Camera" or "Front Camera"; it is reset to "" for every photo in
     * loadStatusScreen, so a facing has to be tapped again before each verdict can be given.
     */
    var facing: String? = null
    /**
     * Child results in the order the photos were judged; buildResult appends to it, and the final
     * result passes the whole list to ResultBuilder.
     */
    var mResultList = ArrayList<Result>()
    /**
     * Non-null only after the final result has been built; loadImage sets it back to null for
     * every photo, and the Next button uses null to tell that photos are still pending.
     */
    var testResult: Result? = null
    private var confirmResult: Result? = null
    /**
     * Set by clickNext; once true, the Next button calls clickNext again instead of opening the
     * confirmation dialog.
     */
    private var isResultSent = false
    /**
     * Latches to true once the back counter reaches seven and is never reset here, so the back
     * button stays disabled and its click styling is skipped for the rest of the run;
     * isFrontCameraBlock does the same at four.
     */
    private var isBackCameraBlock = false
    private var isFrontCameraBlock = false
    /**
     * Counts judged photos per facing; each counter is incremented before the id lookup, so the
     * first back verdict uses count 1, and the id table covers back counts 1 to 7 and front counts
     * 1 to 4.
     */
    var backCameraCount = 0
    var frontCameraCount = 0
    private var childTestId = 0

    private lateinit var mContext: Context
    /**
     * Records which facing button was tapped last and so decides which counter a verdict
     * increments; false, the default, routes verdicts to the front counter.
     */
    private var isBackPressed: Boolean = false
    /**
     * Queue of photo paths, oldest first; index 0 is the photo on screen, and every verdict or
     * confirmation answer removes that head before the next photo is shown.
     */
    var listOfAllImages = ArrayList<String>()
    /**
     * Both the media scan request and the bucket id hash are derived from this exact string, so
     * any change to its casing or a trailing slash changes the id the query matches.
     */
    val CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
    /**
     * Lower time bound for photos, taken from the first element of the list passed to showResult
     * and compared as a string against MediaStore date columns.
     */
    private var dateTimeBefore: String = ""
    private var dateTimeAfter: String = ""
    var isNavigateToCamera: Boolean? = false
    var index: Int = 0
    /**
     * A new dialog is created on every getFilePath attempt, and each path that leaves the scan
     * dismisses whichever instance is current.
     */
    var progressDialog: ProgressDialog? = null
    val jsonUtil = JsonUtil()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(
                R.layout.sdk__execution_multi_cam_boh,
                container,
                false
        )
        // All binding happens inside one try; if something throws part way, views bound later stay
        // null, which most uses tolerate through ?., while later access to the unset lateinit
        // views throws, and the error is reported through fragmentError.
        try {
            mContext = requireContext()
            val bundle = arguments
            if (bundle != null) {
                // The provider comes from the "extra_input_action" parcelable argument; setupUI,
                // the final result and the Next dialog all dereference it, so the fragment cannot
                // run without it.
                mDataProvider =
                        bundle.getParcelable<Parcelable?>("extra_input_action") as DataProvider?
            }
            imageView_sdk_first_set_middle_icon =
                    rootView.findViewById(R.id.imageView_sdk_first_set_middle_icon)
            textView_sdk_test_title = rootView.findViewById(R.id.textView_sdk_test_title) as TextView?
            buttonView_sdk_status_screen_next = rootView.findViewById(R.id.button_sdk_next) as Button?
            buttonView_sdk_status_screen_next?.setOnClickListener(this)
            textView_sdk_repeat = rootView.findViewById<TextView>(R.id.button_replay_sound)
            textView_sdk_repeat?.setOnClickListener(this)
            progressBar = rootView.findViewById<View>(R.id.progress) as ProgressBar
            textViewInfoZoom = rootView.findViewById(R.id.textViewZoom) as TextView?
            buttonView_sdk_status_screen_yes = rootView.findViewById<View>(R.id.button_warehouse_result_sdk_fail) as Button?
            buttonView_sdk_status_screen_no = rootView.findViewById<View>(R.id.button_warehouse_result_sdk_pass) as Button?
            buttonView_sdk_status_screen_yes?.setOnClickListener(this)
            buttonView_sdk_status_screen_no?.setOnClickListener(this)
            linearLayoutZoom = rootView.findViewById(R.id.linearLayout4) as LinearLayout?
            buttonViewMaximize = rootView.findViewById<View>(R.id.imageButtonMaximize) as ImageButton?
            buttonViewMaximize?.setOnClickListener(this)
            buttonViewBackCamera = rootView.findViewById<View>(R.id.imageButtonBackCamera) as ImageButton?
            buttonViewBackCamera?.setOnClickListener(this)
            buttonViewFrontCamera = rootView.findViewById<View>(R.id.imageButtonFrontCamera) as ImageButton?
            buttonViewFrontCamera?.setOnClickListener(this)
            buttonViewZoomIn = rootView.findViewById<View>(R.id.imageButtonZoomIn) as ImageButton?
            buttonViewZoomIn?.setOnClickListener(this)
            buttonViewRegular = rootView.findViewById<View>(R.id.imageButtonRegular) as ImageButton?
            buttonViewRegular?.setOnClickListener(this)
            buttonViewZoomOut = rootView.findViewById(R.id.imageButtonZoomOut)
            buttonViewZoomOut?.setOnClickListener(this)
        } catch (e: Exception) {
            mListener?.fragmentError(e)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", "")
            // Runs after onCreateView, so the provider has already been read and the views are
            // already bound when setupUI reads them.
            setupUI()
            mListener?.StatusShowResult()
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "onActivityCreated ", "excp " + e.message)
            mListener?.fragmentError(e)
        }
    }

    private fun setupUI() {
        try {
            // The !! on the provider and on the title view throw when the argument or the view is
            // absent; the catch only logs, so the screen stays with its layout defaults.
            mTestId = mDataProvider!!.testID
            textView_sdk_test_title!!.text = mDataProvider!!.title
            // Both verdict buttons start gray and disabled; enableResultButton turns them on once
            // a facing and a zoom band are both known.
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
            // Set text color for disabled state
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
            // Set text color for disabled state
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))

            jsonUtil.setButtonShape(context,buttonViewBackCamera,buttonViewFrontCamera,buttonViewZoomIn,buttonViewZoomOut,buttonViewRegular,buttonView_sdk_status_screen_yes,buttonView_sdk_status_screen_no)

            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            // Copies the flag only when hosted by SDKContainerActivity; any other host leaves it
            // false.
            if (activity is SDKContainerActivity) {
                isNextEnabled = (activity as SDKContainerActivity).isNextEnabled
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setupUI ", "excp " + e.message)
        }
    }

    /**
     * Expects result.data to be a list whose first element is the window start and whose second is
     * the window end. A non-list value fails the as? cast and nothing happens, while a list with
     * fewer than two elements throws IndexOutOfBoundsException, which is caught and reported
     * through fragmentError.
     */
    override fun showResult(result: Result) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showResult ", "")
        try {
            // as? checks only that the value is a List; the element type is not checked, so a
            // non-string element throws ClassCastException when assigned, and that lands in the
            // same catch.
            val mList = result.data as? List<String>
            if (mList != null) {
                dateTimeBefore = mList[0]
                dateTimeAfter = mList[1]
                LoggerSDK.getInstance()
                        .log(mContext, Log.INFO, TAG, "showResult ", "dateTimeBefore " + dateTimeBefore)
                getFilePath()
            }
        } catch (e: java.lang.Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showResult ", "excp " + e.message)
            e.printStackTrace()
            mListener?.fragmentError(e)
        }
    }

    /**
     * Finds newly taken photos: it shows a wait dialog, asks the media scanner to rescan the
     * camera folder, and queries the folder for photos newer than dateTimeBefore. While any path
     * still looks temporary it retries after two seconds; it then either starts the review loop or
     * asks whether the camera failed.
     */
    private fun getFilePath() {
        try {
            loadFileDialog()
            // The broadcast returns without waiting for the scan to finish, so the query below may
            // still miss a file that was written very recently.
            refreshGallary()
            listOfAllImages = getAllShownImagesPath()
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFilePath ", "listOfAllImages count " + listOfAllImages.size)
            // The test is a substring match on the whole path, so a folder or file name containing
            // "tmp" or "temp" also triggers it. Any match dismisses the dialog and reruns the
            // whole scan 2000 ms later, and this repeats for as long as such a path remains.
            for (fileName in listOfAllImages) {
                // A temporary file means the camera is still writing; look again later
                if (fileName.contains("tmp") || fileName.contains("temp")) {
                    // A Handler built without a Looper posts to the calling thread's looper, so
                    // the retry runs on the same thread that made this call.
                    Handler().postDelayed(
                            {
                                getFilePath()
                            },
                            2000
                    )
                    if (progressDialog != null && progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                    return

                }
            }

            // A non-empty list starts the photo-by-photo review; an empty list means no photo
            // arrived after the window start.
            if (listOfAllImages.size > 0) {
                loadStatusScreen(listOfAllImages)
            } else {
                showCameraConfirmationDialog()
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getFilePath ", "excp " + e.message)
            e.printStackTrace()
        }

    }

    /**
     * Shown when no new photo was found. Yes reports failure code 8902 through actionSFail, and No
     * asks the listener to repeat the step through actionRepeat. The dialog cannot be cancelled,
     * so one of the two must be chosen, and it requires an attached activity because of
     * activity!!.
     */
    private fun showCameraConfirmationDialog() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "showCameraConfirmationDialog ", "")
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        val alertDialogBuilder = AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(getString(R.string.sdk__multi_camera_test_alert_title))
        alertDialogBuilder.setMessage(
                getString(R.string.sdk__multi_camera_test_alert_message_camera_not_working)
        )
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, _ ->
            mListener?.actionSFail(8902)
            dialog.dismiss()
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no)) { dialog, _ ->
            if (mListener != null) {
                LoggerSDK.getInstance().debugLog(context, "$TAG showCameraConfirmationDialog no")
                mListener!!.actionRepeat()
            }
            dialog.dismiss()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        // Dialog buttons exist only after show(), which is why the caps and colour styling follow
        // that call.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true)
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true)

        val colorConfig: SDKColorConfig = SDKColorConfig(getActivity())
        colorConfig.applyColorToAlertButtons(alertDialog)
    }

    /**
     * runOnUiThread runs the block at once when it is called on the UI thread and posts it
     * otherwise; only in the first case is progressDialog already set when getFilePath checks it.
     */
    private fun loadFileDialog() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadFileDialog ", "")
        activity!!.runOnUiThread {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(getString(R.string.sdk__generic_please_wait))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }

    }

    /**
     * Asks the media scanner to index the camera folder so that newly written photos can reach the
     * MediaStore query.
     */
    private fun refreshGallary() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "refreshGallary ", "")
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(File(CAMERA_IMAGE_BUCKET_NAME))
        mContext.sendBroadcast(intent)
    }

    @SuppressLint("Range")
    private fun getAllShownImagesPath(): ArrayList<String> {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getAllShownImagesPath ", "")
        val listOfAllImages = ArrayList<String>()
        try {
            // Above API 29 the path is rebuilt from DISPLAY_NAME under the camera folder and
            // photos are filtered by DATE_MODIFIED, which MediaStore stores in seconds. At 29 and
            // below, the DATA column supplies the path and DATE_TAKEN, stored in milliseconds, is
            // the filter, so dateTimeBefore has to use the unit of the branch that runs.
            if (Build.VERSION.SDK_INT > 29) {
                val projection = arrayOf(
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_MODIFIED
                )
                val selection = "bucket_id =?"
                var selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))

                // A null cursor makes the !! throw here; the catch then returns an empty list,
                // which leads to the camera-not-working dialog.
                val cursor: Cursor = mContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_MODIFIED + " ASC")!!
                // use closes the cursor even if reading a row throws.
                cursor.use {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val sizeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val dateModifiedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    val name = cursor.getString(displayNameColumn)
                    val sizeColumnName = cursor.getString(sizeColumn)
                    val dateColumnName: String = cursor.getString(dateModifiedColumn)
                    val filePath = (Environment.getExternalStorageDirectory().toString().toString() + "/DCIM/Camera/"
                            + name)
                    // compareTo on strings is lexicographic, so it follows numeric order only when
                    // both values have the same number of digits; the strict > excludes a photo
                    // stamped exactly at the bound.
                    if (dateColumnName.compareTo(dateTimeBefore) > 0) {
                        listOfAllImages.add(filePath)
                    }
                }
                }
            } else {
                var selectionArgs = arrayOf(getBucketId(CAMERA_IMAGE_BUCKET_NAME))
                val projection = arrayOf(
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                )
                val selection = "bucket_id =?"

                // Unlike the newer-API branch, a null cursor here returns the empty list directly
                // instead of throwing.
                val cursor = mContext.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_TAKEN + " ASC ") ?: return listOfAllImages

                cursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        // getColumnIndex returns -1 for a missing column; the Range lint warning
                        // for that is what @SuppressLint silences on this method.
                        val dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        val dateColumnName: String = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
                        if (dateColumnName.compareTo(dateTimeBefore) > 0) {
                            listOfAllImages.add(cursor.getString(dataColumnIndex))
                        }

                    }
                }
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getAllShownImagesPath ", "excp " + e.message)

        }
        return listOfAllImages
    }

    /**
     * The bucket_id column is matched as the decimal string of String.hashCode of the lower-cased
     * folder path, so two paths that differ only in case give the same id. Above API 29,
     * Locale.ROOT keeps the lower-casing from depending on the device language, for example the
     * Turkish dotted and dotless i.
     */
    private fun getBucketId(BUCKET_NAME: String): String {
        val locale = if (Build.VERSION.SDK_INT > 29) Locale.ROOT else Locale.getDefault()
        return BUCKET_NAME.lowercase(locale).hashCode().toString()
    }

    /**
     * Moves to the next photo or finishes. It first checks the quotas: with back at 7 and front at
     * 4 it builds the final result even if photos remain in the queue, while back 7 with front 3
     * goes on. Otherwise it shows the head photo, or builds the same final result once the queue
     * is empty.
     */
    private fun loadStatusScreen(listOfAllImages: ArrayList<String>) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "backCameraCount $backCameraCount, frontCameraCount $frontCameraCount")
        // Clearing both selections before each photo keeps one photo's choices from carrying over
        // into the next verdict.
        facing = ""
        zoomLevel = ""
        try {
            if ((backCameraCount >= 7 && frontCameraCount >= 4)
            ) {
                // The final result wraps every collected child result together with the parent
                // test id; loadStatusResult then sends it at once through clickNext.
                testResult = ResultBuilder().getResult(
                        10001, 0, mResultList, null,
                        mDataProvider.testID
                )
                loadStatusResult(testResult)
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
                return
            }

            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            if (listOfAllImages.size != 0) {
                val absoluteFilePath: String = listOfAllImages[0]
                mFile = File(absoluteFilePath)
                Log.e("FILE_PATH", " $absoluteFilePath")
                // getExifData may set zoomLevel; if it leaves it as "", the zoom picker is shown
                // so the user can supply the band.
                getExifData(mFile!!)
                if (zoomLevel == "") {
                    textViewInfoZoom?.visibility = View.VISIBLE

                    linearLayoutZoom?.visibility = View.VISIBLE
                    loadImage()
                } else {
                    textViewInfoZoom?.visibility = View.GONE

                    linearLayoutZoom?.visibility = View.GONE
                    loadImage()
                }
            } else {
                // With the queue empty, the same final result is built as in the quota branch; the
                // progress dialog was already dismissed just above.
                testResult = ResultBuilder().getResult(
                        10001, 0, mResultList, null,
                        mDataProvider.testID
                )
                loadStatusResult(testResult)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusScreen ", "excp " + e.message.toString())
        }
    }

    /**
     * Loads mFile into the thumbnail and resets every button for the new photo. It also clears
     * testResult, so Next now opens the confirmation dialog, and it applies the per-facing blocks
     * once the counters reach their limits.
     */
    private fun loadImage() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "")
        try {
            // skipMemoryCache(true) keeps a bitmap decoded for an earlier photo from being reused
            // from memory; the listeners return false, so Glide still places the drawable into the
            // view after the callback runs.
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(this).load(mFile)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>,
                                isFirstResource: Boolean
                        ): Boolean {
                            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "onLoadFailed " + e?.message)
                            return false
                        }

                        override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                        ): Boolean {
                            imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                            return false
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
            requestBuilder.into(imageView_sdk_first_set_middle_icon)

            imageView_sdk_first_set_middle_icon.setBackgroundColor(resources.getColor(R.color.primary_color))
            buttonViewMaximize?.setBackgroundColor(resources.getColor(R.color.primary_color))
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))

            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))

            // The verdict buttons stay off until enableResultButton runs. The zoom buttons are
            // enabled and shown unselected even when EXIF has already set zoomLevel, in which case
            // loadStatusScreen has hidden them.
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            buttonViewZoomIn?.isEnabled = true
            buttonViewRegular?.isEnabled = true
            buttonViewZoomOut?.isEnabled = true
            buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
            buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
            buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
            buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
            buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
            buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)
            jsonUtil.setButtonShape(context,buttonView_sdk_status_screen_yes,buttonView_sdk_status_screen_no,buttonViewZoomIn,buttonViewRegular,buttonViewZoomOut)
            buttonView_sdk_status_screen_next?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            buttonView_sdk_status_screen_next?.setTextColor(resources.getColor(R.color.primary_color))
            textView_sdk_repeat?.visibility = View.VISIBLE
            testResult = null

            //Block back camera
            if ((backCameraCount >= 7)) {
                isBackCameraBlock = true
                buttonViewBackCamera?.isEnabled = false
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                jsonUtil.setButtonShape(context,buttonViewBackCamera)
            } else {
                buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                jsonUtil.setButtonShape(context,buttonViewBackCamera)
            }
            //Block front camera
            if ((frontCameraCount >= 4)
            ) {
                isFrontCameraBlock = true
                buttonViewFrontCamera?.isEnabled = false
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray) //Default Background
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                jsonUtil.setButtonShape(context,buttonViewFrontCamera)
            } else {
                buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                jsonUtil.setButtonShape(context,buttonViewFrontCamera)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "exc " + e.message)
        }
    }

    /**
     * Infers a zoom band from EXIF data. Focal length must be a rational "num/den" string, for
     * example "4250/1000" giving 4.25. A missing focal or 35 mm tag, or a focal value without a
     * slash, throws, and the catch shows the manual zoom picker.
     */
    private fun getExifData(mFile: File) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getExifData ", "")
            val exifInterface = ExifInterface(mFile.absolutePath)
            val focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)
            val focalLength35mm = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM)
            val f_number = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER)
            Log.e("FOCAL_LENGTH", "focal_length $focalLength")
            val data = focalLength!!.split("/".toRegex()).toTypedArray()
            var condition1 = false
            var condition2 = false
            var condition3 = false
            val focalLengthFinal = data[0].toDouble() / data[1].toDouble()
            // Both nonzero picks checkAllLens, a nonzero focal with a zero 35 mm value picks
            // checkOnlyFocalLength, and both zero picks checkOnly35mmFormat. A zero focal with a
            // nonzero 35 mm value sets none of them and falls through to the picker.
            if (focalLengthFinal != 0.0) condition1 = focalLength35mm!!.toInt() != 0
            if (focalLengthFinal != 0.0) condition2 = focalLength35mm!!.toInt() == 0
            if (focalLengthFinal == 0.0) condition3 = focalLength35mm!!.toInt() == 0

            // EXIF focal data is not trusted on these devices; the user picks the zoom level
            if (Build.MANUFACTURER.lowercase(Locale.getDefault()) == "google") {
                condition1 = false
                condition2 = false
                condition3 = false
            } else if (LibConstants.list_of_fold_supported_devices.contains(android.os.Build.MODEL) || LibConstants.list_of_devices_with_wrong_exif_data.contains(android.os.Build.MODEL)) {
                condition1 = false
                condition2 = false
                condition3 = false
            }

            // In the condition3 case checkOnly35mmFormat receives 0, which falls in its below-20
            // band and yields "Zoom Out".
            if (condition1) checkAllLens(focalLengthFinal, focalLength35mm!!.toInt(), f_number) else if (condition2) checkOnlyFocalLength(
                    focalLengthFinal,
                    f_number
            ) else if (condition3) checkOnly35mmFormat(focalLength35mm!!.toInt(), f_number) else {
                zoomLevel = ""
                textViewInfoZoom?.visibility = View.VISIBLE
                linearLayoutZoom?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getExifData ", "excp " + e.message)
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }

    }

    /**
     * Both values must fall in the same band. For example, 2.2 with 13 gives Zoom Out, 4.25 with
     * 26 gives Regular and 6.0 with 77 gives Zoom In. 4.25 with 20 matches no band, as do 35 mm
     * values from 36 to 49 and focal lengths from 5.6 up to 5.7, and those cases show the picker.
     */
    private fun checkAllLens(focalLength: Double, focal_length_35mm: Int, f_number: String?) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkAllLens ", "focalLength $focalLength, focal_length_35mm $focal_length_35mm")
        if (focalLength < 2.6 && focal_length_35mm < 20
        ) {
            zoomLevel = "Zoom Out"
        } else if (focalLength > 2.5 && focalLength < 5.6
                && 21 <= focal_length_35mm && focal_length_35mm < 36
        ) {
            zoomLevel = "Regular"
        } else if (focalLength >= 5.7 && focal_length_35mm >= 50) {
            zoomLevel = "Zoom In"
        } else {
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }

    /**
     * The first two bands overlap between 2.5 and 2.6, where the first branch wins, so 2.55 gives
     * Zoom Out. A focal length from 5.6 up to 5.7 matches nothing and leaves the choice to the
     * picker.
     */
    private fun checkOnlyFocalLength(focalLength: Double, f_number: String?) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkAllLens ", "focalLength $focalLength")

        if (focalLength < 2.6) {
            zoomLevel = "Zoom Out"
        } else if (focalLength > 2.5 && focalLength < 5.6) {
            zoomLevel = "Regular"
        } else if (focalLength >= 5.7) {
            zoomLevel = "Zoom In"
        } else {
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }

    /**
     * For example, 28 gives Regular and 13 gives Zoom Out. A value of exactly 20, or any value
     * from 36 to 49, matches no band and shows the picker.
     */
    private fun checkOnly35mmFormat(focal_length_35mm: Int, f_number: String?) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "checkAllLens ", "focal_length_35mm $focal_length_35mm")
        if (focal_length_35mm < 20) {
            zoomLevel = "Zoom Out"
        } else if (21 <= focal_length_35mm && focal_length_35mm < 36) {
            zoomLevel = "Regular"
        } else if (focal_length_35mm >= 50) {
            zoomLevel = "Zoom In"
        } else {
            zoomLevel = ""
            textViewInfoZoom?.visibility = View.VISIBLE
            linearLayoutZoom?.visibility = View.VISIBLE
        }
    }


    /**
     * Locks the verdict buttons and hides the repeat control, then sends the result through
     * clickNext. clickNext reads the testResult field rather than the argument, and both callers
     * pass that same field.
     */
    private fun loadStatusResult(result: Result?) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadStatusResult ", "")
        try {
            buttonView_sdk_status_screen_yes?.isEnabled = false
            buttonView_sdk_status_screen_no?.isEnabled = false
            textView_sdk_repeat?.visibility = View.INVISIBLE
            val getResult = result?.testResult
            val resultStatus = getResult?.toInt()
            clickNext()
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                    .log(mContext, Log.INFO, TAG, "loadStatusResult ", "excp " + e.message)
        }
    }


    private fun launchNextTest() {
        isNextEnabled = false
        Handler().postDelayed(
                {

                },
                2000
        )
    }

    /**
     * With no listener attached nothing is sent and both flags stay false, so a later tap on Next
     * opens the confirmation dialog again.
     */
    private fun clickNext() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "clickNext ", " ")
        if (mListener != null) {
            isNextButtonPressed = true
            isResultSent = true
            mListener!!.StatusDone(testResult)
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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_sdk_next -> {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick", " button_sdk_next")
                // A non-null testResult means the final result exists, so it is sent. A null one
                // with nothing sent yet means photos are pending, so the confirmation dialog
                // opens. After a send, Next sends the current testResult again.
                if (testResult != null) {
                    clickNext()
                } else if (!isResultSent) {
                    showUserConfirmationDialog(mDataProvider!!)
                } else {
                    clickNext()
                }
            }

            R.id.button_warehouse_result_sdk_fail -> {
                LoggerSDK.getInstance()
                        .log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ")
                buttonView_sdk_status_screen_yes?.setBackground(
                        resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected)
                )
                buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context,buttonView_sdk_status_screen_yes)
                buttonView_sdk_status_screen_no?.isEnabled = false
                buttonView_sdk_status_screen_yes?.isEnabled = false
                // Both verdict buttons are disabled before the 500 ms delay, so a second tap
                // cannot record the same photo twice. Inside, the last-tapped facing's counter is
                // incremented and the key is built; for example, "Back Camera" with
                // backCameraCount going from 2 to 3 and "Zoom Out" gives "Back Camera3Zoom Out",
                // which is 8059. A fail verdict is stored with state 0 and reason 106.
                Handler().postDelayed({

                    if (listOfAllImages.size != 0) {
                        if (isBackPressed) {
                            backCameraCount++
                            childTestId = getTestID(facing + backCameraCount.toString() + zoomLevel)
                        } else {
                            frontCameraCount++
                            childTestId = getTestID(facing + frontCameraCount.toString() + zoomLevel)
                        }
                        val map: MutableMap<String, Any?> = HashMap()
                        map["File Path"] = listOfAllImages[0]
                        // These !! hold because the verdict buttons are enabled only by
                        // enableResultButton, which runs only after both selections are non-empty.
                        map["Camera Input"] = facing!!
                        map["Zoom Option Input"] = zoomLevel!!
                        buildResult(childTestId, 0, 106, map, null, true)
                        if (listOfAllImages.size != 0) {
                            // Dropping the head and calling loadStatusScreen either shows the next
                            // photo or, when the queue is empty or the quotas are met, sends the
                            // final result.
                            listOfAllImages.removeAt(0)
                        }
                        loadStatusScreen(listOfAllImages)
                    }
                }, 500)
            }

            // Identical to the fail branch except that the verdict is stored with state 1 and
            // reason 201.
            R.id.button_warehouse_result_sdk_pass -> {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass ")
                buttonView_sdk_status_screen_no?.setBackground(
                        resources.getDrawable(R.drawable.sdk_button_layout_pass_button_selected)
                )
                buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context,buttonView_sdk_status_screen_no)
                buttonView_sdk_status_screen_yes?.isEnabled = false
                buttonView_sdk_status_screen_no?.isEnabled = false
                Handler().postDelayed({

                    if (listOfAllImages.size != 0) {
                        if (isBackPressed) {
                            backCameraCount++
                            childTestId = getTestID(facing + backCameraCount.toString() + zoomLevel)
                        } else {
                            frontCameraCount++
                            childTestId = getTestID(facing + frontCameraCount.toString() + zoomLevel)
                        }
                        val map: MutableMap<String, Any?> = HashMap()
                        map["File Path"] = listOfAllImages[0]
                        map["Camera Input"] = facing!!
                        map["Zoom Option Input"] = zoomLevel!!
                        buildResult(childTestId, 1, 201, map, null, true)
                        if (listOfAllImages.size != 0) {
                            listOfAllImages.removeAt(0)
                        }
                        loadStatusScreen(listOfAllImages)
                    }
                }, 500)
            }

            R.id.button_replay_sound -> mListener?.actionRepeat()

            // Opens the current photo in a cancelable full-screen dialog.
            R.id.imageButtonMaximize -> ShowImageInFullView()

            // The block flags guard only the styling, so a facing that has reached its limit keeps
            // its gray look. Tapping back also clears the front selection's look unless front is
            // blocked.
            R.id.imageButtonBackCamera -> {
                isBackPressed = true
                if (!isBackCameraBlock) {
                    buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                    buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_selected)
                    jsonUtil.setButtonShape(context,buttonViewBackCamera)
                }
                if (!isFrontCameraBlock) {
                    buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                    buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_unselected)
                    jsonUtil.setButtonShape(context,buttonViewFrontCamera)
                }
                facing = "Back Camera"

                enableResultButton()
            }

            R.id.imageButtonFrontCamera -> {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "imageButtonFrontCamera ")
                isBackPressed = false
                if (!isFrontCameraBlock) {
                    buttonViewFrontCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                    buttonViewFrontCamera?.setImageResource(R.drawable.sdk_button_multi_cam_front_camera_selected)
                    jsonUtil.setButtonShape(context,buttonViewFrontCamera)
                }
                if (!isBackCameraBlock) {
                    buttonViewBackCamera?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                    buttonViewBackCamera?.setImageResource(R.drawable.sdk_button_multi_cam_back_camera_unselected)
                    jsonUtil.setButtonShape(context,buttonViewBackCamera)
                }
                facing = "Front Camera"

                enableResultButton()
            }

            // Each zoom button marks itself selected and the other two unselected, and stores the
            // label that getTestID expects as part of its key.
            R.id.imageButtonZoomIn -> {
                LoggerSDK.getInstance().debugLog(context, "$TAG  onClick imageButtonZoomIn")
                buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_selected)
                buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
                buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)
                jsonUtil.setButtonShape(context,buttonViewZoomIn,buttonViewRegular,buttonViewZoomOut)
                zoomLevel = "Zoom In"

                enableResultButton()
            }

            R.id.imageButtonRegular -> {
                buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_selected)
                buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
                buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_unselected)
                jsonUtil.setButtonShape(context,buttonViewZoomIn,buttonViewRegular,buttonViewZoomOut)

                zoomLevel = "Regular"

                enableResultButton()
            }

            R.id.imageButtonZoomOut -> {
                buttonViewZoomOut?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected)
                buttonViewZoomOut?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_out_selected)
                buttonViewZoomIn?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewZoomIn?.setImageResource(R.drawable.sdk_button_multi_cam_zoom_in_unselected)
                buttonViewRegular?.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled) //Default Background
                buttonViewRegular?.setImageResource(R.drawable.sdk_button_multi_cam_regular_unselected)
                jsonUtil.setButtonShape(context,buttonViewZoomIn,buttonViewRegular,buttonViewZoomOut)
                zoomLevel = "Zoom Out"

                enableResultButton()
            }
        }
    }

    /**
     * Requires both a facing and a zoom band. Because loadStatusScreen resets both to "", a facing
     * has to be tapped for every photo, while a zoom button is needed only when EXIF produced no
     * band.
     */
    private fun enableResultButton() {
        if (facing != "" && zoomLevel != "") {
            buttonView_sdk_status_screen_yes?.setBackgroundResource(R.drawable.sdk_button_layout_fail_button_boarder)
            buttonView_sdk_status_screen_yes?.setTextColor(resources.getColor(R.color.sdk_warehouse_button_red))

            buttonView_sdk_status_screen_no?.setBackgroundResource(R.drawable.sdk_button_layout_pass_button_boarder)
            buttonView_sdk_status_screen_no?.setTextColor(resources.getColor(R.color.sdk_warehouse_button_green))
            jsonUtil.setButtonShape(context,buttonView_sdk_status_screen_yes,buttonView_sdk_status_screen_no)
            buttonView_sdk_status_screen_yes?.isEnabled = true
            buttonView_sdk_status_screen_no?.isEnabled = true
        }
    }

    /**
     * Maps a facing, count and zoom key to a child test id: 21 back entries with ids 8051 to 8071
     * and 12 front entries with ids 8076 to 8087. The table is rebuilt on each call, and any key
     * not in it, such as a count outside its range, returns 0.
     */
    private fun getTestID(childTestName: String): Int {
        val map: MutableMap<String, Int> = HashMap()
        var childTestId = 0
        try {
            map["Back Camera1Regular"] = 8051
            map["Back Camera1Zoom In"] = 8052
            map["Back Camera1Zoom Out"] = 8053
            map["Back Camera2Regular"] = 8054
            map["Back Camera2Zoom In"] = 8055
            map["Back Camera2Zoom Out"] = 8056
            map["Back Camera3Regular"] = 8057
            map["Back Camera3Zoom In"] = 8058
            map["Back Camera3Zoom Out"] = 8059
            map["Back Camera4Regular"] = 8060
            map["Back Camera4Zoom In"] = 8061
            map["Back Camera4Zoom Out"] = 8062
            map["Back Camera5Regular"] = 8063
            map["Back Camera5Zoom In"] = 8064
            map["Back Camera5Zoom Out"] = 8065
            map["Back Camera6Regular"] = 8066
            map["Back Camera6Zoom In"] = 8067
            map["Back Camera6Zoom Out"] = 8068
            map["Back Camera7Regular"] = 8069
            map["Back Camera7Zoom In"] = 8070
            map["Back Camera7Zoom Out"] = 8071
            map["Front Camera1Regular"] = 8076
            map["Front Camera1Zoom In"] = 8077
            map["Front Camera1Zoom Out"] = 8078
            map["Front Camera2Regular"] = 8079
            map["Front Camera2Zoom In"] = 8080
            map["Front Camera2Zoom Out"] = 8081
            map["Front Camera3Regular"] = 8082
            map["Front Camera3Zoom In"] = 8083
            map["Front Camera3Zoom Out"] = 8084
            map["Front Camera4Regular"] = 8085
            map["Front Camera4Zoom In"] = 8086
            map["Front Camera4Zoom Out"] = 8087
            if ((map[childTestName] != null)) {
                childTestId = map[childTestName]!!
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestID ", "excp " + e.message)
        }
        return childTestId
    }

    /**
     * Wraps one verdict in a Result and appends it to mResultList. reasonCode is cast to Int, so a
     * non-Int value throws ClassCastException, while a null reason, data or exception leaves that
     * field at its default.
     */
    private fun buildResult(
            TestID: Int, testState: Int, reasonCode: Any?, data: Any?, exc: Exception?, isCreateQR: Boolean
    ) {
        val result = Result()
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResult ", "testState $testState")
        result.testId = (TestID)
        result.testResult = (testState)
        if (reasonCode != null) result.reasonCode = (reasonCode as Int)
        if (data != null) result.data = (data)
        if (exc != null) result.exception = (exc)
        mResultList.add(result)

    }

    /**
     * Does nothing while mFile is null. Otherwise the dialog is shown before loading starts, and
     * preload asks Glide to fetch the file ahead of the load into the view. A failed load only
     * hides the spinner, so the image view keeps its layout visibility.
     */
    fun ShowImageInFullView() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "")
        try {
            val view: View =
                    LayoutInflater.from(mContext).inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
            val imageViewFullScreen = view.findViewById<ImageView>(R.id.imageViewFullScreen)
            val progressBar = view.findViewById<View>(R.id.progress)
            if (mFile != null) {
                val mBuilder = AlertDialog.Builder((mContext)).setView(view)
                mBuilder.setCancelable(true)
                val attachmentDialog = mBuilder.create()
                attachmentDialog.show()
                Glide.with((mContext)).load(mFile).preload()
                Glide.with((mContext)).load(mFile)
                        .listener(object : RequestListener<Drawable?> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>,
                                    isFirstResource: Boolean
                            ): Boolean {
                                progressBar.visibility = View.GONE
                                return false
                            }

                            override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                            ): Boolean {
                                imageViewFullScreen.visibility = View.VISIBLE
                                progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .into(imageViewFullScreen)
            }
        } catch (e: Exception) {
            LoggerSDK.getInstance()
                    .log(
                            mContext,
                            Log.INFO,
                            TAG,
                            "ShowImageInFullView ",
                            "excp " + e.message
                    )
        }
    }

    /**
     * Title and message come from the provider passed in. Yes and No each drop the head photo and
     * advance after 500 ms without changing the counters or mResultList, and with an empty queue
     * they only dismiss the dialog. Skip appears only when isSkipVisible allows it and reports
     * code 117 through actionSkip.
     */
    fun showUserConfirmationDialog(
            mDataProvider: DataProvider
    ) {
        LoggerSDK.getInstance()
                .log(mContext, Log.INFO, TAG, "showUserConfirmationDialog ", "")
        val mAlert = AlertDialog.Builder(activity!!, R.style.AlertDialogStyle)
        mAlert.setCancelable(false)
        mAlert.setTitle(mDataProvider.confirmDialogTitle)
        mAlert.setMessage(mDataProvider.confirmDialogMessage)
        mAlert.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)) { dialog, whichButton ->
            dialog.dismiss()
            LoggerSDK.getInstance().debugLog(context, "$TAG  showUserConfirmationDialog yes")
            Handler().postDelayed({

                if (listOfAllImages.size != 0) {
                    val map: MutableMap<String, Any?> = HashMap()
                    map["File Path"] = listOfAllImages[0]
                    map["Status"] = true
                    if (listOfAllImages.size != 0) {
                        listOfAllImages.removeAt(0)
                    }
                    loadStatusScreen(listOfAllImages)
                }
            }, 500)
        }
        if (JsonUtil().isSkipVisible(context)) {
            mAlert.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip)) { dialog, _ ->
                dialog.dismiss()
                LoggerSDK.getInstance().debugLog(context, "$TAG  showUserConfirmationDialog skip ")
                mListener?.actionSkip(117)
            }
        }
        mAlert.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no)) { dialog, whichButton ->
            dialog.dismiss()
            LoggerSDK.getInstance().debugLog(context, "$TAG  showUserConfirmationDialog no")
            Handler().postDelayed({

                if (listOfAllImages.size != 0) {
                    val map: MutableMap<String, Any?> = HashMap()
                    map["File Path"] = listOfAllImages[0]
                    map["Status"] = false
                    if (listOfAllImages.size != 0) {
                        listOfAllImages.removeAt(0)
                    }
                    loadStatusScreen(listOfAllImages)
                }
            }, 500)
        }
        val alertDialog = mAlert.create()
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true)
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true)

        val colorConfig: SDKColorConfig = SDKColorConfig(getActivity())
        colorConfig.applyColorToAlertButtons(alertDialog)
    }

    /**
     * Once mListener is null, every mListener?. call here becomes a no-op and clickNext sends
     * nothing; a 500 ms callback already posted still runs loadStatusScreen.
     */
    override fun finishFragment() {
        try {
            dismissTextToSpeech()
            mListener = null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
