/*
 * Steps the user through a series of captured camera images, asking for a yes/no verdict on each,
 * and reports one combined result to the host listener. The arguments carry an ordered map from
 * camera id to either an image File or a ready-made Result. A single iterator over that map is the
 * shared cursor: loadImage advances it, showing a File with Glide or collecting a Result. The
 * yes/no clicks go through buildResult into mResultList and testResult, and the next button uses
 * that state to move on, finish, or ask for confirmation. onCreateView must run first because it
 * sets the context, the map, the iterator and every view used later.
 */
package com.pelritix.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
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
import com.pelritix.ui.SDKContainerActivity
import com.pelritix.util.AppUtils

import java.io.File

/**
 * One onClick serves every button, because the fragment registers itself as the click listener in
 * onActivityCreated; mDataProvider and mListener are inherited from ParentFragment.
 */
class FragAutoMultiCameraHomeUser : ParentFragment(), View.OnClickListener {

    private val TAG = "FragAutoMultiCamFOH"
    private lateinit var mContext: Context
    lateinit var imageView_sdk_first_set_middle_icon: ImageView
    private var textView_sdk_test_title: TextView? = null
    var button_result_sdk_yes: Button? = null
    var button_result_sdk_no: Button? = null
    /**
     * Insertion-ordered map from camera id to a File still awaiting a verdict or an already built
     * Result, so entries are shown in the order they were put in; clickNext clears it before
     * reporting.
     */
    var captureImageMap = LinkedHashMap<String,Any>()
    lateinit var text_view_camera_id: TextView
    var button_sdk_next: Button? = null
    var text_view_repeat: TextView? = null
    var progressBar: ProgressBar? = null
    var sdk_result_layout: ConstraintLayout? = null
    var imageView_sdk_test_result: ImageView? = null
    private var textView_sdk_test_result: TextView? = null
    /**
     * Collects one Result per map entry, both pre-built ones from the map and those built from
     * clicks; its size is compared with captureImageMap.size to decide whether the run is
     * complete.
     */
    var mResultList: ArrayList<Result> = ArrayList<Result>()
    /**
     * Created once in onCreateView; each loadImage call consumes exactly one entry, so entries are
     * never revisited.
     */
    private lateinit var iterator: Iterator<Map.Entry<String, Any>>
    /**
     * Both lateinit fields are assigned only by loadImage's File branch; onClick and
     * showImageInFullView read them and cast currentFilePath to File, so they must not run before
     * the first File entry has been loaded.
     */
    lateinit var currentCameraId: String
    lateinit var currentFilePath: Any
    var progressDialog: ProgressDialog? = null
    var buttonViewMaximize : ImageButton?=null
    /**
     * Null means the image on screen has no verdict yet; buildResult sets it, loadImage resets it
     * for each new File, and the next button relies on this to choose between advancing and
     * confirming.
     */
    var testResult : Result? = null
    val jsonUtil = JsonUtil()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_sdk_auto_multi_cam_foh, container, false)
        try{
            Log.d(TAG, "onCreateView")
            mContext = requireContext()
            val bundle: Bundle? = arguments
            if (bundle != null) {
                mDataProvider = bundle.getParcelable<DataProvider>("extra_input_action")
                // The safe cast gives null for any other type and the !! then throws, which the
                // catch below reports; with no arguments the map stays empty.
                captureImageMap = (bundle.getSerializable("IMAGE_DATA") as? LinkedHashMap<String, Any>)!!
            }
            // Must follow the assignment above so it walks the map from the arguments; on an empty
            // map the first loadImage goes straight to the final result.
            iterator = captureImageMap.entries.iterator()
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "onCreateView ", "captureImageMap "+captureImageMap.size)
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_auto_multi_cam_boh)
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title)
            button_result_sdk_yes = view.findViewById(R.id.button_sdk_action_left)
            button_result_sdk_no = view.findViewById(R.id.button_sdk_action_right)
            text_view_camera_id = view.findViewById(R.id.text_view_camera_id)
            button_sdk_next = view.findViewById(R.id.button_sdk_next)
            text_view_repeat = view.findViewById(R.id.text_view_repeat)
            progressBar = view.findViewById(R.id.sdk_progress)
            sdk_result_layout = view.findViewById(R.id.sdk_result_layout)
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result)
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result)
            buttonViewMaximize=view.findViewById(R.id.imageButtonMaximize)
        }catch (exception: Exception) {
            exception.printStackTrace()
            // The error goes to the listener, but the inflated view is still returned so the
            // fragment can attach.
            mListener?.fragmentError(exception)
        }
        return view
    }

    /**
     * Runs after onCreateView, so mContext and the views are already bound; clicks are wired
     * before setupUI shows the first image.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "onActivityCreated ", "")
            textView_sdk_test_title!!.setText(mDataProvider.title)
            button_result_sdk_no?.setOnClickListener(this)
            button_result_sdk_yes?.setOnClickListener(this)
            text_view_repeat?.setOnClickListener(this)
            button_sdk_next?.setOnClickListener(this)
            buttonViewMaximize?.setOnClickListener(this)
            setupUI()
        } catch (exception: Exception) {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "onActivityCreated ", "excp " + exception.message)
            mListener?.fragmentError(exception)
        }
    }

    /**
     * Resets both verdict buttons to the disabled secondary style and disables next, applies shape
     * and color settings, and then calls loadImage for the first entry; any exception is only
     * logged.
     */
    private fun setupUI(){
        try {
        textView_sdk_test_title!!.setText(mDataProvider.title)
            button_result_sdk_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            button_result_sdk_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            button_result_sdk_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
            button_result_sdk_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
            button_result_sdk_yes?.isEnabled = false
            button_result_sdk_no?.isEnabled = false
            button_result_sdk_yes?.text = getString(R.string.sdk__generic_yes)
            button_result_sdk_no?.text = getString(R.string.sdk__generic_no)
            setButtonDisable(button_sdk_next)
            jsonUtil.setButtonShape(context,button_result_sdk_yes,button_result_sdk_no,button_sdk_next)
            var isHomeUser: Boolean? = activity is SDKContainerActivity
            if  (textView_sdk_test_title != null) textView_sdk_test_title!!.tag = "titletext"
            if  (text_view_repeat != null) text_view_repeat!!.tag = "textbutton"
            updateColorConfig()
            loadImage()
        } catch (exception: Exception) {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "setupUI", "excp " + exception.message)
        }
    }

    /**
     * Consumes one map entry. Example: map {"0": File, "1": Result}. The first call shows camera
     * 0's file; after a verdict, next calls this again, which adds the Result for "1", finds the
     * iterator empty, and reports a combined result of two entries.
     */
    fun loadImage() {
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadImage ", "")
        try {
            // An exhausted iterator falls to the else branch at the end, which reports the
            // combined result.
            if (iterator.hasNext()) {
                val entry = iterator.next()
                 currentCameraId = entry.key
                 currentFilePath = entry.value
                LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadImage ", "key "+entry.key+" value "+entry.value)
                // A File entry is shown for judging: label, image, enabled yes/no buttons,
                // disabled next and a hidden result panel.
                if(entry.value is File) {
                    text_view_camera_id.text = getString(R.string.sdk__auto_multi_camera_test_camera_id)+currentCameraId

                    // Clearing Glide's memory and skipping both caches makes each image decode
                    // from disk again, so a file rewritten at the same path shows its new content.
                    Glide.get(mContext).clearMemory()
                    Glide.with(this@FragAutoMultiCameraHomeUser)
                            .load(currentFilePath)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                ): Boolean {
                                    LoggerSDK.getInstance().log(
                                        mContext,
                                        Log.INFO,
                                        TAG,
                                        "loadImage ",
                                        "onLoadFailed ${e?.message}"
                                    )
                                    // Returning false leaves failure handling to Glide; the
                                    // progress bar is not hidden on this path.
                                    return false
                                }

                                override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                ): Boolean {
                                    // The image is revealed and the spinner hidden only once a
                                    // drawable has arrived.
                                    imageView_sdk_first_set_middle_icon.visibility = View.VISIBLE
                                    progressBar?.visibility = View.GONE
                                    return false
                                }
                            }).diskCacheStrategy(DiskCacheStrategy.NONE) // disk cache
                            .skipMemoryCache(true) // RAM cache
                            .into(imageView_sdk_first_set_middle_icon)
                    imageView_sdk_first_set_middle_icon.setBackgroundColor(resources.getColor(R.color.primary_color))
                    val clr: Int = R.color.primary_color
                    button_result_sdk_yes?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
                    button_result_sdk_yes?.setTextColor(resources.getColor(clr))
                    button_result_sdk_no?.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout)
                    button_result_sdk_no?.setTextColor(resources.getColor(clr))
                    button_result_sdk_yes?.isEnabled = true
                    button_result_sdk_no?.isEnabled = true
                    setButtonDisable(button_sdk_next)
                    sdk_result_layout?.visibility = View.INVISIBLE
                    imageView_sdk_test_result?.visibility = View.INVISIBLE
                    textView_sdk_test_result?.visibility = View.INVISIBLE
                    text_view_repeat?.visibility = View.VISIBLE
                    buttonViewMaximize?.setBackgroundColor(resources.getColor(clr))
                    var jsonUtil =JsonUtil()
                    // When colors are configurable, the stored "primary_color" preference (default
                    // 0) overrides the maximize button background set just above.
                    var isCustomColor=jsonUtil.isColorConfigurable(mContext)
                    if (isCustomColor){
                        var primaryColor = AppUtils(mContext).getPrefInt("primary_color", 0)
                        buttonViewMaximize?.setBackgroundColor(primaryColor)
                    }
                    // No verdict exists yet for this image, so pressing next now opens the
                    // confirmation dialog.
                    testResult = null
                }
                else if(entry.value is Result){
                    // A Result entry is recorded without showing anything; the recursion below
                    // moves on at once, one level per consecutive Result entry.
                    mResultList.add(entry.value as Result)
                    if(iterator.hasNext()){
                        testResult = null
                        loadImage()
                    }
                    else{
                        // The last entry was a Result, so the run ends with code 10001 carrying
                        // every collected result.
                        testResult = ResultBuilder().getResult( 10001, 0, mResultList, null, mDataProvider.testID)
                        showFinalResult(testResult)

                    }
                }
            }
            else{
                // Same combined result when nothing is left to show, including an empty map.
                testResult = ResultBuilder().getResult( 10001, 0, mResultList, null, mDataProvider.getTestID())
                showFinalResult(testResult)
            }

        }catch (exc : Exception){
            // Failures are only logged, so the screen stays as it was.
            exc.printStackTrace()
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadImage ", "exc " + exc.message)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The right button, labelled "no" in setupUI, records testState 1 with reason 201 and
            // the image path under "File Path"; both verdict buttons lock and next unlocks.
            R.id.button_sdk_action_right -> {
                // Converts the camera id into a per-camera test code, for example "2" becomes
                // 8091.
                val testId = getTestId(currentCameraId)
                val file = currentFilePath as File
                button_result_sdk_no?.background = resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
                button_result_sdk_no?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context,button_result_sdk_no)
                button_result_sdk_yes?.isEnabled = false
                button_result_sdk_no?.isEnabled = false
                setButtonEnable(button_sdk_next)
                val map = HashMap<String, Any>()
                map.put("File Path", file.absolutePath)
                buildResult(testId, 1, 201, map, null)
            }
            // The left button, labelled "yes", records testState 0 with reason 106; the styling
            // and locking match the right button.
            R.id.button_sdk_action_left -> {
                val testId = getTestId(currentCameraId)
                val file = currentFilePath as File
                button_result_sdk_yes?.background = resources.getDrawable(R.drawable.sdk_bottom_layout_button_selected)
                button_result_sdk_yes?.setTextColor(resources.getColor(R.color.sdk_generic_white))
                jsonUtil.setButtonShape(context, button_result_sdk_yes)
                button_result_sdk_no?.isEnabled = false
                button_result_sdk_yes?.isEnabled = false
                setButtonEnable(button_sdk_next)
                val map = HashMap<String, Any>()
                map.put("File Path", file.absolutePath)
                buildResult(testId, 0, 106, map, null)
            }
            R.id.button_sdk_next -> {
                // Completion is judged by count. With 3 map entries and 3 results the run ends;
                // with fewer results and a verdict present, the next entry loads; with no verdict
                // the user is asked to confirm.
                if(mResultList.size == captureImageMap.size) {
                    testResult = ResultBuilder().getResult(10001, 0, mResultList, null, mDataProvider.testID)
                    showFinalResult(testResult)
                } else if(testResult != null ){
                    loadImage()
                }
                else{
                    showUserConfirmationDialog(mDataProvider)
                }
            }
            R.id.imageButtonMaximize -> {
                showImageInFullView()
            }
            R.id.text_view_repeat -> {
                // Passes the "Repeat" string to the listener instead of a Result.
                mListener?.ExecutionDone("Repeat")
            }
        }
    }

    /**
     * Builds and shows a non-cancelable please-wait dialog on the UI thread and keeps it in
     * progressDialog.
     */
    fun loadFileDialog() {
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadFileDialog ", "")
        requireActivity().runOnUiThread(Runnable {
            progressDialog = ProgressDialog(activity)
            progressDialog?.setMessage(getString(R.string.sdk__generic_please_wait))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        })
    }

    /**
     * Builds a per-camera Result, appends it to mResultList and stores it in testResult so the
     * next button advances, then shows the pass/fail panel. A non-null reasonCode that is not an
     * Int throws on the cast. Example: the left button passes state 0 and reason 106, which leads
     * to the fail icon.
     */
    fun buildResult(
            testId: Int, testState: Int, reasonCode: Any?, data: Any?,
            exception: Exception?
    ) {
        var mResult = Result()
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "buildResultChild ", "testState " + testState)
        mResult.setTestId(testId)
        mResult.setTestResult(testState)
        if (reasonCode != null) mResult.setReasonCode(reasonCode as Int)
        if (data != null) mResult.setData(data)
        if (exception != null) mResult.setException(exception)
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "buildResultChild ", "" + mResult.toJSON())
        mResultList.add(mResult)
        testResult = mResult
        loadStatusResult(mResult)
    }


    /**
     * Camera ids "0" through "7" map to consecutive codes 8089 through 8096, for example "3"
     * becomes 8092. Any other string, such as "8" or " 0", leaves the code at 0.
     */
    private fun getTestId(id: String): Int {
        var testCode = 0
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "getTestId", "id $id")
        if (id == "0") {
            testCode= 8089
        } else if (id == "1") {
            testCode= 8090
        } else if (id == "2") {
            testCode = 8091
        } else if (id == "3") {
            testCode = 8092
        } else if (id == "4") {
            testCode = 8093
        } else if (id == "5") {
            testCode = 8094
        } else if (id == "6") {
            testCode = 8095
        } else if (id == "7") {
            testCode = 8096
        }
        return testCode
    }

    /**
     * Styles yes with the red fail border and no with the green pass border, then enables both.
     */
    fun enableResultButton(){
        button_result_sdk_yes?.setBackgroundResource(R.drawable.sdk_button_layout_fail_button_boarder)
        button_result_sdk_yes?.setTextColor(resources.getColor(R.color.sdk_warehouse_button_red))
        button_result_sdk_no?.setBackgroundResource(R.drawable.sdk_button_layout_pass_button_boarder)
        button_result_sdk_no?.setTextColor(resources.getColor(R.color.sdk_warehouse_button_green))
        jsonUtil.setButtonShape(context,button_result_sdk_yes,button_result_sdk_no)
        button_result_sdk_yes?.isEnabled = true
        button_result_sdk_no?.isEnabled = true
    }
    /**
     * Locks the verdict buttons and reports through clickNext, which sends the testResult field
     * rather than this parameter; every caller here assigns testResult first.
     */
    fun showFinalResult(result: Result?){
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadStatusResult ", "")
        try {
            button_result_sdk_yes?.isEnabled = false
            button_result_sdk_no?.isEnabled = false
            clickNext()
        } catch (exception: java.lang.Exception) {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadStatusResult ", "excp " + exception.message)
        }
    }

    /**
     * Without a listener nothing is reported and the map is not cleared.
     */
    private fun clickNext() {
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "clickNext ", " ")
        if (mListener != null) {
            captureImageMap.clear()
            mListener!!.ExecutionDone(testResult)
        }
    }

    /**
     * Shown when next is pressed without a verdict. Confirming reports code 10002 with reason 106
     * and no per-camera list. Skip appears only when isSkipVisible allows it and calls
     * actionSkip(117). The negative button just dismisses, leaving the user on the current image.
     */
    fun showUserConfirmationDialog(mDataProvider: DataProvider) {
        LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "showUserConfirmationDialog ", "")
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
                activity!!, R.style.AlertDialogStyle
        )
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(mDataProvider.confirmDialogTitle)
        alertDialogBuilder.setMessage(mDataProvider.confirmDialogMessage)
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes)){ dialogInterface, i ->
                dialogInterface.dismiss()
            testResult = ResultBuilder().getResult( 10002, 106, null, null, mDataProvider.testID )
            loadStatusResult(testResult)
            clickNext()
        }
        if(JsonUtil().isSkipVisible(context)) {
              alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip)){ dialogInterface, i ->
                      dialogInterface.dismiss()
                      if (mListener != null) {
                mListener!!.actionSkip(117)
            }
        }
        }
              alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no)){ dialogInterface, i ->
              dialogInterface.dismiss()
        }
        // create then show must come before getButton, which returns usable buttons only once the
        // dialog is shown.
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true)
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true)
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true)
        SDKColorConfig(activity).applyColorToAlertButtons(alertDialog)
    }
    /**
     * Locks the verdict buttons, hides repeat, and enables and reshapes next. It then shows the
     * pass icon for test result 1 and the fail icon for 0; any other value or a null result leaves
     * the panel as it was. updateColorConfig runs even if an exception was caught.
     */
    fun loadStatusResult(mResult : Result?) {
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadStatusResult ", "")
            button_result_sdk_yes?.isEnabled = false
            button_result_sdk_no?.isEnabled = false
            text_view_repeat?.visibility = View.INVISIBLE
            button_sdk_next?.isEnabled = true
            setButtonEnable(button_sdk_next)
            button_sdk_next?.isEnabled = true
            button_sdk_next?.tag = null
            jsonUtil.setButtonShape(context,button_sdk_next)
            if (mResult?.getTestResult() == 1) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_pass_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_nice_work)
            } else if (mResult?.getTestResult() == 0) {
                sdk_result_layout?.visibility = View.VISIBLE
                imageView_sdk_test_result?.visibility = View.VISIBLE
                textView_sdk_test_result?.visibility = View.VISIBLE
                imageView_sdk_test_result?.setImageResource(R.drawable.sdk_test_fail_icon)
                textView_sdk_test_result?.setText(R.string.sdk__generic_fail)
            }
        } catch (exception: java.lang.Exception) {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "loadStatusResult ", "excp " + exception.message)
        }
        updateColorConfig()
    }

    /**
     * Opens a cancelable dialog that shows the current file full screen, loaded with both Glide
     * caches skipped; its spinner hides only on success. If the current entry is not a File, the
     * cast below throws before the dialog appears, and the exception is logged.
     */
    fun showImageInFullView() {
        try {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "ShowImageInFullView ", "")

            val multiCameraOHDialogView =
                    LayoutInflater.from(mContext).inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)

            val imageViewFullScreen =
                    multiCameraOHDialogView.findViewById<View>(R.id.imageViewFullScreen) as ImageView
            val progressBar = multiCameraOHDialogView.findViewById<View>(R.id.progress)
            val imagePath = currentFilePath as File
            // Cancelable, so back or a tap outside dismisses it; the dialog has no buttons of its
            // own.
            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(mContext).setView(multiCameraOHDialogView)
            alertDialogBuilder.setCancelable(true)
            val dialog = alertDialogBuilder.create()
            dialog.show()
            Glide.with(mContext)
                    .load(currentFilePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // disk cache
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                        ): Boolean {
                            imageViewFullScreen.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                            return false
                        }

                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(imageViewFullScreen)
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(mContext,Log.INFO, TAG, "ShowImageInFullView ", "excp " + e.message)
        }
    }
}
