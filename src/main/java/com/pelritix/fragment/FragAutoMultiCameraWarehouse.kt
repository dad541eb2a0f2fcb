/*
 * Shows a series of captured camera images one at a time and collects a pass, fail or skip verdict
 * for each camera into a list of results. The fragment arguments supply a DataProvider and a map
 * from camera id to either a File or a ready Result. onCreateView binds the views and creates an
 * iterator over that map, and onActivityCreated wires the click handlers and calls loadImage to
 * show the first File entry. Each verdict goes through buildResult, which appends a Result and
 * either posts the next loadImage on the main-thread handler or, once the list is as long as the
 * map, wraps the list and passes it to the listener through loadStatusResult and clickNext.
 */
package com.pelritix.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelritix.R
import com.pelritix.common.LoggerSDK
import com.pelritix.communicator.Result
import com.pelritix.providers.DataProvider
import com.pelritix.providers.JsonUtil
import com.pelritix.providers.ResultBuilder

import java.io.File

class FragAutoMultiCameraWarehouse : ParentFragment(), View.OnClickListener {
    private val TAG = "FragAutoMultiCamWH"
    /**
     * Cursor over captureImageMap that every loadImage call shares, so each entry is visited once.
     * It is created only once, in onCreateView. Entries come back in HashMap iteration order,
     * which insertion does not determine.
     */
    private lateinit var iterator: Iterator<Map.Entry<String, Any>>
    /**
     * Maps a camera id to either a File that needs a verdict or a Result to pass through. Its size
     * is the number of results buildResult waits for before it finishes.
     */
    var captureImageMap: HashMap<String, Any> = HashMap()
    /**
     * Holds both the passed-through results and the user verdicts, in the order they were
     * produced.
     */
    var mResultList: ArrayList<Result> = ArrayList()
    /**
     * Value of the entry now on screen, set by loadImage. Because it is lateinit, reading it
     * before the first entry is taken throws.
     */
    lateinit var currentFilePath: Any
    lateinit var currentCameraId: String
    val jsonUtil = JsonUtil()
    lateinit var text_view_camera_id: TextView
    lateinit var text_view_skip: TextView
    private lateinit var mContext: Context
    var testResult: Result? = null
    var progressDialog: ProgressDialog? = null
    lateinit var progressBar: ProgressBar
    private var textView_sdk_test_title: TextView? =null;
    var button_warehouse_result_sdk_fail: Button?= null;
    var button_warehouse_result_sdk_pass: Button?= null;
    var buttonViewMaximize: ImageButton?= null;
    lateinit var imageView_sdk_first_set_middle_icon : ImageView;
    /**
     * Runs the delayed next-image step on the main thread. onDestroyView clears it.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Removes any loadImage still pending from buildResult, so it cannot run after the views
        // are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_sdk_auto_multi_cam_boh, container, false)
        try{
            Log.d(TAG, "onCreateView")
            mContext = requireContext()
            if (arguments != null) {
                mDataProvider = requireArguments().getParcelable<DataProvider>("extra_input_action")
                // The safe cast gives null when the value is not a HashMap, and the !! on the next
                // line then throws. The catch below passes that exception to the listener. Without
                // arguments, the map stays empty.
                var imageDataMap =  requireArguments().getSerializable("IMAGE_DATA") as? HashMap<String, Any>
                captureImageMap = imageDataMap!!
            }

            // Created only after the map is final. With an empty map, the first loadImage goes
            // straight to the final result.
            iterator = captureImageMap.entries.iterator()
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onCreateView ", "captureImageMap "+captureImageMap.size)
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_auto_multi_cam_boh)
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title)
            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail)
            button_warehouse_result_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass)
            text_view_camera_id = view.findViewById(R.id.text_view_camera_id)
            text_view_skip = view.findViewById(R.id.textView_sdk_skip)
            progressBar = view.findViewById(R.id.progress)
            buttonViewMaximize = view.findViewById(R.id.imageButtonMaximize)

        }catch (e:Exception){
            mListener?.fragmentError(e)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try{
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", "")

            textView_sdk_test_title!!.text = mDataProvider.getTitle()
            button_warehouse_result_sdk_pass?.setOnClickListener(this)
            button_warehouse_result_sdk_fail?.setOnClickListener(this)
            text_view_skip.setOnClickListener(this)
            buttonViewMaximize?.setOnClickListener(this)
            // Called after the click listeners are set, because loadImage can finish the whole
            // test at once when the map holds no File entries.
            loadImage()
        }catch (e:Exception){
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", "excp "+e.message)
            mListener?.fragmentError(e)
        }
    }

    private fun loadImage() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "")
        try {
            // See if there is another item in the list
            if (iterator.hasNext()) {
                val pair = iterator.next()
                currentCameraId = pair.key
                currentFilePath = pair.value
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "key "+currentCameraId+" value "+currentFilePath)

                // Only File entries wait for the user. Each one updates the camera label, starts
                // the image load and re-enables the controls that buildResult disabled.
                if (pair.value is File) {
                    text_view_camera_id.text = (getString(R.string.sdk__auto_multi_camera_test_camera_id) + currentCameraId)
                    // Disk and memory caches are both off, so every load reads the file again
                    // instead of reusing an earlier bitmap for the same path.
                    Glide.with(this).load(currentFilePath)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                LoggerSDK.getInstance().log(
                                    mContext, Log.INFO, TAG, "loadImage ", "onLoadFailed "+e?.message
                                )
                                // Returning false hands the failure to Glide's default handling.
                                // The progress bar stays visible and the image view keeps its
                                // current visibility.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // The image view is shown and the spinner hidden only once the
                                // drawable is ready.
                                imageView_sdk_first_set_middle_icon.visibility = (View.VISIBLE)
                                progressBar.visibility = (View.GONE)
                                return false
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView_sdk_first_set_middle_icon)
                    // The buttons are enabled as soon as the request starts, not when the image
                    // arrives.
                    enableResultButton()
                }else if(pair.value is Result){
                    // A Result entry is recorded without user input, and the next entry is taken
                    // by recursion. A run of n Result entries nests n calls.
                    mResultList.add(pair.value as Result)
                    loadImage()
                }
            } else {
                //No items left: report the collected results
                testResult = ResultBuilder().getResult(
                    10001,
                    0,
                    mResultList,
                    null,
                    mDataProvider.getTestID()
                )
                loadStatusResult(testResult)
            }

        } catch (e: Exception) {
            // Exceptions are only logged, so the screen stays on whatever it showed last.
            e.printStackTrace()
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadImage ", "exc "+e.message)
        }
    }

    override fun onClick(view: View?) {
        // The test id comes from the camera id of the entry on screen; for example, camera "2"
        // gives 8091.
        val testId = getTestId(currentCameraId)
        when (view?.id) {
            R.id.button_warehouse_result_sdk_pass -> {

                // The cast expects the entry on screen to be a File. Its absolute path becomes the
                // result data under the key "File Path".
                val id = currentFilePath as File
                //Show Disabled UI
                button_warehouse_result_sdk_pass?.background =
                    this.resources.getDrawable(R.drawable.sdk_button_layout_pass_button_selected)
                button_warehouse_result_sdk_pass?.setTextColor(
                    this.resources.getColor(R.color.sdk_generic_white)
                )
                jsonUtil.setButtonShape(context, button_warehouse_result_sdk_pass)
                button_warehouse_result_sdk_fail?.isEnabled = false
                button_warehouse_result_sdk_pass?.isEnabled = false

                //Result Data
                val dataMap: MutableMap<String, Any> = HashMap()
                dataMap["File Path"] = id.absolutePath
                // A pass records test state 1 with reason code 201. A fail records state 0 with
                // 106, and a skip records state 2 with 117.
                buildResult(
                    testId,
                    1,
                    201,
                    dataMap,
                    null
                )
            }
            R.id.button_warehouse_result_sdk_fail -> {

                val id = currentFilePath as File
                //Show Disabled UI
                button_warehouse_result_sdk_fail?.background =
                    this.resources.getDrawable(R.drawable.sdk_button_layout_fail_button_selected)
                button_warehouse_result_sdk_fail?.setTextColor(
                    this.resources.getColor(R.color.sdk_generic_white)
                )
                jsonUtil.setButtonShape(context, button_warehouse_result_sdk_fail)
                button_warehouse_result_sdk_pass?.isEnabled = false
                button_warehouse_result_sdk_fail?.isEnabled = false

                //Result Data
                val dataMap: MutableMap<String, Any> = HashMap()
                dataMap["File Path"] = id.absolutePath
                buildResult(
                    testId,
                    0,
                    106,
                    dataMap,
                    null
                )
            }
            // A skip stores no data and does not restyle any button.
            R.id.textView_sdk_skip -> buildResult(
                testId,
                2,
                117,
                null,
                null
            )
            // Opens a preview dialog only; no result is recorded and the controls keep their
            // state.
            R.id.imageButtonMaximize -> showImageInFullView()
        }
    }

    private fun clickNext() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "clickNext "," ")
        // Hands testResult to the listener as it stands. Both callers of loadStatusResult assign
        // testResult first.
        mListener?.StatusDone(testResult)
    }

    /**
     * Builds and shows the dialog inside runOnUiThread, so a caller on any thread can use it.
     * Because setCancelable is false, the user cannot dismiss it; only code can.
     */
    private fun loadFileDialog() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadFileDialog ","")
        requireActivity().runOnUiThread {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(getString(R.string.sdk__generic_please_wait))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    /**
     * All three controls are disabled first, so another tap cannot add a second result for the
     * same camera. They come back only when enableResultButton runs for the next File entry.
     * reasonCode, data and e are set only when they are non-null.
     */
    private fun buildResult(testId: Int, testState: Int, reasonCode: Int?, data: Any?, e: Exception?) {
        val result = Result()
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResultChild ", "testState "+ testState)
        text_view_skip.isEnabled = false
        button_warehouse_result_sdk_fail?.isEnabled = false
        button_warehouse_result_sdk_pass?.isEnabled = false
        result.setTestId(testId)
        result.setTestResult(testState)
        reasonCode?.let { result.setReasonCode(it) }
        data?.let { result.setData(it) }
        e?.let { result.setException(it) }
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "buildResultChild ", "${result.toJSON()}");
        mResultList.add(result)
        //Checking size of hashMap and resultList to make confirm this is last test
        if(mResultList.size == captureImageMap.size){
            // Wraps the whole list with the test id from DataProvider. The constants 10001 and 0
            // are passed as given.
            testResult = ResultBuilder().getResult(
                10001,
                0,
                mResultList,
                null,
                mDataProvider.getTestID()
            )
            loadStatusResult(testResult);
        }else {
            // The next image loads 500 ms later on the main thread.
            handler.postDelayed({ loadImage() }, 500);
        }
    }

