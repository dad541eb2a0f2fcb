/*
 * Runs a record-then-replay microphone test screen: it records for about five seconds while
 * drawing a live amplitude waveform, then plays the recording back for about five seconds and
 * reports a result. onActivityCreated either asks the listener for permissions or calls setupUI
 * directly, and setupUI ends by calling startTimer, which starts the recorder and waveform
 * CountDownTimers and a logic object chosen by test ID (5007 uses MicrophoneRecording, 5004 uses
 * HeadsetMicrophone). When the recorder timer finishes it flips isMicRecording to
 * isMicSoundVerifying and starts the player timer, whose finish sets the result on the logic
 * object. onPause and onResume read those two flags to stop and restart whichever phase was
 * running, and finishFragment cancels every timer.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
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

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.HeadsetMicrophone;
import com.pelritix.testlogic.MicrophoneRecording;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.io.File;
import java.util.Objects;

/**
 * Phase state lives in isMicRecording and isMicSoundVerifying; in the shown code at most one is
 * true at a time, since startTimer sets only the first and MicRecorderCountDownTimer.onFinish
 * clears it while setting the second.
 */
public class FragmentHeadsetMicrophoneExecution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragHeadsetMicExce";
    /**
     * The recording file name is prefix plus this extension, resolved in the parent of the app's
     * external files directory; onPause deletes it when recording is interrupted.
     */
    public static final String EXTENSION = ".mp3";
    public static final String HEADSET_PREFIX = "head_mic_audio";
    public static final String MIC_PREFIX = "mic_audio";
    public Context mContext;
    public Animation blinkAnimation;
    public TextView textView_recording, textView_sdk_test_title;
    public ImageView imageView, imageView_recording;
    public TextView textView_sdk_test_instruction;
    public Button button_sdk_next;
    public LottieAnimationView animationView;
    public LinearLayout waveformLayout;
    public boolean isNextEnabled = false;
    /**
     * Read only by MyCountDownTimer, which decrements it once per tick and derives both the
     * recording and playing labels from it.
     */
    public int playTimerRemainingSeconds = 10;
    public MyCountDownTimer countDownTimer;
    public MicRecorderCountDownTimer micRecorderCountDownTimer;
    public MicPlayerCountDownTimer micPlayerCountDownTimer;
    public WaveformCountDownTimer waveformCountDownTimer;
    /**
     * Set by onPause and read by onResume, so the first onResume after creation restarts nothing
     * and only a return from a pause rebuilds timers.
     */
    public boolean isPause = false;
    public boolean isMicSoundVerifying = false;
    public boolean isMicRecording = false;
    public int micTotalPlayCount = 0;
    public MicrophoneRecording microphoneRecording;
    public HeadsetMicrophone headsetMicrophone;
    /**
     * Seconds shown in the recording and playing labels; each tick decrements them and onResume
     * resets both to 5 before restarting a phase.
     */
    public int micRecordingTime = 5;
    public int micPlyingTime = 5;
    /**
     * Resolved once in the WaveformCountDownTimer constructor and applied to every bar that timer
     * draws.
     */
    public int waveformColor = 0;

    public FragmentHeadsetMicrophoneExecution() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_headset_microphone, container, false);
        try {
            if (getArguments() != null) {
                // Every later step dereferences mDataProvider, so if the arguments are missing the
                // failure surfaces in onActivityCreated and is passed to the listener there.
                mDataProvider = getArguments().getParcelable("extra_input_action");
            }

            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            imageView_recording = (ImageView) view.findViewById(R.id.imageView_recording);
            textView_recording = (TextView) view.findViewById(R.id.textView_replay_sound);
            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            waveformLayout = (LinearLayout) view.findViewById(R.id.ll_waveform);
        } catch (Exception e) {

            // Any failure while binding views is handed to the listener instead of crashing, but
            // the view is still returned.
            if(null !=mListener)
            mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "");
            initListner();
            if (null != mListener) {
                // In the permission branch setupUI is not called here, so the test only starts
                // once setupUI is reached by another route such as showInstructionDialog.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionArry = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionArry);
                } else {
                    setupUI();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onActivityCreated ", "excp " + e.getMessage());
            if(null !=mListener)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "setupUI ", "");
        JsonUtil jsonUtil = new JsonUtil();
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        animationView.setAnimation(mDataProvider.getDrawableID());
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        // The flags overload of Html.fromHtml exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }

        // Next starts disabled with a gray background and a null tag; nothing in this class
        // enables it again.
        button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
        jsonUtil.setButtonShape(getContext(), button_sdk_next);
        button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
        button_sdk_next.setEnabled(false);
        button_sdk_next.setTag(null);

        blinkAnimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from fully invisible to fully visible

        blinkAnimation.setDuration(500); // duration - half a second
        blinkAnimation.setStartOffset(0); // start with no delay
        blinkAnimation.setRepeatMode(Animation.REVERSE); // after finished blink back to off
        // With REVERSE mode and ten repeats the animation runs eleven half-second passes,
        // alternating fade-in and fade-out, about 5.5 seconds in total.
        blinkAnimation.setRepeatCount(10); // blink ten more times

        textView_recording.startAnimation(blinkAnimation);

        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
        // Starts recording immediately after the UI is configured; the activity's Next flag is
        // read afterwards and does not affect the timers.
        startTimer();
        try {
            if (getActivity() instanceof SDKContainerActivity)
                isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "setupUI ", "excp " + e.getMessage());
            if(null !=mListener)
                mListener.fragmentError(e);
        }
    }

    private void startTimer() {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "startTimer ", " ");
        // The null check makes startTimer start recording only once; cancelTimer nulls the field,
        // so a call after cancelTimer would start a new recording.
        if (null == micRecorderCountDownTimer) {
            // Ticks arrive every second, so the recording label counts micRecordingTime down from
            // 5, as 5, 4, 3, 2, 1, before onFinish switches to playback.
            micRecorderCountDownTimer = new MicRecorderCountDownTimer(5010, 1000);
            // A 20 ms interval over roughly five seconds adds about 250 waveform bars, one per
            // tick.
            waveformCountDownTimer = new WaveformCountDownTimer(5010, 20);
            micRecorderCountDownTimer.start();
            waveformCountDownTimer.start();
            animationView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            isMicRecording = true;
            if (mDataProvider.getTestID() == 5007) {
                imageView.setImageResource(R.drawable.sdk_mic_recording_middle);
                microphoneRecording = new MicrophoneRecording(getContext());
                microphoneRecording.executeBehaviour();
            } else if (mDataProvider.getTestID() == 5004) {
                imageView.setImageResource(R.drawable.sdk_headset_mic_recording_middle);
                headsetMicrophone = new HeadsetMicrophone(getContext());
                headsetMicrophone.executeBehaviour();
            }
        }
    }

    /**
     * Each timer is cancelled and its field set to null, which lets the null guards in startTimer
     * and MicRecorderCountDownTimer.onFinish create fresh timers later.
     */
    private void cancelTimer() {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "cancelTimer ", " ");
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (null != micRecorderCountDownTimer) {
            micRecorderCountDownTimer.cancel();
            micRecorderCountDownTimer = null;
        }

        if (null != micPlayerCountDownTimer) {
            micPlayerCountDownTimer.cancel();
            micPlayerCountDownTimer = null;
        }

        if (null != waveformCountDownTimer) {
            waveformCountDownTimer.cancel();
            waveformCountDownTimer = null;
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speech is started only when a data provider exists and TTS is enabled; setupUI runs in
        // either case.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        setupUI();
    }

    @Override
    public void onComplete(Result executionResult) {
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onComplete ", " ");
        // The null check matters because finishFragment clears mListener, so a result arriving
        // after that is dropped.
        if(null !=mListener)
            mListener.ExecutionDone(executionResult);
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onPause ", "isMicRecording, isMicSoundVerifying " + isMicRecording + " " + isMicSoundVerifying);
        isPause = true;
        // An interrupted recording is discarded: timers are cancelled, the recorder is stopped and
        // the partial file deleted, since onResume records again from the start.
        if (isMicRecording) {
            if (null != micRecorderCountDownTimer) {
                micRecorderCountDownTimer.cancel();
            }
            if (null != waveformCountDownTimer) {
                waveformCountDownTimer.cancel();
            }
            if (mDataProvider.getTestID() == 5007) {
                if (microphoneRecording != null) {
                    microphoneRecording.stopRecording();
                }
                // Objects.requireNonNull throws if the fragment has no context at this point,
                // rather than failing later on the file path.
                String filepath = Objects.requireNonNull(getContext()).getExternalFilesDir(null).getParent();
                File file = new File(filepath,MIC_PREFIX+EXTENSION);
                if(file.exists())
                    file.delete();
            } else if (mDataProvider.getTestID() == 5004) {
                if (headsetMicrophone != null) {
                    headsetMicrophone.stopRecording();
                }
                String filepath = Objects.requireNonNull(getContext()).getExternalFilesDir(null).getParent();
                File file = new File(filepath, HEADSET_PREFIX + EXTENSION);
                if (file.exists())
                    file.delete();
                // Only the headset path has a receiver to unregister, and it is released in both
                // the recording and playback branches.
                if (null != headsetMicrophone)
                    headsetMicrophone.unregisterReceiver();
            }


        } else if (isMicSoundVerifying) {
            if (null != micPlayerCountDownTimer) {
                micPlayerCountDownTimer.cancel();
            }
            if (mDataProvider.getTestID() == 5007) {
                if (microphoneRecording != null) {
                    microphoneRecording.stopPlaying();
                }
            } else if (mDataProvider.getTestID() == 5004) {
                if (headsetMicrophone != null) {
                    headsetMicrophone.stopPlaying();
                    headsetMicrophone.unregisterReceiver();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onResume ", "isPause,isMicRecording, isMicSoundVerifying " + isPause + " " + isMicRecording + " " + isMicSoundVerifying);
        if (isPause) {
            // Recording restarts from scratch with 5000 ms timers and a cleared waveform, and a
            // new logic object replaces the stopped one.
            if (isMicRecording) {
                imageView_recording.setVisibility(View.INVISIBLE);
                micRecordingTime = 5;
                micRecorderCountDownTimer = new MicRecorderCountDownTimer(5000, 1000);
                micRecorderCountDownTimer.start();
                waveformLayout.removeAllViews();
                waveformCountDownTimer = new WaveformCountDownTimer(5000, 20);
                waveformCountDownTimer.start();
                animationView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                if (mDataProvider.getTestID() == 5007) {
                    microphoneRecording = new MicrophoneRecording(getContext());
                    microphoneRecording.executeBehaviour();
                } else if (mDataProvider.getTestID() == 5004) {
                    headsetMicrophone = new HeadsetMicrophone(getContext());
                    headsetMicrophone.executeBehaviour();
                }
            }

            // Replay reuses the existing logic object, so it must still be non-null from the
            // recording phase; the MicrophoneRecording and HeadsetMicrophone paths both call
            // initialise before startPlaying here.
            if (isMicSoundVerifying) {
                micPlyingTime = 5;
                micPlayerCountDownTimer = new MicPlayerCountDownTimer(5000, 1000);
                if (mDataProvider.getTestID() == 5007) {
                    micPlayerCountDownTimer.start();
                    microphoneRecording.initialise();
                    microphoneRecording.startPlaying();
                } else if (mDataProvider.getTestID() == 5004) {
                    micPlayerCountDownTimer.start();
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Toggles textView_recording between visible and invisible every 500 ms: a background thread
     * sleeps, then posts to a Handler bound to the calling thread's Looper, and the posted code
     * calls blink again, so each call keeps repeating with no stop condition.
     */
    public final void blink() {
        // new Handler() binds to the current thread's Looper, so blink must be called from a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(mContext, Log.ERROR, "error", "setError  ", "error message " + e.getMessage());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textView_recording.getVisibility() == View.VISIBLE) {
                            textView_recording.setVisibility(View.INVISIBLE);
                        } else {
                            textView_recording.setVisibility(View.VISIBLE);
                        }
                        blink();
                    }
                });
            }
        }).start();
    }

    /**
     * Converts using the screen's physical horizontal dpi over 160 rather than the logical
     * density; for example with xdpi 320, 2 dp becomes Math.round(2 * 2.0) = 4 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    /**
     * Terminates only the logic object matching the current test ID and drops the reference; any
     * exception is logged and printed, not rethrown.
     */
    private void terminateLogicClassExecution() {
        try {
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution ", "excep " + e.getMessage());
            e.printStackTrace();
        }
    }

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

    /**
     * For test 5004 the label is derived from one counter: values 5 and above read as recording
     * seconds (value minus 4), lower values as playing seconds (value plus 1). Starting at 10, the
     * first tick yields 9 and shows recording 5; the counter 5 shows recording 1, 4 shows playing
     * 5, and 0 shows playing 1.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            playTimerRemainingSeconds--;
            // A null activity means the fragment is detached, so all timers are cancelled instead
            // of touching views.
            if (getActivity() != null) {

                if (mDataProvider.getTestID() == 5004) {
                    if (playTimerRemainingSeconds < 5) {
                        textView_sdk_test_instruction.setText(R.string.sdk__headset_microphone_test_playing_instruction);
                        imageView_recording.setVisibility(View.INVISIBLE);
                        String label = getString(R.string.sdk__headset_microphone_test_playing, playTimerRemainingSeconds + 1);
                        textView_recording.setText(label);
                    } else {
                        imageView_recording.setVisibility(View.VISIBLE);
                        imageView_recording.setImageResource(R.drawable.sdk_recording_audio_icon);
                        String label = getString(R.string.sdk__headset_microphone_test_recording, playTimerRemainingSeconds - 4);
                        textView_recording.setText(label);
                    }
                }

            } else {
                cancelTimer();
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, "Check_result", "onFinish ", "");
        }
    }

    /**
     * Drives the recording phase; each tick also checks, for test 5004, whether the headphone is
     * still connected.
     */
    public class MicRecorderCountDownTimer extends CountDownTimer {

        public MicRecorderCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            if (mDataProvider.getTestID() == 5004 && !new AppUtils(getContext()).isHeadphoneConnected()) {
                // disconnectFlag makes the disconnect result be set only once, and cancelTimer
                // stops every timer so no playback phase follows.
                if (!headsetMicrophone.disconnectFlag) {
                    headsetMicrophone.setResult(10004, 111);
                    headsetMicrophone.disconnectFlag = true;
                    cancelTimer();
                }
            }
            if (getActivity() != null) {
                // The guard keeps the label from showing 0 or a negative number if an extra tick
                // arrives.
                if (micRecordingTime > 0) {
                    imageView_recording.setVisibility(View.VISIBLE);
                    imageView_recording.setImageResource(R.drawable.sdk_recording_audio_icon);
                    String label = getString(R.string.sdk__headset_microphone_test_recording, micRecordingTime);
                    textView_recording.setText(label);
                    micRecordingTime--;
                }

            } else {
                cancelTimer();
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "MicRecorderCountDownTimer onFinish ", "");
            // The null check ensures playback starts only once; if cancelTimer already ran, this
            // timer was cancelled and onFinish does not run at all.
            if (null == micPlayerCountDownTimer) {
                micPlayerCountDownTimer = new MicPlayerCountDownTimer(5010, 1000);
                micPlayerCountDownTimer.start();
                isMicRecording = false;
                isMicSoundVerifying = true;
                waveformLayout.setVisibility(View.GONE);
                animationView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if (mDataProvider.getTestID() == 5007) {
                    // The MicrophoneRecording path calls initialise before startPlaying, while the
                    // HeadsetMicrophone path plays straight after stopping the recording.
                    microphoneRecording.stopRecording();
                    microphoneRecording.initialise();
                    microphoneRecording.startPlaying();
                } else if (mDataProvider.getTestID() == 5004) {
                    headsetMicrophone.stopRecording();
                    headsetMicrophone.startPlaying();
                }
            }

        }
    }

    /**
     * Drives the playback phase with the same one-time headphone disconnect check as the recorder
     * timer.
     */
    public class MicPlayerCountDownTimer extends CountDownTimer {

        public MicPlayerCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            if (mDataProvider.getTestID() == 5004 && !new AppUtils(getContext()).isHeadphoneConnected()) {
                if (!headsetMicrophone.disconnectFlag) {
                    headsetMicrophone.setResult(10004, 111);
                    headsetMicrophone.disconnectFlag = true;
                    cancelTimer();
                }
            }
            if (getActivity() != null) {
                // Unlike the recorder, the guard is >= 0, so a sixth tick would display 0 before
                // the counter goes negative.
                if (micPlyingTime >= 0) {
                    textView_sdk_test_instruction.setText(R.string.sdk__headset_microphone_test_playing_instruction);
                    imageView_recording.setVisibility(View.INVISIBLE);
                    String label = getString(R.string.sdk__headset_microphone_test_playing, micPlyingTime);
                    textView_recording.setText(label);
                    micPlyingTime--;
                }

            } else {
                cancelTimer();
            }
        }

        /**
         * Playback ending normally reports result code 10001 through the logic object matching the
         * test ID.
         */
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "MicPlayerCountDownTimer onFinish ", "");
            if (mDataProvider.getTestID() == 5007) {
                microphoneRecording.setResult(10001);
            } else if (mDataProvider.getTestID() == 5004) {
                headsetMicrophone.setResult(10001);
            }

        }
    }

    /**
     * The default color comes from resources per test ID; when the execution mode is 0 and colors
     * are configurable, a stored preference overrides it, with 0 as the fallback value.
     */
    public class WaveformCountDownTimer extends CountDownTimer {

        public WaveformCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (mDataProvider.getTestID() == 5007)
                waveformColor = getResources().getColor(R.color.sdk__recording_waveform_color);
            else if (mDataProvider.getTestID() == 5004)
                waveformColor = getResources().getColor(R.color.sdk__headset_mic_recording_waveform_color);
            if ((new JsonUtil().getExecutionMode(getActivity())) == 0 && new JsonUtil().isColorConfigurable(getActivity())) {
                if (mDataProvider.getTestID() == 5007)
                    waveformColor = new AppUtils(getActivity()).getPrefInt("sdk__recording_waveform_color", 0);
                else if (mDataProvider.getTestID() == 5004)
                    waveformColor = new AppUtils(getActivity()).getPrefInt("sdk__headset_mic_recording_waveform_color", 0);
            }
        }

        /**
         * Appends one bar per tick whose height is the logic object's maximum amplitude divided by
         * 200 in dp; for example 8000 gives 40 dp, and anything below 200 gives a zero-height bar
         * because of integer division.
         */
        @Override
        public void onTick(long l) {

            if (getActivity() != null) {
                int amplitude = 0;
                if (mDataProvider.getTestID() == 5007) {
                    amplitude = microphoneRecording.getMaxAmplitude();
                } else if (mDataProvider.getTestID() == 5004) {
                    amplitude = headsetMicrophone.getMaxAmplitude();
                }

                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(8);
                // Either test ID applies waveformColor; any other ID leaves the shape without a
                // fill color.
                if (mDataProvider.getTestID() == 5007)
                    shape.setColor(waveformColor);
                else if (mDataProvider.getTestID() == 5004)
                    shape.setColor(waveformColor);

                View view = new View(getActivity());
                // Each bar is 2 dp wide with a 2 dp right margin, so bars sit 4 dp apart along the
                // layout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(2), dpToPx(amplitude / 200));
                layoutParams.setMargins(0, 0, dpToPx(2), 0);
                view.setLayoutParams(layoutParams);
                view.setBackground(shape);
                waveformLayout.addView(view);

            } else {
                cancelTimer();
            }
        }

        @Override
        public void onFinish() {

        }
    }

}
