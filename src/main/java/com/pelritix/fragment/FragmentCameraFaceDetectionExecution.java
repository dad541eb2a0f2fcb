/*
 * Runs a camera face-detection step: it inflates a preview with an overlay, then either asks the
 * host listener for permissions or sets up the UI and starts the camera right away.
 * createCameraSource builds a CameraSource whose FaceDetectionProcessor reports back to this
 * fragment, and startCameraSource attaches it to the preview. A detected face vibrates the device
 * and reports a pass code chosen by test ID, while the next button stops the camera and opens a
 * confirm dialog whose answers report fail, skip or a restart. The cameraWanted flag and a nulled
 * cameraSource together let onResume rebuild the camera after onPause released it.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.util.faceDetection.CameraSource;
import com.pelritix.util.faceDetection.CameraSourcePreview;
import com.pelritix.util.faceDetection.FaceDetectionProcessor;
import com.pelritix.util.faceDetection.GraphicOverlay;

import java.io.IOException;

public class FragmentCameraFaceDetectionExecution extends ParentFragment
        implements View.OnClickListener, FaceDetectionProcessor.OnFaceDetectionListener, LifecycleOwner {

    public static final String TAG = "FraCamFaceDetecExec";
    public Context mContext;
    public Button button_next;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_focusing;
    // preview
    public CameraSourcePreview cameraSourcePreview;
    public GraphicOverlay fireFaceOverlay;
    public LottieAnimationView animationView;
    public int lensFacing = 1;
    /**
     * Null means no camera is built; stopCamera and a failed start set it back to null, and
     * createCameraSource and onResume test for null to decide whether to build a new one.
     */
    public CameraSource cameraSource = null;
    /**
     * True while the camera should be running; initiateCamera and startExecution set it, the next
     * button clears it, and onResume reads it to restart after a pause.
     */
    private boolean cameraWanted = false;
    /**
     * Set to this fragment in onCreateView and passed to each new FaceDetectionProcessor, so
     * detections arrive in onFaceDetected.
     */
    public FaceDetectionProcessor.OnFaceDetectionListener mFaceDetectionListener;
    public SDKPermissionHandler permissionHandler;


    public FragmentCameraFaceDetectionExecution() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__execution_fragment_sdk_face_detection_camera_execution,
                container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Most later methods call mDataProvider without a null check, so the host must
                // supply this argument for the step to run.
                this.mDataProvider = bundle.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info);
            // Despite its name, this field is bound to the replay-sound view id; setupUI puts the
            // focusing text in it.
            textView_focusing = view.findViewById(R.id.textView_replay_sound);

            button_next = view.findViewById(R.id.button_sdk_next);
            // preview
            cameraSourcePreview = view.findViewById(R.id.firePreview);
            fireFaceOverlay = view.findViewById(R.id.fireFaceOverlay);
            button_next.setOnClickListener(this);

            mFaceDetectionListener = this;
            permissionHandler = new SDKPermissionHandler();

        } catch (Exception e) {
            // Failures while binding views go to the listener instead of being thrown, and the
            // inflated view is still returned.
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
        try {
            if (mListener != null) {
                // With a permission check needed, only the host's permission request is made here
                // and the UI and camera wait; otherwise setup and camera start run at once. A null
                // listener skips both paths.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    setupUI();
                    initiateCamera();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated",
                    "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

    }

    /**
     * The source is built only when missing, but the frame processor is replaced on every call, so
     * each start gets a fresh FaceDetectionProcessor wired to mFaceDetectionListener.
     */
    public final void createCameraSource() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "createCameraSource", "");
        // If there's no existing cameraSource, create one.
        if (cameraSource == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "createCameraSource", "cameraSource"+" "+" not null");
            cameraSource = new CameraSource(getActivity(), fireFaceOverlay);
            // Test ID 8001 selects facing 0; every other ID selects facing 1.
            if(mDataProvider.getTestID()==8001)
                cameraSource.setFacing(0);
            else
                cameraSource.setFacing(1);
        }

        try {
            cameraSource.setMachineLearningFrameProcessor(
                    new FaceDetectionProcessor(getActivity().getResources(),mFaceDetectionListener));
        } catch (Exception e) {
            // A failure to attach the processor is only logged, so the preview can still start
            // without face detection.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "createCameraSource", "excp " + e.getMessage());
        }
    }

    /**
     * Does nothing when no source exists; on an IOException the source is released and nulled, so
     * a later onResume with cameraWanted true builds and starts it again.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource", "cameraSource not null");
            try {
                // These null checks only log; they do not prevent the start call below.
                if (cameraSourcePreview == null) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource",
                            "cameraSourcePreview == null");
                }
                if (fireFaceOverlay == null) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource",
                            "fireFaceOverlay == null");
                }
                cameraSourcePreview.start(cameraSource, fireFaceOverlay);
            } catch (IOException e) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startCameraSource",
                        "excp " + e.getMessage());
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Checks run in order: without permission the step is skipped with 107, with an invalid
     * battery level it is skipped with 109, and only then is the camera rebuilt. An exception from
     * the rebuild reports failure 120 instead of setting cameraWanted.
     */
    public final void initiateCamera() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "initiateCamera", " ");
        AppUtils appUtils = new AppUtils(getActivity());
        if (permissionHandler.isPermissionGranted(getActivity(), mDataProvider.getPermission())) {
            if (appUtils.isBatteryLevelValid()) {
                try {
                    // Stopping the preview first clears any earlier run before a new source is
                    // attached to it.
                    cameraSourcePreview.stop();
                    createCameraSource();
                    startCameraSource();
                    cameraWanted = true;
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "initiateCamera", "excp " +
                            e.getMessage());
                    if (mListener != null) {
                        mListener.actionEFail(120);
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.actionSkip(109);
                }
            }
        } else {
            if (mListener != null) {
                mListener.actionSkip(107);
            }
        }

    }

    /**
     * Prepares the screen before the camera starts: the next button begins disabled, the animation
     * loops forever or is hidden, and the texts come from the data provider.
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        try {
            new JsonUtil().setButtonShape(getContext(), button_next);
            setButtonDisable(button_next);

            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }
            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
            // The Html.fromHtml overload with a mode flag exists only from API 24, so older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView_execution_second_info.setText(Html.fromHtml(getActivity()
                        .getString(R.string.sdk__back_camera_test_m2), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_execution_second_info.setText(Html.fromHtml(getActivity()
                        .getString(R.string.sdk__back_camera_test_m2)));
            }
            textView_focusing.setText(getActivity().getString(R.string.sdk__back_camera_test_focusing));
            button_next.setTag("yesnobutton");
            textView_sdk_test_title.setTag("titletext");

            updateColorConfig();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "excp " +
                    e.getMessage());
            if (mListener != null) {
                // Any setup exception is logged and handed to the listener; with no listener the
                // error is only logged.
                LoggerSDK.getInstance().debugLog(getContext(),"DSDK-4770 :FragCamFaceDetectEx  " +
                        "setupUI " + "if(mListener != null)");
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showInstructionDialog", " ");
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
            }
            setupUI();
            AppUtils appUtils = new AppUtils(getActivity());
            if (appUtils.isHMS()) {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            } else {
                initiateCamera();
            }
        }
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", " ");
    }

    /**
     * stopCamera sets cameraSource to null, so onResume rebuilds and restarts the camera after a
     * pause if the camera was meant to be running.
     */
    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");
        dismissTextToSpeech();
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions matter: after the next button clears cameraWanted, a pause and resume
        // while the confirm dialog is open leaves the camera off.
        if (cameraWanted && cameraSource == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "cameraSource is null ");
            createCameraSource();
            startCameraSource();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LoggerSDK.getInstance().debugLog(getContext(), "DSDK-4770 : FragCamFaceDetectEx onAttach");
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
    public void onClick(View view) {
        // Clearing cameraWanted before stopping keeps onResume from restarting the camera while
        // the user answers the confirm dialog.
        if (view.getId() == R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
            cameraWanted = false;
            stopCamera();
            showNextButtonClickConfirmationAlert(mDataProvider);
        }
    }

    /**
     * Can be called repeatedly; cameraSource is always left null afterwards, and each null check
     * lets it run when nothing was started or views were never bound.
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
    public void onFaceDetected(Object faceList) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onFaceDetected", "");
        if (mListener != null) {
            try {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(500);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onFaceDetected", "excp " +
                        e.getMessage());
            }

            Object[] objectArray = (Object[]) faceList;
            if (mDataProvider.getTestID() == 8001) {
                if (mListener != null) {
                    mListener.actionEPass(8151);
                }
            } else {
                if (mListener != null) {
                    mListener.actionEPass(8251);
                }
            }
        } else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onFaceDetected", "mListener is " +
                    "null ");
        }

    }

    /**
     * Restarts the camera for the dialog's No answer; unlike initiateCamera it does not repeat the
     * permission and battery checks.
     */
    public void startExecution() {
        cameraWanted = true;
        createCameraSource();
        startCameraSource();
    }

    /**
     * The dialog is not cancelable, so one button must be pressed: Yes stops the camera and
     * reports failure 106, Skip, shown only when the JSON settings allow it, stops the camera and
     * reports skip 117, and No restarts execution.
     */
    public void showNextButtonClickConfirmationAlert(DataProvider dataProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(dataProvider.getConfirmDialogTitle());
        builder.setMessage(dataProvider.getConfirmDialogMessage());
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
            dialog.dismiss();
            stopCamera();
            if (mListener != null) {
                mListener.actionEFail(106);
            }
        });
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                stopCamera();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
            dialog.dismiss();
            startExecution();
        });

        final AlertDialog alert = builder.create();
        alert.show();
        // Buttons are styled after show because getButton returns them only once the dialog has
        // built its views.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

        SDKColorConfig sdkColorConfig = new SDKColorConfig(getActivity());
        sdkColorConfig.applyColorToAlertButtons(alert);
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            stopCamera();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
