/*
 * Runs a tilt test in which a ball bitmap, moved by accelerometer readings, must be steered into
 * each of the four corners of a layout. onCreateView reads the DataProvider and finds the views.
 * onActivityCreated runs setupUI, then init, which adds the drawing view, and startTest, which
 * starts the sensor 500 ms later. Each sensor event goes through updateBall, which moves and
 * clamps the ball, ticks any corner it reaches and, once all four are ticked, stops the sensor and
 * reports through buildExecutionData. The isRunning flag, shared by stopSimulation, onPause and
 * onResume, tracks whether this fragment is registered as the sensor listener.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

public class FragmentAccelerometerExecution extends ParentFragment implements View.OnClickListener, SensorEventListener {

    public static final String TAG = "FragmentAcceExec";
    public RelativeLayout rel;
    public CustomDrawableView mCustomDrawableView;
    /**
     * Positions are the ball bitmap's top-left corner in pixels inside rel; accelerations are the
     * scaled readings from the latest sensor event.
     */
    public float xPosition, xAcceleration, xVelocity = 0.0f;
    public float yPosition, yAcceleration, yVelocity = 0.0f;
    public SensorManager sensorManager;
    public Button buttonView_sdk_status_screen_next;
    public ImageView imageView_sdk_test_result;
    public TextView textView_sdk_test_title,
            textView_sdk_test_instruction,
            textView_sdk_test_result,
            corner1, corner2, corner3, corner4;
    public DisplayMetrics matrics;
    /**
     * Largest top-left coordinates that keep the 30 dp ball inside rel; these stay 0 until
     * startSimulation measures the layout.
     */
    public float ymax;
    public float xmax;
    /**
     * One flag per corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. They are only
     * ever set to true, so a corner stays reached once hit.
     */
    public boolean[] flagArray = new boolean[4];
    public float dpiValue;
    public Bitmap mBitmap;
    /**
     * Fixed time step used by updateBall for every event, not the measured time between events.
     */
    public float frameTime = 0.666f;
    /**
     * Set to 1 by startTest; onResume restarts only when it is 1, and updateBall reports
     * completion only while it differs from 2.
     */
    public int isTestStarted;
    public boolean isNextEnabled = false;
    /**
     * True while this fragment is registered as the accelerometer listener; stopSimulation
     * unregisters only when it is true, so repeated calls do nothing extra.
     */
    public boolean isRunning = false;

    public FragmentAccelerometerExecution() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__status_fragment_accelerometer, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // setupUI reads mDataProvider for every text, so a missing argument ends as an
                // exception passed to mListener.fragmentError.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");

            }

            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            buttonView_sdk_status_screen_next = view.findViewById(R.id.button_sdk_next);

            rel = (RelativeLayout) view.findViewById(R.id.accelerometerview);
            corner1 = (TextView) view.findViewById(R.id.textView1);
            corner2 = (TextView) view.findViewById(R.id.textView2);
            corner3 = (TextView) view.findViewById(R.id.textView3);
            corner4 = (TextView) view.findViewById(R.id.textView4);

            buttonView_sdk_status_screen_next.setOnClickListener(this);
        } catch (Exception e) {
            // Lookup errors are reported only when a host listener is attached; otherwise they are
            // dropped.
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");

        super.onActivityCreated(savedInstanceState);
        try {
            // Runs here rather than in onCreateView because it needs the activity for the sensor
            // service and display metrics.
            setupUI();

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "Excp " + e.getMessage());

            }
        }
    }

    private void setupUI() {
        JsonUtil jsonUtil = new JsonUtil();
        sensorManager = (SensorManager) getActivity().
                getSystemService(Context.SENSOR_SERVICE);

        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // API 24 and later take the flag-based fromHtml; older releases only offer the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        imageView_sdk_test_result.setVisibility(View.INVISIBLE);
        textView_sdk_test_result.setVisibility(View.INVISIBLE);
        setButtonDisable(buttonView_sdk_status_screen_next);
        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_next);
        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }

        buttonView_sdk_status_screen_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
        // Runs last because it adds the ball view to rel and starts the test.
        init();

    }

    private void init() {

        matrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrics);
        // Converts the 30 dp ball size to pixels, e.g. density 3.0 gives a 90 px ball. It must be
        // set before the CustomDrawableView is built, since that constructor scales the bitmap
        // with it.
        dpiValue = matrics.density;
        mCustomDrawableView = new CustomDrawableView(getActivity());
        // Kept hidden until startSimulation has confirmed the sensor is supported.
        mCustomDrawableView.setVisibility(View.GONE);
        rel.addView(mCustomDrawableView);

        startTest();
    }

    private boolean checkSensorAvailable() {
        // Asks AppUtils whether feature 3001 is supported on this device.
        return new AppUtils(getContext()).isFeatureSupportedOnDevice(
                getContext(), 3001);

    }

    private void startTest(){
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTest ", "");
        // Unregisters any earlier listener first, so a rerun does not register twice.
        stopSimulation();
        // Only the corner views are reset to grey; flagArray keeps any corners already reached.
        corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
        corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
        corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
        corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
        // xmax and ymax may still be 0 here, so startSimulation centres the ball again after
        // measuring.
        xPosition = xmax / 2;
        yPosition = ymax / 2;
        isTestStarted= 1;
        // Start once the layout has been measured so that the bounds are known
        final Handler handler = new Handler();
        // new Handler() binds to the calling thread's looper, the main thread here, so
        // startSimulation runs on the UI thread.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
               startSimulation();
            }
        };
        handler.postDelayed(r, 500);
    }


    public final void startSimulation() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startSimulation", "");
        // Without the sensor, the ball stays hidden, no listener is registered and the host is
        // told to skip with code 113.
        if (checkSensorAvailable()) {
            mCustomDrawableView.setVisibility(View.VISIBLE);
            // Measured on every start. Example: rel 1080×1600 px at density 3 gives xmax 990 and
            // ymax 1510, and the ball starts at (495, 755).
            xmax = rel.getWidth() - 30 * dpiValue;
            ymax = rel.getHeight() - 30 * dpiValue;
            xPosition = xmax / 2;
            yPosition = ymax / 2;

            // With no handler given, readings arrive on the main thread, so updateBall and onDraw
            // share the position fields without locking.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            isRunning = true;
        } else {
            if (mListener != null) {
                mListener.actionSkip(113);
            }
        }
    }

    @Override
    public void onPause() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", "");
        super.onPause();
        boolean wasRunning = isRunning;
        stopSimulation();
        // Set back after stopping so that onResume registers the listener again, but only once
        // startTest has run and only if it was running: not after the test ended or while the
        // confirmation dialog is open.
        isRunning = wasRunning;

    }

    @Override
    public void onResume() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "");
        super.onResume();
        // Only resumes a test that was running when paused. startSimulation measures again and
        // puts the ball back in the centre.
        if (isRunning && isTestStarted== 1) {
            startSimulation();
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
    public void onClick(View v) {
        if (v.getId() == R.id.button_sdk_next) {
            // Freezes the ball while the dialog is open; the dialog's buttons either end the test
            // or restart the sensor.
            stopSimulation();
            showNextButtonClickConfirmationAlert(mDataProvider);
            LoggerSDK.getInstance().
                    log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
        }
    }

    @Override
    public void onComplete(Result apiResult) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Readings are scaled by 10. Y is negated because screen y grows downward, while the
            // sensor's y axis points toward the top of the device. updateBall then subtracts both
            // values from the position.
            yAcceleration = -event.values[1] * 10;
            xAcceleration = event.values[0] * 10;
            updateBall();
        }
    }

    public final void updateBall() {

        float frameTime = this.frameTime;
        // xd is the mean of the old and new velocity, so the move is v·t + a·t²/2. Example with v
        // 0, reading 2 (a 20) and t 0.666: xs 13.32, xd 6.66, and xPosition drops by about 4.44
        // px.
        float xs = (xAcceleration * frameTime) + xVelocity;
        float xd = xVelocity + xs;
        xd = xd / 2;
        xPosition -= xd * frameTime;

        float ys = (yAcceleration * frameTime) + yVelocity;
        float yd = yVelocity + ys;
        yd = yd / 2;
        yPosition -= yd * frameTime;

        // Clamping to the exact bounds is what lets the exact-equality corner checks below ever
        // match.
        if (xPosition > xmax) {
            xPosition = xmax;
        } else if (xPosition < 0) {
            xPosition = 0;
        }

        if (yPosition > ymax) {
            yPosition = ymax;
        } else if (yPosition < 0) {
            yPosition = 0;
        }

        // A corner counts when both coordinates are clamped to it. The ball then jumps back to the
        // centre, so each corner needs a new tilt.
        if (xPosition == 0 && yPosition == 0) {
            xPosition = xmax / 2;
            yPosition = ymax / 2;
            flagArray[0] = true;
            corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));

        }

        if (xPosition == xmax && yPosition == 0) {
            xPosition = xmax / 2;
            yPosition = ymax / 2;
            flagArray[1] = true;
            corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
        }

        if (xPosition == xmax && yPosition == ymax) {
            xPosition = xmax / 2;
            yPosition = ymax / 2;
            flagArray[2] = true;
            // Bottom-right (flag 2) ticks corner4 and bottom-left (flag 3) ticks corner3, so the
            // corner views are not in flag order.
            corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
        }

        if (xPosition == 0 && yPosition == ymax) {
            xPosition = xmax / 2;
            yPosition = ymax / 2;
            flagArray[3] = true;
            corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
        }

        boolean resultTemp = true;
        // True only when all four flags are set.
        for (boolean anArrayList : flagArray) {
            resultTemp = resultTemp && anArrayList;
        }

        if (resultTemp && isTestStarted!= 2) {
            // Unregistering first stops further readings from reporting again. Completion is
            // reported with code 1 and subcode 3152.
            stopSimulation();
            buildExecutionData(1, 3152);
            LoggerSDK.getInstance().
                    log(getContext(), Log.INFO, TAG, "updateBall", "All blocks are filled");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void stopSimulation() {
        if (isRunning){
            sensorManager.unregisterListener(this);
            isRunning = false;
            LoggerSDK.getInstance().
                    log(getContext(), Log.INFO, TAG, "stopSimulation",
                            "unregisterListener");
        }

    }


    public void showNextButtonClickConfirmationAlert(final DataProvider mInput) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // The dialog can't be dismissed outside its buttons, so the user must choose, and the
        // sensor stays stopped until they do.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(mInput.getConfirmDialogTitle());
        alertDialogBuilder.setMessage(mInput.getConfirmDialogMessage());
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {

            dialog.dismiss();
            stopSimulation();
            // Yes ends the test with code 0 and subcode 106, sending whichever corners were
            // reached so far.
            buildExecutionData(0, 106);

        });
        JsonUtil jsonUtil = new JsonUtil();
        boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
        if (isSkipVisible) {
            // The Skip button is added only when JsonUtil says skipping is allowed; it reports
            // skip code 117.
            alertDialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                dialog.dismiss();
                stopSimulation();
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {

            dialog.dismiss();
            // No restarts the sensor, which also re-centres the ball; reached corners keep their
            // flags.
            startSimulation();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
        SDKColorConfig colorConfig = new SDKColorConfig(getActivity());
        colorConfig.applyColorToAlertButtons(alertDialog);
    }

    public final void buildExecutionData(int resultCode, int resultsubCode) {
        HashMap<String, Boolean> resultMap = new HashMap<>();
        // Keys follow updateBall's layout, where y 0 is the top: flag 0 LeftTop, 1 RightTop, 2
        // RightBottom, 3 LeftBottom.
        resultMap.put("LeftTop", flagArray[0]);
        resultMap.put("LeftBottom", flagArray[3]);
        resultMap.put("RightTop", flagArray[1]);
        resultMap.put("RightBottom", flagArray[2]);
        ResultBuilder builder = new ResultBuilder();
        // Wraps the codes, the corner map and the test id into the Result handed to the host.
        Result mResult = builder.getResult(resultCode, resultsubCode, resultMap, null, mDataProvider.getTestID());
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "buildExecutionData", resultsubCode + "");
        if (mListener != null) {
            // After finishFragment clears mListener, a late result is dropped here.
            mListener.ExecutionDone(mResult);
        }
    }

    @Override
    public void finishFragment() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
        try {
            dismissTextToSpeech();
            // Unregisters the sensor before the listener is dropped. Exceptions are only printed,
            // so cleanup never throws to the caller.
            stopSimulation();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner class, so onDraw reads the outer fragment's position fields directly. The constructor
     * scales the ball drawable to a 30 dp square and stores it in the outer mBitmap.
     */
    public class CustomDrawableView extends View {
        public CustomDrawableView(Context context) {
            super(context);
            Bitmap bitmap = getBitmapFromVectorDrawable(getActivity(), R.drawable.sdk_drag_ball);
            mBitmap = Bitmap.createScaledBitmap(
                    bitmap, (int) (30 * dpiValue), (int) (30 * dpiValue), false);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Draws at the top-left position. invalidate() inside onDraw asks for another frame,
            // so the view keeps redrawing and picks up the positions updateBall writes.
            canvas.drawBitmap(mBitmap, xPosition, yPosition, null);
            invalidate();
        }
    }

}
