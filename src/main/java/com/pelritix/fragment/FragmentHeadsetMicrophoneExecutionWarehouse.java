/*
 * Runs one of two record-then-play-back checks. Test ID 5007 drives a MicrophoneRecording object
 * and test ID 5004 drives a HeadsetMicrophone object. The arguments supply the DataProvider, and a
 * permission request or showInstructionDialog leads to setupUI. setupUI starts recording, a
 * one-second timer that counts elapsed seconds, and a 20 ms timer that draws waveform bars from
 * the recorder's amplitude. Tapping the recording image stops recording, plays the audio back
 * under a countdown of the same length, and then reveals pass and fail buttons that report a
 * Result through mListener. The flags isMicRecording, isMicSoundVerifying and isPause tell onPause
 * what to stop and onResume what to restart.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.testlogic.HeadsetMicrophone;
import com.pelritix.testlogic.MicrophoneRecording;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.io.File;

public class FragmentHeadsetMicrophoneExecutionWarehouse extends ParentFragment implements View.OnClickListener {


    //Member variable region starts

    public static final String MIC_PREFIX = "mic_audio";
    /**
     * Each prefix is joined with EXTENSION to name the file that onPause deletes from the parent
     * of the app's external files directory when the screen is left during recording.
     */
    public static final String HEADSET_PREFIX = "head_mic_audio";
    public static final String EXTENSION = ".mp3";
    public static final String TAG = "FragHeadMicExcWh";

    /**
     * Set by onPause and cleared only by the skip path for test 5007; onResume restores recording
     * or playback only while this is true.
     */
    public boolean isPause = false;
    /**
     * True from the tap that starts playback until PlayCountDownTimer finishes; while true,
     * onPause stops playback instead of recording.
     */
    public boolean isMicSoundVerifying = false;
    /**
     * True from setupUI until the recording image is tapped; while true, onPause cancels the
     * timers, stops the recorder and deletes its file.
     */
    public boolean isMicRecording = false;

    /**
     * Each timer is created with Long.MAX_VALUE or with a length computed from the recorded
     * seconds, and each is cancelled through cancelTimer or directly on pause.
     */
    public MyCountDownTimer countDownTimer;
    public PlayCountDownTimer playCountDownTimer;
    public WaveformCountDownTimer waveformCountDownTimer;
    /**
     * Shared counter: MyCountDownTimer adds one per tick while recording, PlayCountDownTimer
     * subtracts one per tick during playback, and onPause resets it to zero when recording is
     * interrupted.
     */
    public int playTimerRemainingSecondsForMicroPhone = 0;
    /**
     * Holds the recorded length in seconds at the moment playback starts, so onResume can restart
     * the playback countdown from its full length.
     */
    public int micTotalPlayCount = 0;

    //Button region starts
    public Button button_warehouse_sdk_pass;
    public Button button_warehouse_sdk_fail;
    //Button region ends

    //ImageView region starts
    public ImageView imageView_sdk_first_set_middle_icon;
    public ImageView imageView_recording;
    //ImageView region ends

    //LinearLayout region starts
    public LinearLayout recording_layout;
    public LinearLayout waveformLayout;
    //LinearLayout region ends

    //TextView region starts
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public TextView textView_recording;
    //TextView region ends

    public File recordedFile;




    public LinearLayoutCompat execution_layout;


    public ConstraintLayout constraintLayout;


    public Animation blinkAnimation;
    public LottieAnimationView animationView;

    public AppUtils appUtils;

    public HeadsetMicrophone headsetMicrophone;
    public MicrophoneRecording microphoneRecording;

    /**
     * Copied from the host activity in setupUI, but only when that activity is an
     * SDKContainerActivity.
     */
    public boolean isNextEnabled = false;

    /**
     * Decides whether the skip link is visible and applies the button shapes to the pass and fail
     * buttons.
     */
    public JsonUtil jsonUtil = new JsonUtil();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, reads the DataProvider from the "extra_input_action" argument, binds
     * the views and routes their clicks to onClick. Any exception is passed to
     * mListener.fragmentError, and the view is returned either way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_headset_microphone_boh, container, false);

        try {

            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }


            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_sdk_fail);
            animationView = view.findViewById(R.id.animationView);

            recording_layout = view.findViewById(R.id.recordingLayout);
            textView_recording = view.findViewById(R.id.textView_recording);
            execution_layout = view.findViewById(R.id.sdk_execution_warehouse_bottom);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);
            imageView_recording = view.findViewById(R.id.imageView_recording);

            textView_sdk_skip = view.findViewById(R.id.textView_sdk_skip);

            constraintLayout = view.findViewById(R.id.parent_layout);

            waveformLayout = view.findViewById(R.id.ll_waveform);

            button_warehouse_sdk_fail.setOnClickListener(this);

            textView_sdk_skip.setOnClickListener(this);


            button_warehouse_sdk_pass.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);

            imageView_recording.setOnClickListener(this);
            // appUtils is created here; the log appends in onActivityCreated and onResume depend
            // on it being set.
            appUtils = new AppUtils(getActivity());

        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    /**
     * Needs mDataProvider from the arguments. If it is null, the dereference throws, and the catch
     * records the message in the saved log and reports the error to the listener.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            initListner();

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated", "");
            // With no listener, nothing starts. Otherwise the listener is asked for permissions
            // when the provider needs them, and in every other case the instruction flow and
            // recording begin immediately.
            if (mListener != null) {
                // For Permission
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String permission[] = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            // Appends to the "SavedLogs" preference string, which starts from "NA" when nothing
            // has been saved yet.
            appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic onActivityCreated Exception " + e.getMessage());

            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    /**
     * Prepares the recording screen and starts recording for test ID 5004 or 5007. Any other ID
     * gets the title, buttons and blinking label but starts no timers or logic object.
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The skip link is kept INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        } else {
            textView_sdk_skip.setVisibility(View.VISIBLE);
        }
        button_warehouse_sdk_fail.setEnabled(false);

        // The instruction text and middle icon are chosen by test ID; any other ID keeps the
        // layout's defaults.
        if (mDataProvider.getTestID() == 5007) {

            textView_sdk_test_instruction.setText(getString(R.string.sdk__microphone_recording_test_executionscreen_primaryinfo_warehouse));
            imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk_mic_recording_middle);

        } else if (mDataProvider.getTestID() == 5004) {
            textView_sdk_test_instruction.setText(getString(R.string.sdk__headset_microphone_test_executionscreen_primaryinfo_warehouse));
            imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk_headset_mic_recording_middle);
        }
        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }


        button_warehouse_sdk_fail.setEnabled(true);


        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);


        // The recording panel is shown and the pass/fail panel hidden until playback starts from
        // the recording-image tap.
        recording_layout.setVisibility(View.VISIBLE);
        execution_layout.setVisibility(View.INVISIBLE);

        // The label fades from alpha 0 to 1 over 500 ms and reverses without end; the first
        // PlayCountDownTimer tick clears it.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500); // manage the time of the blink with this parameter
        blinkAnimation.setStartOffset(0);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        textView_recording.startAnimation(blinkAnimation);


        // Both branches differ only in the logic class. The Long.MAX_VALUE durations make the
        // timers run until something cancels them: the one-second timer counts seconds, and the 20
        // ms timer adds about fifty waveform bars per second.
        if (mDataProvider.getTestID() == 5004) {
            imageView_recording.setImageResource(R.drawable.sdk_pause_icon);

            isMicRecording = true;
            countDownTimer = new MyCountDownTimer(Long.MAX_VALUE, 1000);
            waveformCountDownTimer = new WaveformCountDownTimer(Long.MAX_VALUE, 20);
            countDownTimer.start();

            waveformCountDownTimer.start();

            // The logic object is created after the timers start. Their ticks read it (the
            // waveform tick calls getMaxAmplitude on it), so it must be set before those ticks
            // run.
            headsetMicrophone = new HeadsetMicrophone(getContext());
            headsetMicrophone.executeBehaviour();
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
        } else if (mDataProvider.getTestID() == 5007) {


            imageView_recording.setImageResource(R.drawable.sdk_pause_icon);

            isMicRecording = true;
            countDownTimer = new MyCountDownTimer(Long.MAX_VALUE, 1000);
            waveformCountDownTimer = new WaveformCountDownTimer(Long.MAX_VALUE, 20);
            countDownTimer.start();

            waveformCountDownTimer.start();

            microphoneRecording = new MicrophoneRecording(getContext());

            microphoneRecording.executeBehaviour();
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
        }
    }

    /**
     * No dialog is shown here: TTS speaks the first instruction message when the provider enables
     * it, and setupUI then runs regardless.
     */
    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        setupUI();
    }

    /**
     * Keeps the File carried by the result so that failResultBuild and passResultBuild can attach
     * it. It is ignored when there is no listener or no data, and non-File data would fail the
     * cast with ClassCastException.
     */
    @Override
    public void onComplete(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "");

        if (mListener != null && result.getData() != null) {

            recordedFile = (File) result.getData();

        }
    }


    /**
     * Stops whichever phase is active. When neither flag is set, for example after playback has
     * finished, only isPause changes.
     */
    @Override
    public void onPause() {
        super.onPause();

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause ", "isMicRecording, isMicSoundVerifying " + isMicRecording + " " + isMicSoundVerifying);
        isPause = true;

        if (isMicRecording) {
            if (countDownTimer != null)
                countDownTimer.cancel();

            if (waveformCountDownTimer != null)
                waveformCountDownTimer.cancel();
            // The counter returns to zero because onResume restarts recording from scratch and the
            // partial file is deleted below.
            playTimerRemainingSecondsForMicroPhone = 0;

            if (mDataProvider.getTestID() == 5007) {

                if (microphoneRecording != null)
                    microphoneRecording.stopRecording();
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached to a context.
                File file = new File(requireContext().getExternalFilesDir(null).getParent(), MIC_PREFIX + EXTENSION);
                if (file.exists()) file.delete();
            } else if (mDataProvider.getTestID() == 5004) {
                if (headsetMicrophone != null)
                    headsetMicrophone.stopRecording();
                File file = new File(requireContext().getExternalFilesDir(null).getParent(), HEADSET_PREFIX + EXTENSION);
                if (file.exists()) file.delete();
                // For the headset test, the logic object's receiver is unregistered in both
                // phases, after recording or playback is stopped.
                if (headsetMicrophone != null)
                    headsetMicrophone.unregisterReceiver();
            }
        } else if (isMicSoundVerifying) {
            if (playCountDownTimer != null)
                playCountDownTimer.cancel();
            if (mDataProvider.getTestID() == 5007) {
                if (microphoneRecording != null)
                    microphoneRecording.stopPlaying();

            } else if (mDataProvider.getTestID() == 5004) {
                if (headsetMicrophone != null) {
                    headsetMicrophone.stopPlaying();
                    headsetMicrophone.unregisterReceiver();
                }

            }
        }
    }

    /**
     * Acts only after a pause. Recording restarts with fresh logic objects and a cleared waveform.
     * Playback restarts from its full recorded length on the existing objects.
     */
    @Override
    public void onResume() {
        super.onResume();


        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause ", "isPause ,isMicRecording, isMicSoundVerifying " + isPause + " " + isMicRecording + " " + isMicSoundVerifying);

        // Every resume appends the three flags to the "SavedLogs" preference, whether or not a
        // pause occurred.
        appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic onPause Exception isPause ,isMicRecording, isMicSoundVerifying " + isPause + " " + isMicRecording + " " + isMicSoundVerifying);


        if (isPause) {
            if (isMicRecording) {
                imageView_recording.setImageResource(R.drawable.sdk_pause_icon);
                countDownTimer = new MyCountDownTimer(Long.MAX_VALUE, 1000);
                countDownTimer.start();
                // Old bars are removed because the new recording starts again from zero seconds.
                waveformLayout.removeAllViews();
                waveformCountDownTimer = new WaveformCountDownTimer(Long.MAX_VALUE, 20);
                waveformCountDownTimer.start();
                imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.GONE);

                if (mDataProvider.getTestID() == 5007) {
                    microphoneRecording = new MicrophoneRecording(getContext());
                    microphoneRecording.executeBehaviour();
                } else if (mDataProvider.getTestID() == 5004) {


                    headsetMicrophone = new HeadsetMicrophone(getContext());
                    headsetMicrophone.executeBehaviour();

                }

            }
            if (isMicSoundVerifying) {
                // Example: after a 7-second recording, micTotalPlayCount is 7; pausing with 3
                // seconds left and resuming starts a 7000 ms countdown and plays again from the
                // beginning.
                playTimerRemainingSecondsForMicroPhone = micTotalPlayCount;
                if (mDataProvider.getTestID() == 5007) {
                    playCountDownTimer = new PlayCountDownTimer(playTimerRemainingSecondsForMicroPhone * 1000, 1000);
                    playCountDownTimer.start();
                    // initialise is called before startPlaying to prepare the existing object for
                    // another playback; the first playback of test 5004 calls startPlaying alone.
                    microphoneRecording.initialise();
                    microphoneRecording.startPlaying();
                } else if (mDataProvider.getTestID() == 5004) {
                    playCountDownTimer = new PlayCountDownTimer(playTimerRemainingSecondsForMicroPhone * 1000, 1000);
                    playCountDownTimer.start();
                    headsetMicrophone.initialise();
                    headsetMicrophone.startPlaying();
                }
            }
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


    /**
     * Dispatches on the clicked view's id: skip, either fail button, pass, or the recording image
     * that switches from recording to playback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textView_sdk_skip) {
            // Timers are cancelled for both tests, but only test 5007 also stops its logic object
            // and clears the flags before reporting actionSkip(117).
            cancelTimer();
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " textView_sdk_skip");
            if (mDataProvider.getTestID() == 5007) {
                isMicRecording = false;
                isMicSoundVerifying = false;
                isPause = false;
                micTotalPlayCount = 0;
                microphoneRecording.stopPlaying();
                microphoneRecording.stopRecording();
            }
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        } else if (id == R.id.button_warehouse_sdk_fail) {

            if (mListener != null) {
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic onClick button_warehouse_sdk_fail");
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " button_warehouse_sdk_fail");
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));

                // Reports actionEFail(106) directly instead of building a Result with
                // ResultBuilder.
                mListener.actionEFail(106);
            }
        } else if (id == R.id.button_warehouse_result_sdk_fail) {

            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " button_warehouse_result_sdk_fail");
                appUtils.savePrefString("SavedLogs", appUtils.getPrefString("SavedLogs", "NA") + "\n HeadsetMic onClick button_warehouse_result_sdk_fail");
                // The active logic object receives result 10001 before the Result with status 0
                // and code 106 is sent. This uses the same value as the pass branch, so the two
                // outcomes differ only in the Result built.
                if (mDataProvider.getTestID() == 5007) {
                    microphoneRecording.setResult(10001);
                } else if (mDataProvider.getTestID() == 5004)
                    headsetMicrophone.setResult(10001);
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                failResultBuild();
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {

            // After styling the pass button, passResultBuild sends status 1 and code 201 with the
            // recorded file. Nothing happens without a listener.
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " button_warehouse_result_sdk_pass");
                if (mDataProvider.getTestID() == 5007) {
                    microphoneRecording.setResult(10001);
                } else if (mDataProvider.getTestID() == 5004)
                    headsetMicrophone.setResult(10001);
                button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));


                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);
                passResultBuild();
            }
        } else if (id == R.id.imageView_recording) {
            // Switches to playback. The recording timers are cancelled, the Lottie animation
            // replaces the middle icon, and the waveform is hidden.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", " imageView_recording");
            // countDownTimer is not null-checked here, which relies on setupUI having run for test
            // 5004 or 5007 before the image can be tapped.
            countDownTimer.cancel();
            if (waveformCountDownTimer != null)
                waveformCountDownTimer.cancel();
            animationView.setVisibility(View.VISIBLE);
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            waveformLayout.setVisibility(View.GONE);

            if (mDataProvider.getTestID() == 5007) {
                // A RuntimeException from stopping the 5007 recorder is swallowed so that
                // initialise and playback still run.
                try {
                    microphoneRecording.stopRecording();
                } catch (RuntimeException e) {

                }
                microphoneRecording.initialise();
                microphoneRecording.startPlaying();
            } else if (mDataProvider.getTestID() == 5004) {
                headsetMicrophone.stopRecording();
                headsetMicrophone.startPlaying();
            }
            // The seconds counted while recording become both the saved total and the countdown.
            // For example, a 12-second recording gives micTotalPlayCount 12 and
            // PlayCountDownTimer(12000, 1000).
            micTotalPlayCount = playTimerRemainingSecondsForMicroPhone;
            playCountDownTimer = new PlayCountDownTimer(playTimerRemainingSecondsForMicroPhone * 1000, 1000);
            playCountDownTimer.start();

            imageView_recording.setVisibility(View.INVISIBLE);
            recording_layout.setVisibility(View.GONE);
            execution_layout.setVisibility(View.VISIBLE);
            // Rebuilds the constraints so that the top of the pass/fail panel becomes the bottom
            // edge of the recording layout.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.recordingLayout, ConstraintSet.BOTTOM, R.id.sdk_execution_warehouse_bottom, ConstraintSet.TOP, 0);
            set.applyTo(constraintLayout);
            // The flags change only after playback has started, which makes a later onPause stop
            // playback instead of recording.
            isMicSoundVerifying = true;
            isMicRecording = false;
        }
    }

    /**
     * Sends ResultBuilder's Result for status 0 and code 106, with the recorded file, which stays
     * null if onComplete never supplied one. Nothing is sent once finishFragment has cleared the
     * listener.
     */
    public final void failResultBuild() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "failResultBuild ", " ");
        Result result;
        ResultBuilder resultBuilder = new ResultBuilder();
        result = resultBuilder.getResult(0, 106, recordedFile, null, mDataProvider.getTestID());
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    /**
     * Same as failResultBuild, but with status 1 and code 201.
     */
    public final void passResultBuild() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "passResultBuild ", " ");
        Result result;
        ResultBuilder resultBuilder = new ResultBuilder();
        result = resultBuilder.getResult(1, 201, recordedFile, null, mDataProvider.getTestID());
        if (mListener != null) {
            mListener.StatusDone(result);
        }
    }

    /**
     * Each timer is null-checked because playback, or both timers, may never have been created;
     * this is called on skip, on headset disconnect and in finishFragment.
     */
    private void cancelTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (playCountDownTimer != null)
            playCountDownTimer.cancel();

        if (waveformCountDownTimer != null)
            waveformCountDownTimer.cancel();
    }

    /**
     * Scales by the physical horizontal density xdpi rather than by the display's density scale.
     * With xdpi 320 and DENSITY_DEFAULT 160, dpToPx(2) gives round(2 × 2.0) = 4 pixels.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Counts recording seconds once per second and refreshes the elapsed-time label; for test 5004
     * it also watches for headphone removal.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The first tick that finds no headphone records result 10004 with 111 on the logic
            // object. disconnectFlag stops this from happening twice, and cancelTimer stops every
            // timer.
            if (mDataProvider.getTestID() == 5004) {

                AppUtils appUtils = new AppUtils(getContext());

                if (!appUtils.isHeadphoneConnected()) {
                    if (!headsetMicrophone.disconnectFlag) {
                        headsetMicrophone.setResult(10004, 111);
                        headsetMicrophone.disconnectFlag = true;
                        cancelTimer();
                    }
                }
            }

            // A null activity means the fragment has been detached, so the timer cancels itself
            // instead of touching views.
            if (getActivity() != null) {
                playTimerRemainingSecondsForMicroPhone += 1;
                imageView_recording.setImageResource(R.drawable.sdk_pause_icon);
                // Minutes wrap at 60. For example, 75 seconds shows "01:15", while 3725 seconds
                // gives one hour and switches to "01:02:05".
                String finalString = String.format("%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);

                long hours = (playTimerRemainingSecondsForMicroPhone / 60) / 60;

                if (hours % 60 > 0) {
                    finalString = String.format("%02d:%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) / 60) % 60, ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                }

                if (mDataProvider.getTestID() == 5007) {
                    textView_recording.setText(getString(R.string.sdk__microphone_recording_test_recording_warehouse) + "(" + finalString + ")");
                } else if (mDataProvider.getTestID() == 5004)
                    textView_recording.setText(getString(R.string.sdk__headset_microphone_test_recording_warehouse) + "(" + finalString + ")");
            } else {
                countDownTimer.cancel();
            }
        }

        /**
         * Only logs; the Long.MAX_VALUE duration leaves cancellation as the normal way this timer
         * ends.
         */
        @Override
        public void onFinish() {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "MyCountDownTimer onFinish ", "");

        }
    }

    /**
     * Counts playback down once per second from the recorded length and shows the remaining time;
     * for test 5004 it keeps checking for headphone removal.
     */
    public class PlayCountDownTimer extends CountDownTimer {

        public PlayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {


            if (getActivity() != null) {

                if (mDataProvider.getTestID() == 5004) {

                    AppUtils appUtils = new AppUtils(getContext());

                    if (!appUtils.isHeadphoneConnected()) {
                        if (!headsetMicrophone.disconnectFlag) {
                            headsetMicrophone.setResult(10004, 111);
                            headsetMicrophone.disconnectFlag = true;
                            cancelTimer();
                        }
                    }
                }


                // Stops the label's blinking from setupUI once playback is under way.
                textView_recording.clearAnimation();

                // The guard keeps the counter at zero or above. The label shows the value before
                // it is decremented, so 3 remaining shows 00:03, then 00:02, then 00:01.
                if (playTimerRemainingSecondsForMicroPhone > 0) {

                    // The same headset playing instruction is set for both test IDs.
                    textView_sdk_test_instruction.setText(R.string.sdk__headset_microphone_test_playing_instruction);
                    imageView_recording.setImageResource(R.drawable.sdk_pause_icon);
                    String finalString = String.format("%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                    long hours = (playTimerRemainingSecondsForMicroPhone / 60) / 60;

                    if (hours % 60 > 0) {
                        finalString = String.format("%02d:%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) / 60) % 60, ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                    }
                    if (mDataProvider.getTestID() == 5007) {
                        textView_recording.setText(getString(R.string.sdk__microphone_recording_test_playing_warehouse) + "(" + finalString + ")");
                    } else if (mDataProvider.getTestID() == 5004)
                        textView_recording.setText(getString(R.string.sdk__headset_microphone_test_playing_warehouse) + "(" + finalString + ")");
                    playTimerRemainingSecondsForMicroPhone--;
                }
            } else {
                playCountDownTimer.cancel();
            }
        }

        /**
         * Ends verification, shows the pass/fail panel and marks the recording label as stopped.
         * After that, onPause and onResume skip playback.
         */
        @Override
        public void onFinish() {

            isMicSoundVerifying = false;
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "PlayCountDownTimer onFinish ", "");
            recording_layout.setVisibility(View.GONE);
            execution_layout.setVisibility(View.VISIBLE);
            // On API 23 (Build.VERSION_CODES.M), the label is updated only when the counter still
            // reads 1; any other value leaves the last tick's text in place.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                String finalString = String.format("%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                long hours = (playTimerRemainingSecondsForMicroPhone / 60) / 60;

                if (hours % 60 > 0) {
                    finalString = String.format("%02d:%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) / 60) % 60, ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                }

                if (mDataProvider.getTestID() == 5007) {
                    textView_recording.setText(getString(R.string.sdk__microphone_recording_test_stopped_warehouse) + " (" + finalString + ")");
                } else if (mDataProvider.getTestID() == 5004)
                    textView_recording.setText(getString(R.string.sdk__headset_microphone_test_stopped_warehouse) + " (" + finalString + ")");
            } else {
                if (playTimerRemainingSecondsForMicroPhone == 1) {
                    String finalString = String.format("%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                    long hours = (playTimerRemainingSecondsForMicroPhone / 60) / 60;


                    if (hours % 60 > 0) {
                        finalString = String.format("%02d:%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) / 60) % 60, ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                    }
                    if (mDataProvider.getTestID() == 5007) {
                        textView_recording.setText(getString(R.string.sdk__microphone_recording_test_playing_warehouse) + "(" + finalString + ")");
                    } else if (mDataProvider.getTestID() == 5004)
                        textView_recording.setText(getString(R.string.sdk__headset_microphone_test_playing_warehouse) + "(" + finalString + ")");
                    // The Handler binds to the current thread's looper. After 900 ms it drops the
                    // counter from 1 to 0 and shows the stopped label with "00:00".
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            playTimerRemainingSecondsForMicroPhone--;
                            String finalString = String.format("%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                            long hours = (playTimerRemainingSecondsForMicroPhone / 60) / 60;


                            if (hours % 60 > 0) {
                                finalString = String.format("%02d:%02d:%02d", ((playTimerRemainingSecondsForMicroPhone / 60) / 60) % 60, ((playTimerRemainingSecondsForMicroPhone / 60) % 60), playTimerRemainingSecondsForMicroPhone % 60);
                            }
                            if (mDataProvider.getTestID() == 5007) {
                                textView_recording.setText(getString(R.string.sdk__microphone_recording_test_stopped_warehouse) + " (" + finalString + ")");
                            } else if (mDataProvider.getTestID() == 5004)
                                textView_recording.setText(getString(R.string.sdk__headset_microphone_test_stopped_warehouse) + " (" + finalString + ")");

                        }
                    }, 900);
                }
            }
        }
    }

    /**
     * Every 20 ms, appends one bar to the waveform layout from the logic object's current maximum
     * amplitude. Bars keep accumulating until onResume clears them.
     */
    public class WaveformCountDownTimer extends CountDownTimer {
        public WaveformCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (getActivity() != null) {
                int amplitude = 0;
                if (mDataProvider.getTestID() == 5007) {
                    amplitude = microphoneRecording.getMaxAmplitude();
                } else if (mDataProvider.getTestID() == 5004) {
                    amplitude = headsetMicrophone.getMaxAmplitude();
                }
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(8);
                if (mDataProvider.getTestID() == 5007) {
                    shape.setColor(getResources().getColor(R.color.sdk__recording_waveform_color));
                } else if (mDataProvider.getTestID() == 5004) {

                    shape.setColor(getResources().getColor(R.color.sdk__headset_mic_recording_waveform_color));
                }
                View view = new View(getActivity());
                // Each bar is 2 dp wide with a 2 dp right margin, and its height is amplitude /
                // 200 dp in integer division. Amplitude 8000 gives 40 dp, which is 80 px at xdpi
                // 320, and any amplitude below 200 gives a zero-height bar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(2), dpToPx(amplitude / 200));
                params.setMargins(0, 0, dpToPx(2), 0);
                view.setLayoutParams(params);
                view.setBackground(shape);
                waveformLayout.addView(view);
            } else {
                waveformCountDownTimer.cancel();
            }
        }

        @Override
        public void onFinish() {

        }
    }


    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    /**
     * Calls terminateExecution on the logic object for the current test ID and then drops the
     * reference. An exception is logged and printed instead of propagating.
     */
    private void terminateLogicClassExecution() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution ", "");
            if (mDataProvider.getTestID() == 5007) {
                if (microphoneRecording != null)
                    microphoneRecording.terminateExecution();
                microphoneRecording = null;

            } else if (mDataProvider.getTestID() == 5004) {

                if (headsetMicrophone != null)
                    headsetMicrophone.terminateExecution();

                headsetMicrophone = null;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timers, disposes the listener and dismisses TTS. Clearing mListener afterwards
     * makes later onComplete, result-build and error paths do nothing.
     */
    @Override
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", " ");

            cancelTimer();
            disposeListner();
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }
}
