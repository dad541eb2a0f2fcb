/*
 * Shows the photo saved by ManualCameraTest and asks the user whether it came out right. The
 * KEY_CAMERA_TYPE argument sets cameraType, which picks back or front for the result type, title,
 * ran-flag and analytics events. Yes posts a PASSED result with vibration or a beep, and No posts
 * FAILED; both show the status panel and then call goNextWithDelay. The skip button opens a
 * dialog: its Yes fails the test, its No closes the dialog, and its neutral button records a skip
 * and moves to the next test.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.impl.utils.Exif;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.File;

import jaltaria.tracking.HealthEventSender;

public class CameraManualConfirm extends TestBaseFragment {

    /**
     * Bitmaps wider than this many pixels are shrunk before display. Only the width is checked, so
     * a tall, narrow image is shown at full size.
     */
    private static final int MAXIMUM_VIEW_SIZE = 2000;
    /**
     * Both sides are divided by this with integer division; for example, 4000x3000 becomes
     * 1000x750, which keeps the aspect ratio.
     */
    private static final int REDUCTION = 4;

    private Button skipButton;
    private ConstraintLayout statusLayout;
    private ImageView imageView;
    private LottieAnimationView statusImage;
    private TextView statusText;
    private View view;


    /**
     * A Camera.CameraInfo facing value. Bundle.getInt returns 0 for a missing key, and 0 is
     * CAMERA_FACING_BACK, so a missing argument selects the back-camera path; any value other than
     * back is treated as front.
     */
    private int cameraType;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be assigned before wireViews runs, because every lookup there goes through it.
        view = inflater.inflate(R.layout.fragment_manual_camera_test_confirm, container, false);
        wireViews();
        return view;
    }

    /**
     * The key listener and focus are reattached on each resume, since focus can be lost while the
     * fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
    }

    private TestResultType getTestResultType() {
        TestResultType type;
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            type = TestResultType.DEVICE_CAMERA_BACK_TEST;
        } else {
            type = TestResultType.DEVICE_CAMERA_FRONT_TEST;
        }
        return type;
    }

    private String getTestTitle() {
        String title;
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            title = getResources().getString( R.string.health_checker__back_camera_intro_title );
        } else {
            title = getResources().getString( R.string.health_checker__front_camera_intro_title );
        }
        return title;
    }

    /**
     * Writes at error level under the tag BBTI.
     */
    private void log(String msg){
        Log.e("BBTI", msg);
    }

    private void markTestAsRun(){
        TestStateStorage ts = new TestStateStorage( context );
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            ts.setCameraBackTestRan( true );
        } else {
            ts.setCameraFrontTestRan( true );
        }
    }


    /**
     * Reads cameraType again, calls onResume again to restore focus and key handling, and sets the
     * ran-flag as soon as the page is shown, before any answer. The preview is loaded last.
     */
    @Override
    public void selected() {
        super.selected();

        Bundle bundle = getArguments();
        cameraType = bundle.getInt("KEY_CAMERA_TYPE");

        this.onResume();
        this.markTestAsRun();
        this.showPreview();
    }

    /**
     * Shows the fail animation and text, then posts a FAILED result for the current cameraType,
     * sends the completion event and starts the delayed advance.
     */
    private void setTestResultFail() {
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
        statusText.setTextColor(context.getResources().getColor(com.fenvilix.R.color.fail_icon_color));
        statusText.setText( context.getString( R.string.health_checker__test_result_fail ) );

        // This undoes the GONE set by the No click handler, so the skip button comes back in the
        // selected style beside the result.
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setBackground( ContextCompat.getDrawable( context, R.drawable.selected_button ) );
        skipButton.setTextColor( ContextCompat.getColor( context, R.color.answer_selected_text_color ) );

        TestResult tr = new TestResult( this.getTestResultType() );
        tr.setState( "FAILED" );

        TestResultBus.onTestResult( tr );
        sendTestCompleteEvent();

        goNextWithDelay( skipButton, statusText );
    }

    /**
     * Decodes the file that ManualCameraTest names, shrinks wide images and rotates the ImageView
     * by the EXIF rotation. Any exception is only logged. If the exception comes after
     * setImageBitmap, the image stays visible but unrotated.
     */
    @SuppressLint("RestrictedApi")
    private void showPreview() {
        try{
            File file = ManualCameraTest.getOutputMediaFile(context, ManualCameraTest.getFilepath());

            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

            // decodeFile gives null for a missing or undecodable file; the image view then keeps
            // its layout state.
            if( bmp == null ) return;

            if(bmp.getWidth() > MAXIMUM_VIEW_SIZE){
                bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/REDUCTION,bmp.getHeight()/REDUCTION, false);
            }

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bmp);

            Exif.createFromFile(file);
            Exif exif = Exif.createFromFile(file);
            // The EXIF rotation in degrees is applied to the view, not to the bitmap pixels.
            float rotate = exif.getRotation();
            imageView.setRotation(rotate);


        } catch (Exception e){
            e.printStackTrace();
            Log.e("CameraMConfirm",e.toString());
        }

    }

    /**
     * Does nothing when the fragment has no activity, because the builder needs one.
     */
    private void showSkipDialog() {
        if( this.getActivity() == null ) return;

        String msg = context.getString( R.string.health_checker__did_you_hold_camera_fallback );

        AlertDialog dialog = new AlertDialog.Builder( this.getActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle( this.getTestTitle() )
            .setMessage( msg )
            .setPositiveButton( this.context.getString( R.string.common__yes ), ( dlg, v ) -> {

                setTestResultFail();
            } )
            .setNegativeButton( this.context.getString( R.string.common__no ), ( dlg, v ) -> {
                dlg.dismiss();
            } )
            .setNeutralButton( this.getString(R.string.health_checker__skip_test), ( dlg, v ) -> {
                TestBaseFragment.setResultStateOnSkip(context, getTestResultType() );
                this.markTestAsRun();
                this.sendTestSkipEvent();

                dlg.dismiss();
                this.getPlayer().nav().goNext();
            } )
            .create();

        // Only taps outside the dialog are blocked; the back key can still cancel it with no
        // result.
        dialog.setCanceledOnTouchOutside( false );
        dialog.show();
        // Runs after show(), because an AlertDialog creates its buttons only when it is shown.
        FirebaseColor.applyColorToAlertButtons( dialog );
    }

    public void sendTestCompleteEvent() {
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_BACK_TEST_COMPLETE );
        } else {
            HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_COMPLETE );
        }
    }

    public void sendTestSkipEvent() {
        if(cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
            HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_BACK_TEST_SKIP );
        } else {
            HealthEventSender.sendEvent( context, HealthAnalyticsEvent.CAMERA_FRONT_TEST_SKIP );
        }
    }

    /**
     * Makes the root view focusable and focused so hardware key events reach it. Each key is
     * passed to AccessibilityOverride, and its boolean return decides whether the key is consumed.
     */
    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    /**
     * Gives feedback and sends the completion event first, then updates the status UI. After that
     * it posts a PASSED result and starts the delayed advance. Unlike the fail path, it leaves the
     * status text color unchanged.
     */
    public void setResultOk() {

        statusLayout.setVisibility(View.VISIBLE);
        userFeedBack();
        sendTestCompleteEvent();
        statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
        statusText.setText( context.getString( R.string.health_checker__nice_work ) );

        skipButton.setVisibility(View.VISIBLE);
        skipButton.setBackground( ContextCompat.getDrawable( context, R.drawable.selected_button ) );
        skipButton.setTextColor( ContextCompat.getColor( context, R.color.answer_selected_text_color ) );

        TestResult tr = new TestResult( this.getTestResultType() );
        tr.setState( "PASSED" );

        TestResultBus.onTestResult( tr );
        goNextWithDelay( skipButton, statusText );
    }


    /**
     * In power-save mode it plays a 200 ms beep on the alarm stream. Otherwise it vibrates for
     * 1000 ms. If a needed system service is null, nothing happens.
     */
    private void userFeedBack() {

        PowerManager manager = (PowerManager)context.getSystemService( Context.POWER_SERVICE );
        if( manager!= null && manager.isPowerSaveMode() ) {
            AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
            if( audioManager!= null ) {
                // Holds the current alarm volume. The stream is raised to its maximum for the
                // tone, and this volume is set back right after startTone returns.
                int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

                // 100 is the top of ToneGenerator's 0 to 100 volume range.
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                // The generator is released on the main thread after 400 ms, twice the tone's
                // length, so the beep can finish first.
                new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 400);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
            }
        } else {

            Vibrator vibrator;
            // API 26 and later use VibrationEffect; older versions use the plain millisecond
            // overload. Both vibrate for 1000 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator!=null) {

                    vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator!=null) {
                    vibrator.vibrate(1000);
                }
            }
        }
    }

    /**
     * Reads cameraType here as well, because the title below depends on it and this runs before
     * selected(). The arguments bundle must be set, or getInt fails on null.
     */
    private void wireViews(){

        Bundle bundle = getArguments();
        cameraType = bundle.getInt("KEY_CAMERA_TYPE");

        imageView = view.findViewById(R.id.image_preview);
        skipButton = view.findViewById(R.id.button_skip_test);

        Button no = view.findViewById(R.id.button_no);
        Button yes = view.findViewById(R.id.button_yes);

        statusLayout = view.findViewById(R.id.test_status_layout);
        statusImage = view.findViewById(R.id.statusImage);
        statusText = view.findViewById(R.id.statusTextView);

        // Both answer buttons hide the skip button before the result method runs, and each result
        // method shows it again.
        no.setOnClickListener( v -> {

            this.skipButton.setVisibility( View.GONE );
            this.setTestResultFail();
        } );

        yes.setOnClickListener( v -> {

            this.skipButton.setVisibility( View.GONE );
            this.setResultOk();
        } );


        skipButton.setOnClickListener( v -> {
            this.showSkipDialog();
        } );

        TextView titleText = view.findViewById(R.id.title_text_view);
        titleText.setText(getTestTitle());
    }

}
