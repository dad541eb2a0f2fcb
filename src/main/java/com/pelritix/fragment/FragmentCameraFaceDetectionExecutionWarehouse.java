/*
 * Runs a face detection camera check within a test flow. Test parameters come from the fragment
 * arguments, the views are filled, and then either a permission request goes to the listener or
 * the instruction step starts. The instruction step starts the camera only on a non-HMS device
 * with the permission granted and a valid battery level; otherwise it shows a not-supported alert
 * or reports a skip code. Frames pass through a FaceDetectionProcessor whose callback vibrates the
 * device and reports a pass code chosen by test ID. The cameraSource field and the cameraInitiated
 * flag tie initiateCamera, onPause and onResume together, so the camera is released on pause and
 * rebuilt on resume.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.faceDetection.CameraSource;
import com.pelritix.util.faceDetection.CameraSourcePreview;
import com.pelritix.util.faceDetection.FaceDetectionProcessor;
import com.pelritix.util.faceDetection.GraphicOverlay;

import java.io.IOException;
import java.util.Objects;

public class FragmentCameraFaceDetectionExecutionWarehouse extends ParentFragment implements View.OnClickListener, FaceDetectionProcessor.OnFaceDetectionListener {

    public static final String TAG = "FragCamFaceDetExec";
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_skip, textView_execution_second_info;
    public LottieAnimationView animationView;
    public Button button_fail;
    /**
     * Null until createCameraSource builds it, and set back to null whenever it is released;
     * onResume treats null as the signal to rebuild.
     */
    public CameraSource cameraSource = null;
    public JsonUtil jsonUtil = new JsonUtil();
    public CameraSourcePreview cameraSourcePreview;
    public GraphicOverlay fireFaceOverlay;
    /**
     * Holds this fragment so each new FaceDetectionProcessor reports detections back to
     * onFaceDetected.
     */
    public FaceDetectionProcessor.OnFaceDetectionListener mFaceDetectionListener;
    public Context mContext;
    public SDKPermissionHandler permissionHandler;
    /**
     * Set to true only in initiateCamera, after the permission and battery checks pass, and never
     * reset in this class, so onResume rebuilds the camera only once those checks have passed at
     * least once.
     */
    private boolean cameraInitiated = false;


    public FragmentCameraFaceDetectionExecutionWarehouse() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_sdk_face_detection_camera_execution_boh, container, false);
        // Any exception while binding views goes to the listener, and the view is still returned,
        // with some fields possibly left null.
        try {
            Bundle extra = getArguments();
            if (extra != null) {
                mDataProvider = extra.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_repeat);
            button_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);

            cameraSourcePreview = view.findViewById(R.id.firePreview);
            fireFaceOverlay = view.findViewById(R.id.fireFaceOverlay);

            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);
            // Stored so that createCameraSource can pass this fragment to each processor it
            // creates.
            mFaceDetectionListener = this;
            permissionHandler = new SDKPermissionHandler();
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Runs here rather than in onCreateView because it reads the views bound there and
            // mDataProvider taken from the arguments.
            setupUI();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            if (mListener != null) {
                // When a permission check is needed, the permissions go to the listener and
                // showInstructionDialog is not called from here.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);

                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Creates the cameraSource.
     */
    private void createCameraSource() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "createCameraSource", " ");
        // The source is built only once; later calls keep the existing one and only attach a fresh
        // frame processor to it.
        if (cameraSource == null) {
            cameraSource = new CameraSource(getActivity(), fireFaceOverlay);
            // Test 8001 uses the back camera, everything else the front camera
            if (mDataProvider.getTestID() == 8001) {
                cameraSource.setFacing(0);
            } else {
                cameraSource.setFacing(1);
            }
        }
        try {
            // requireNonNull throws if the fragment has no activity, and the catch below reports
            // that through the listener.
            cameraSource.setMachineLearningFrameProcessor(new FaceDetectionProcessor(Objects.requireNonNull(getActivity()).getResources(),mFaceDetectionListener));

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "createCameraSource", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * Starts the cameraSource, if it exists. On failure the cameraSource is released.
     */
    private void startCameraSource() {
        if (cameraSource != null) {

            try {
                // These checks only log; they do not stop the start call that follows.
                if (cameraSourcePreview == null) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource", "cameraSourcePreview == null ");
                }
                if (fireFaceOverlay == null) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource", "fireFaceOverlay == null ");
                }

                cameraSourcePreview.start(cameraSource, fireFaceOverlay);
            } catch (IOException excp) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource", "excp " + excp.getMessage());
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void initiateCamera() {
        AppUtils appUtils = new AppUtils(getActivity());
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "initiateCamera", "");

        // check that the camera permission has been granted
        if (permissionHandler.isPermissionGranted(getActivity(), mDataProvider.getPermission())) {
            if (appUtils.isBatteryLevelValid()) {
                // Set before the start attempt, so a resume after a failed start still rebuilds
                // the camera.
                cameraInitiated = true;
                try {
                    // Stops the preview before a source is created and started, so the new source
                    // starts from a stopped preview.
                    cameraSourcePreview.stop();
                    createCameraSource();
                    startCameraSource();
                } catch (Exception e) {
                    if(mListener != null)
                        mListener.actionEFail(120);
                }

            } else {
                if (mListener != null)
                    mListener.actionSkip(109);
            }
        } else {
            if (mListener != null)
                mListener.actionSkip(107);
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        jsonUtil.setButtonShape(getContext(), button_fail);
        if (!jsonUtil.isSkipVisible(getContext())) {
            // INVISIBLE hides the skip link but keeps its space in the layout.
            textView_skip.setVisibility(View.INVISIBLE);
        }

        if (mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            // The animation repeats without end while the fragment is shown.
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            // GONE removes the animation view from the layout entirely.
            animationView.setVisibility(View.GONE);
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        textView_execution_second_info.setVisibility(View.VISIBLE);
        // The focusing message is shown whatever the test ID is.
        textView_execution_second_info.setText(Objects.requireNonNull(getActivity()).getString(R.string.sdk__back_camera_test_focusing));

    }

    @Override
    public void showInstructionDialog() {
        // With no data provider, nothing happens: no speech and no camera.
        if (mDataProvider != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog", "");
            if (mDataProvider.isTTSEnable())
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());

            AppUtils appUtils = new AppUtils(getActivity());

            // On HMS devices initiateCamera is never reached, so cameraInitiated stays false and
            // onResume never builds a camera.
            if (appUtils.isHMS()) {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            } else {
                initiateCamera();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "");
        // The camera is released on every pause; onResume rebuilds it if initiateCamera had
        // already passed its checks.
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null source here means it was never created, was released by stopCamera, or failed to
        // start. It is rebuilt only after initiateCamera has passed its checks.
        if (cameraSource == null && cameraInitiated) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "cameraSource == null");
            createCameraSource();
            startCameraSource();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void terminateExecution() {

    }

    /**
     * Each step checks for null, so repeated calls from onPause and finishFragment do not fail,
     * and the null source tells onResume to rebuild.
     */
    private void stopCamera() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "stopCamera", "");
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = null;
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail");
            if (mListener != null) {
                // Gives the fail button its selected look and white text before failure code 106
                // is reported.
                button_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_fail);
                mListener.actionEFail(106);
            }
        } else if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip");
                // Skip code 117 marks a skip chosen by the user, apart from the permission and
                // battery skips 107 and 109.
                mListener.actionSkip(117);
            }
        }
    }

    @Override
    public void onFaceDetected(Object face) {
        if (mListener != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onFaceDetected", "");

            try {
                // A failure to vibrate is only printed and does not block the pass report below.
                Vibrator v = (Vibrator) Objects.requireNonNull(getActivity()).getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The pass code depends on the test: 8002 reports 8251, and any other ID, for example
            // the back camera test 8001, reports 8151.
            if (mDataProvider.getTestID() == 8002) {
                if (mListener != null) {
                    mListener.actionEPass(8251);
                }

            } else {
                if (mListener != null) {
                    mListener.actionEPass(8151);
                }
            }
        }

    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            // The camera is stopped before speech is dismissed; an exception from either is
            // printed and not passed on.
            stopCamera();
            dismissTextToSpeech();

            // With the listener cleared, later detections and clicks report nothing, because each
            // of them checks mListener first.
            mListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