    // Maps a camera id to its per-camera test id; unknown ids map to 0
    private fun getTestId(id: String): Int {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestId", "id " + id)
        // Only the exact strings "0" through "7" match, and camera k gives 8089 + k; for example,
        // "5" gives 8094. A value such as "05" or "8" falls through to 0.
        if (id == "0") {
            return 8089
        } else if (id == "1") {
            return 8090
        } else if (id == "2") {
            return 8091
        } else if (id == "3") {
            return 8092
        } else if (id == "4") {
            return 8093
        } else if (id == "5") {
            return 8094
        } else if (id == "6") {
            return 8095
        } else if (id == "7") {
            return 8096
        }
        return 0
    }

    /**
     * Puts the outlined, unselected styling back on both verdict buttons, undoing the filled
     * background and white text a previous click applied. It then enables them along with skip.
     */
    private fun enableResultButton(){
        button_warehouse_result_sdk_fail?.setBackgroundResource(R.drawable.sdk_button_layout_fail_button_boarder)
        button_warehouse_result_sdk_fail?.setTextColor(this.resources.getColor(R.color.sdk_warehouse_button_red));

        button_warehouse_result_sdk_pass?.setBackgroundResource(R.drawable.sdk_button_layout_pass_button_boarder)
        button_warehouse_result_sdk_pass?.setTextColor(this.resources.getColor(R.color.sdk_warehouse_button_green));

        jsonUtil.setButtonShape(context, button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);

        button_warehouse_result_sdk_fail?.isEnabled = true
        button_warehouse_result_sdk_pass?.isEnabled = true
        text_view_skip.isEnabled = true
    }

    private fun loadStatusResult(result: Result?) {
        LoggerSDK.getInstance().log(
            mContext, Log.INFO, TAG, "loadStatusResult ", "")
        try {
            //Show Disabled UI
            button_warehouse_result_sdk_fail?.isEnabled = false
            button_warehouse_result_sdk_pass?.isEnabled = false
            clickNext()
        } catch (e: Exception) {
            LoggerSDK.getInstance().log(
                mContext, Log.INFO, TAG, "loadStatusResult ", "excp " + e.message
            )
        }
    }

    private fun showImageInFullView() {
        try{
            LoggerSDK.getInstance().log(
                mContext,
                Log.INFO,
                TAG,
                "ShowImageInFullView ",
                ""
            )
            // Builds a cancelable dialog from the full-screen layout. A fresh inflate on each call
            // means every tap gets its own views.
            val inflater = LayoutInflater.from(mContext)
            val view = inflater.inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
            val imageView: ImageView = view.findViewById(R.id.imageViewFullScreen)
            val progressBar: ProgressBar = view.findViewById(R.id.progress)
            // If the entry on screen is not a File, this cast throws before any dialog is built,
            // and the catch only logs it.
            val id = currentFilePath as File

            val alertDialogBuilder = AlertDialog.Builder(mContext).setView(view)
            alertDialogBuilder.setCancelable(true)
            val dialog = alertDialogBuilder.create()
            // The dialog is shown before the load starts, so its progress bar stays visible until
            // the drawable is ready.
            dialog.show()
            // Glide.with(mContext) ties this request to the context rather than to the fragment,
            // unlike the request in loadImage.
            Glide.with(mContext)
                .load(currentFilePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageView.visibility = (View.VISIBLE)
                        progressBar.visibility = (View.GONE)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false on failure leaves the spinner showing in the dialog.
                        return false
                    }
                })
                .into(imageView)
        }catch (e:Exception){
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "ShowImageInFullView ", "excp "+e.message);
        }
    }
    companion object {
		// Full screen preview variant that preloads the image and keeps Glide's caches enabled
		fun clickNextShowImageInFullView(fragAutoMultiCamera : FragAutoMultiCameraWarehouse) {
            // Takes the fragment as a parameter and reads its private mContext, TAG and
            // currentFilePath, which a companion object is allowed to access. The File cast has
            // the same effect as in showImageInFullView.
            try{
                LoggerSDK.getInstance().log(
                    fragAutoMultiCamera.mContext, Log.INFO, fragAutoMultiCamera.TAG, "ShowImageInFullView ", ""
                )
                val inflater = LayoutInflater.from(fragAutoMultiCamera.mContext)
                val view =
                    inflater.inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null)
                val imageView: ImageView = view.findViewById(R.id.imageViewFullScreen)
                val progressBar: ProgressBar = view.findViewById(R.id.progress)
                val id = fragAutoMultiCamera.currentFilePath as File

                val alertDialogBuilder = AlertDialog.Builder(fragAutoMultiCamera.mContext).setView(view)
                alertDialogBuilder.setCancelable(true)
                val dialog = alertDialogBuilder.create()
                dialog.show()
                // The preload and the display request below are two separate requests for the same
                // path. With default caching, the second one can reuse what the first decoded if
                // that has already finished.
                Glide.with(fragAutoMultiCamera.mContext)
                    .load(fragAutoMultiCamera.currentFilePath)
                    .preload()
                Glide.with(fragAutoMultiCamera.mContext)
                    .load(fragAutoMultiCamera.currentFilePath)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            imageView.visibility = (View.VISIBLE)
                            progressBar.visibility = (View.GONE)
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // As with the other listeners, returning false on failure leaves the
                            // spinner showing.
                            return false
                        }
                    })
                    .into(imageView)
            }catch (e:Exception){
                LoggerSDK.getInstance().log(fragAutoMultiCamera.mContext, Log.INFO, fragAutoMultiCamera.TAG, "ShowImageInFullView ", "excp "+e.message);
            }
        }
    }
}
