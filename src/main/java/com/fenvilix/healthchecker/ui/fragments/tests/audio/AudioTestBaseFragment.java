/*
 * Runs a multiple-choice listening test: three different clips, drawn at random from four, are
 * played through a SoundPool, and the user must press the matching choice buttons in playing
 * order. Selecting the fragment, pressing retry, or retrying from the error dialog each wait
 * getPrePlayPauseDuration. playSoundIfEligible then checks eligibility before playSound builds the
 * pool and posts the timed playback on a shared Handler. Each answer tap rechecks eligibility, and
 * validateAnswerSelection with validateTest steps answerCount and the three validateTestCheck
 * flags until a pass or fail. That result updates the status view, publishes a TestResult and
 * advances. Subclasses supply the routing, volume, titles, dialog text and events through the
 * abstract methods.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.security.SecureRandom;

/*
 * Base class to hold common audio test methods.
 */

public abstract class AudioTestBaseFragment extends TestBaseFragment implements View.OnClickListener {

    /**
     * Control for native ear piece audio
     */
    int usage;
    /**
     * Set in playSound together with usage: speech content for the earpiece test and music content
     * otherwise, feeding the AudioAttributes of the new pool.
     */
    int audioContent = 0;
    /**
     * Assigned in playSound the legacy stream constant that matches usage, voice call or music.
     */
    int deprecatedAudio;

    /**
     * Handler bound to the looper of the thread that constructs the fragment; it carries the
     * fallback button runnable and the four playback steps, and removeCallbacks on it cancels only
     * the fallback.
     */
    private final Handler showButtonsHandler = new Handler();
    /**
     * Pass/fail panel, hidden with INVISIBLE by initialiseTest and made visible by setStatusView.
     */
    private ConstraintLayout testStatusLayout;

    /**
     * One flag per choice button, indexed by that button's sound number from 0 to 3; set when the
     * button's answer is checked so onResume can keep it disabled, and reset to all false on
     * create and on retry.
     */
    private boolean[] isSelected;

    private View view;
    private TextView testInstructions;

    /**
     * Index into the four clips for the first, second and third sound, with -1 meaning none picked
     * yet; once playSound has three distinct values they are kept, so a retry replays the same
     * sequence.
     */
    int desiredSound = -1;
    int desiredSound2 = -1;
    int desiredSound3 = -1;

    /**
     * Sample ids returned by SoundPool.load, meaningful only for the pool that loaded them.
     */
    private int sound1;
    private int sound2;
    private int sound3;

    /**
     * Current pool, or null after stopSoundPool released it; the playback steps compare against it
     * to notice a replaced or released pool.
     */
    private SoundPool soundPool;

    private AppCompatButton retryButton;
    private AppCompatButton skipButton;
    /**
     * Delay in ms after which the choice buttons are enabled if no load-complete callback has
     * removed the runnable first.
     */
    private static final long soundPlayTimeout = 6000;

    private LottieAnimationView statusImage;
    private TextView statusText;

    /**
     * Enables the answer buttons and shows skip and retry; posted as the fallback and removed once
     * a sample finishes loading.
     */
    private final Runnable showButtonsRunnable = () -> updateButtons(false);
    /**
     * Last dialog shown, kept so onResume can show it again while isDialogShowing is true.
     */
    private AlertDialog currentDialog;
    private boolean isDialogShowing;

    private TextView titleText;

    private AppCompatButton buttonChoice0;
    private AppCompatButton buttonChoice1;
    private AppCompatButton buttonChoice2;
    private AppCompatButton buttonChoice3;
    /**
     * Exactly one of these three is true at a time and picks which of desiredSound, desiredSound2
     * or desiredSound3 the next tap is compared with; validateTest moves the true flag forward
     * after each correct answer and retry resets it to the first.
     */
    private boolean validateTestCheck = true;
    private boolean validateTestCheck2;
    private boolean validateTestCheck3 = false;
    /**
     * Count of answers checked so far; 0, 1 and 2 select the step in validateTest, and it also
     * increments after a wrong answer.
     */
    private int answerCount = 0;
    /**
     * Delay in ms before moving to the next test when TalkBack is off.
     */
    private static final int autoAdvanceMillis = 2000;

    /**
     * Returns a uniform value from 0 to 3, one per clip in soundResource.
     */
    private int getRandomSoundNumber() {
        SecureRandom secureRandom = new SecureRandom();
        return secureRandom.nextInt(4);
    }

    /**
     * Handles key events for accessibility and navigation.
     *
     * @param keyCode The key code of the event
     * @param event The key event
     * @return true if handled, false otherwise
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent event) {
        // Matches the View.OnKeyListener signature so it can be passed as a method reference; the
        // view is ignored and AccessibilityOverride decides whether the key is consumed.
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    /**
     * Plays the three test sounds in sequence. Once the sounds are loaded the
     * eligibility is checked again and an error dialog is shown if it fails.
     */
    private void playSound() throws InterruptedException {
        // Returns early unless isSelected() holds and the fragment is attached, so a delayed call
        // arriving later does nothing.
        if (!isSelected() || !isAdded()) return;

        // contentEquals is case-sensitive, unlike the equalsIgnoreCase checks in wireViews, so
        // only exact titles get the earpiece caption here.
        if (getTestTitle().contentEquals("Earpiece") || getTestTitle().contentEquals("Headset")) {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__earpiece_intro_caption));
        } else {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__select_sounds));
        }

        // If no load-complete callback removes it first, the buttons are enabled after 6000 ms.
        showButtonsHandler.postDelayed(showButtonsRunnable, soundPlayTimeout);

        if (desiredSound == -1) {
            desiredSound = getRandomSoundNumber();
            desiredSound2 = getRandomSoundNumber();
            desiredSound3 = getRandomSoundNumber();
        }

        //Keeps picking new sounds until all three are different
        while (desiredSound == desiredSound2 || desiredSound == desiredSound3 || desiredSound2 == desiredSound3) {
            // A round of three draws is all distinct in 24 of 64 cases, so about 2.7 rounds are
            // needed on average counting the first; all three values are redrawn, not only the
            // clashing one.
            desiredSound = getRandomSoundNumber();
            desiredSound2 = getRandomSoundNumber();
            desiredSound3 = getRandomSoundNumber();
        }

        int[] soundResource = {R.raw.audio_test_0, R.raw.audio_test_1, R.raw.audio_test_2, R.raw.audio_test_3};

        if (desiredSound >= 4) return;

        // Releases any pool from an earlier playback before a new one is built, which also turns
        // that playback's pending steps into no-ops.
        stopSoundPool();

        try {
            int soundResId = soundResource[desiredSound];
            int soundResId2 = soundResource[desiredSound2];
            int soundResId3 = soundResource[desiredSound3];

            // Only a title equal to the earpiece string resource gets voice-communication
            // attributes; every other title uses media attributes.
            if (getTestTitle().contentEquals(context.getResources().getString(R.string.health_checker__earpiece_test))) {
                usage = AudioAttributes.USAGE_VOICE_COMMUNICATION;
                audioContent = AudioAttributes.CONTENT_TYPE_SPEECH;
                deprecatedAudio = AudioManager.STREAM_VOICE_CALL;
            } else {
                usage = AudioAttributes.USAGE_MEDIA;
                audioContent = AudioAttributes.CONTENT_TYPE_MUSIC;
                deprecatedAudio = AudioManager.STREAM_MUSIC;
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(audioContent)
                    .build();

            // One stream at a time; the three clips are played 1500 ms apart rather than mixed.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();

            //Load the sound resources
            sound1 = soundPool.load(context, soundResId, 1);
            sound2 = soundPool.load(context, soundResId2, 1);
            sound3 = soundPool.load(context, soundResId3, 1);

            // Sets the stream from getAudioOutputMode to a fraction of its maximum without a sound
            // or vibration; for example a maximum of 15 and a scale of 0.5 gives Math.round(7.5) =
            // 8.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                int maxVolume = am.getStreamMaxVolume(getAudioOutputMode());
                int desiredVolume = Math.round(maxVolume * getVolumeScale());
                am.setStreamVolume(getAudioOutputMode(), desiredVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        //When the sounds are loaded then re-enable the buttons
        soundPool.setOnLoadCompleteListener((soundPool, resId, status) -> {
            // Runs once per completed load, so up to three times per playback; each run cancels
            // the fallback, enables the buttons and rechecks eligibility, which lets answers be
            // tapped while clips are still playing.
            showButtonsHandler.removeCallbacks(showButtonsRunnable);
            updateButtons(false);
            AudioEligibilityCheck eligibility = new AudioEligibilityCheck(context, getAreHeadphonesRequired());
            AudioEligibilityCheck.AudioEligibilityResult result = eligibility.getEligibilityResult();
            if (!result.isEligible()) {
                showErrorDialog(result);
            }
        });

        // The sequence is posted to the main looper: 500 + 3 × 1500 = 5000 ms. The pool is
        // released at the end, and a step does nothing once this pool has been replaced or
        // released.
        final SoundPool pool = soundPool;
        // Each step plays at left and right volume 1, priority 0, no loop and normal rate; the
        // sample ids belong to pool, so the identity check also keeps a step from using them on a
        // newer pool.
        showButtonsHandler.postDelayed(() -> { if (soundPool == pool) pool.play(sound1, 1, 1, 0, 0, 1); }, 500);
        showButtonsHandler.postDelayed(() -> { if (soundPool == pool) pool.play(sound2, 1, 1, 0, 0, 1); }, 2000);
        showButtonsHandler.postDelayed(() -> { if (soundPool == pool) pool.play(sound3, 1, 1, 0, 0, 1); }, 3500);
        showButtonsHandler.postDelayed(() -> { if (soundPool == pool) stopSoundPool(); }, 5000);
    }

    private void runTest() {
        // Marks the run only while attached; onResume calls this on every resume while selected.
        if (!isAdded()) return;
        markTestAsRun();
    }

    /**
     * Applies styling to show an answer option as selected.
     * Updates appearance based on the brand id.
     *
     * @param view The view to style
     */
    private void selectAnswer(View view) {
        // The primary colour, or the FirebaseColor.configValues primary when customisable, becomes
        // the background only if its contrast against white exceeds 4.5; otherwise the black or
        // brand grey text colour is used as the background.
        Button buttonTest = (Button) view;
        buttonTest.setTag("selected");

        boolean isAlternateBrand = context.getResources()
                .getString(R.string.common__brand_id)
                .contains("blancco");

        int buttonDefault = context.getResources()
                .getColor(R.color.primary_color);

        if (FirebaseColor.isCustomisable(context)) {
            buttonDefault = FirebaseColor.configValues.getPrimaryColor();
        }

        double buttonContrastRatio = FirebaseColor.calculateContrastRatio(
                context,
                buttonDefault,
                Color.WHITE
        );

        int textColor = Color.BLACK;

        if (isAlternateBrand) {
            textColor = context.getResources().getColor(R.color.text_grey);
        }

        ColorDrawable backgroundColor;

        // For example a primary with ratio 3.0 against white gives way to the text colour, while
        // one with 7.0 is kept.
        if (buttonContrastRatio <= 4.5) {
            backgroundColor = new ColorDrawable(textColor);
        } else {
            backgroundColor = new ColorDrawable(buttonDefault);
        }

        double textContrastRatio = FirebaseColor.calculateContrastRatio(
                context,
                textColor,
                Color.WHITE
        );

        int textColorNew;

        // For the alternate brand with low-contrast grey the inner test is already true, so the
        // text becomes black; every other case takes answer_selected_text_color.
        if (isAlternateBrand && textContrastRatio <= 4.5) {
            textColorNew = textContrastRatio <= 4.5 ? Color.BLACK : Color.WHITE;
        } else {
            textColorNew = ContextCompat.getColor(context, R.color.answer_selected_text_color);
        }

        // The drawable is handed over through the static FirebaseColor.backgroundDrawable, so it
        // must be assigned before applyCustomStyle; the text colour is set afterwards and is the
        // last one this method applies.
        FirebaseColor.backgroundDrawable = backgroundColor;
        FirebaseColor.applyCustomStyle(buttonTest);
        buttonTest.setTextColor(textColorNew);
    }

    /**
     * Creates the listener for when an answer is selected.
     * Checks eligibility before validating the answer if required.
     */
    private void setAnswerClickedListener() {
        // Rebuilds answerClickedListener with the same behaviour as its field initialiser;
        // wireViews calls this before attaching it to the four choice buttons.
        answerClickedListener = view -> {
            AudioEligibilityCheck eligibility = new AudioEligibilityCheck(
                    context,
                    getAreHeadphonesRequired()
            );

            AudioEligibilityCheck.AudioEligibilityResult result = eligibility.getEligibilityResult();

            if (result.isEligible()) {
                validateAnswerSelection(view.getId());
            } else {
                showErrorDialog(result);
            }
        };
    }

    /**
     * Each tap rechecks eligibility using getAreHeadphonesRequired, so an answer counts only while
     * the check passes; otherwise the error dialog opens and the tap is not recorded.
     */
    protected View.OnClickListener answerClickedListener = view -> {
        AudioEligibilityCheck eligibility = new AudioEligibilityCheck(context, getAreHeadphonesRequired());
        AudioEligibilityCheck.AudioEligibilityResult result = eligibility.getEligibilityResult();

        if (result.isEligible()) {
            validateAnswerSelection(view.getId());
        } else {
            showErrorDialog(result);
        }
    };

    /**
     * Updates the UI to show test results and handles navigation.
     *
     * @param status The test status ("PASSED", "FAILED", etc.)
     */
    private void setStatusView(String status) {
        // Locks all choices so no further answer is counted once a result is shown.
        buttonChoice0.setEnabled(false);
        buttonChoice1.setEnabled(false);
        buttonChoice2.setEnabled(false);
        buttonChoice3.setEnabled(false);
        testStatusLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        // Without TalkBack the skip button is hidden and goNextWithDelay advances on a timer; with
        // TalkBack it stays as a next button the user presses.
        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setOnClickListener(view -> getPlayer().nav().goNext());
        }

        // Only PASSED and FAILED are passed from this class; any other value shows the static
        // indeterminate icon instead of an animation.
        switch (status) {
            case ("PASSED"):
                statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
                statusText.setText(context.getString(R.string.health_checker__nice_work));
                break;

            case ("FAILED"):
                statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
                statusText.setText(context.getString(R.string.health_checker__test_failed));
                break;

            default:
                statusImage.setImageResource(com.fenvilix.R.drawable.ic_indeterminate);
                statusText.setText(context.getString(R.string.health_checker__inconclusive_result));
        }
    }

    /**
     * Marks the test as passed and handles navigation to next test.
     */
    private void setTestResultOk() {
        // Shows the result, reports completion, publishes a PASSED TestResult to TestResultBus,
        // then advances; setTestResultFail does the same with FAILED but reports completion after
        // publishing.
        setStatusView("PASSED");
        sendTestCompleteEvent();

        TestResult result = new TestResult(getTestResultType());
        result.setState("PASSED");
        TestResultBus.onTestResult(result);

        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Shows a dialog for skipping the test with options to continue, skip, or fail the test.
     */
    private void showSkipDialog() {
        // The dialog builder needs an activity; when there is none nothing is shown and
        // isDialogShowing stays unchanged.
        if (getActivity() == null) return;

        // Set before showing so onResume knows to redisplay currentDialog; each button clears it.
        isDialogShowing = true;

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.health_checker__incomplete_review))
                .setMessage(getSkipDialogMessage())
                .setNegativeButton(context.getString(R.string.common__no), (dialogInterface, which) -> {
                    isDialogShowing = false;
                    // No ends the test as failed.
                    setTestResultFail();
                })
                .setPositiveButton(context.getString(R.string.common__yes), (dialogInterface, which) -> {
                    // Yes returns to the running test with skip enabled again.
                    if (skipButton != null) skipButton.setEnabled(true);
                    isDialogShowing = false;
                    dialogInterface.dismiss();
                })
                .setNeutralButton(getString(R.string.health_checker__skip_test), (dialogInterface, i) -> {
                    // Skip test records the skipped state, marks the run, reports it and moves on.
                    TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                    markTestAsRun();
                    sendTestSkippedEvent();
                    isDialogShowing = false;
                    dialogInterface.dismiss();
                    getPlayer().nav().goNext();
                })
                .create();

        // Outside touches are ignored so a stray tap cannot close the dialog without a choice.
        dialog.setCanceledOnTouchOutside(false);
        currentDialog = dialog;
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Validates the user's answer selection and updates the UI accordingly.
     * Disables selected answer buttons and validates the test results.
     *
     * @param viewId The ID of the selected answer button
     */
    private void validateAnswerSelection(int viewId) {
        // The flags are copied before any button is handled, so the flag validateTest turns on
        // during this tap is not seen until the next one and exactly one comparison happens per
        // tap.
        boolean[] validateTestChecks = {validateTestCheck, validateTestCheck2, validateTestCheck3};
        int[] soundNumbers = {desiredSound, desiredSound2, desiredSound3};

        // With sounds 2, 0, 3, tapping button 2 matches soundNumbers[0] and moves to the second
        // flag, tapping 0 then matches desiredSound2, and tapping 3 gives the third correct answer
        // and a pass; tapping 1 at any step fails the test.
        if (viewId == R.id.buttonDay0) {
            buttonChoice0.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
            buttonChoice0.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            buttonChoice0.setEnabled(false);
            selectAnswer(buttonChoice0);
            for (int i = 0; i < validateTestChecks.length; i++) {
                if (validateTestChecks[i]) {
                    isSelected[0] = true;
                    validateTest(soundNumbers[i] == 0);
                }
            }
        }

        if (viewId == R.id.buttonDay1) {
            buttonChoice1.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
            buttonChoice1.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            buttonChoice1.setEnabled(false);
            selectAnswer(buttonChoice1);
            for (int i = 0; i < validateTestChecks.length; i++) {
                if (validateTestChecks[i]) {
                    isSelected[1] = true;
                    validateTest(soundNumbers[i] == 1);
                }
            }
        }

        if (viewId == R.id.buttonDay2) {
            buttonChoice2.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
            buttonChoice2.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            buttonChoice2.setEnabled(false);
            selectAnswer(buttonChoice2);
            for (int i = 0; i < validateTestChecks.length; i++) {
                if (validateTestChecks[i]) {
                    isSelected[2] = true;
                    validateTest(soundNumbers[i] == 2);
                }
            }
        }

        if (viewId == R.id.buttonDay3) {
            buttonChoice3.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
            buttonChoice3.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            buttonChoice3.setEnabled(false);
            selectAnswer(buttonChoice3);
            for (int i = 0; i < validateTestChecks.length; i++) {
                if (validateTestChecks[i]) {
                    isSelected[3] = true;
                    validateTest(soundNumbers[i] == 3);
                }
            }
        }
    }

    /**
     * Validates whether test has been completed successfully or failed.
     * Test is considered passed if all three sounds are identified correctly.
     *
     * @param viewButton boolean indicating if button corresponds to correct answer
     */
    private void validateTest(boolean viewButton) {
        // Correct answers at counts 0 and 1 only move the flag forward, the third correct answer
        // passes, and any wrong answer fails at once.
        if (viewButton) {
            if (answerCount == 0) {
                validateTestCheck = false;
                validateTestCheck2 = true;
            } else if (answerCount == 1) {
                validateTestCheck2 = false;
                validateTestCheck3 = true;
            } else if (answerCount == 2) {
                setTestResultOk();
            }
        } else {
            setTestResultFail();
        }
        answerCount++;
    }

    /**
     * Requires view to be inflated; called from onCreateView. Title matching here ignores case, so
     * both Headset and HEADSET get the headset caption.
     */
    private void wireViews() {
        titleText = view.findViewById(R.id.test_title_text_view);
        titleText.setText(getTestTitle());

        testInstructions = view.findViewById(R.id.test_instructions);

        if (getTestTitle().equalsIgnoreCase("Earpiece")) {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__earpiece_intro_caption));
        } else if (getTestTitle().equalsIgnoreCase("Headset")) {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__headset_intro_caption2));
        } else {
            testInstructions.setText(context.getResources().getString(R.string.health_checker__select_sounds));
        }

        testStatusLayout = view.findViewById(R.id.test_status_layout);
        statusImage = view.findViewById(R.id.statusImage);
        // Lets the Lottie status animations render merge paths.
        statusImage.enableMergePathsForKitKatAndAbove(true);
        statusText = view.findViewById(R.id.statusTextView);

        skipButton = view.findViewById(R.id.button_test_skip_button);
        // Skip and retry clicks are handled by this fragment's onClick.
        if (skipButton != null) skipButton.setOnClickListener(this);

        retryButton = view.findViewById(R.id.button_replaysound_retry_test);
        if (retryButton != null) retryButton.setOnClickListener(this);

        buttonChoice0 = view.findViewById(R.id.buttonDay0);
        buttonChoice1 = view.findViewById(R.id.buttonDay1);
        buttonChoice2 = view.findViewById(R.id.buttonDay2);
        buttonChoice3 = view.findViewById(R.id.buttonDay3);

        buttonChoice0.setText(getString(R.string.health_checker__sound_zero));
        buttonChoice1.setText(getString(R.string.health_checker__sound_one));
        buttonChoice2.setText(getString(R.string.health_checker__sound_two));
        buttonChoice3.setText(getString(R.string.health_checker__sound_three));

        setAnswerClickedListener();
        if (buttonChoice0 != null) buttonChoice0.setOnClickListener(answerClickedListener);
        if (buttonChoice1 != null) buttonChoice1.setOnClickListener(answerClickedListener);
        if (buttonChoice2 != null) buttonChoice2.setOnClickListener(answerClickedListener);
        if (buttonChoice3 != null) buttonChoice3.setOnClickListener(answerClickedListener);
    }

    /**
     * Without TalkBack the next test opens 2000 ms later through a Handler on the calling thread;
     * with TalkBack nothing moves by itself: focus goes to viewToFocus and buttonView becomes an
     * enabled next button. Any exception there is only printed.
     */
    @Override
    public void goNextWithDelay(View buttonView, View viewToFocus) {
        if (!AccessibilityOverride.isTalkBackEnabled(context)) {
            Handler handler = new Handler();
            handler.postDelayed(() -> getPlayer().nav().goNext(), autoAdvanceMillis);
        } else {
            try {
                viewToFocus.setFocusableInTouchMode(true);
                viewToFocus.requestFocus();
                buttonView.setEnabled(true);
                buttonView.setOnClickListener(view -> getPlayer().nav().goNext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the status panel while keeping its space in the layout.
     */
    public void initialiseTest() {
        testStatusLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Retry resets answerCount, the check flags, isSelected and the button styles but keeps the
     * picked sounds, so the same sequence is replayed after getPrePlayPauseDuration.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_test_skip_button) {
            showSkipDialog();
        }

        if (id == R.id.button_replaysound_retry_test) {
            AppCompatButton[] buttons = {buttonChoice0, buttonChoice1, buttonChoice2, buttonChoice3};
            for (AppCompatButton button : buttons) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.multi_choice_button_selector));
                button.setTextAppearance(context, R.style.MultipleChoiceButtonStyle);
            }

            answerCount = 0;
            validateTestCheck = true;
            validateTestCheck2 = false;
            validateTestCheck3 = false;
            isSelected = new boolean[]{false, false, false, false};
            initialiseTest();
            updateButtons(true);

            Handler rewindSoundHandler = new Handler();
            rewindSoundHandler.postDelayed(() -> {
                try {
                    playSoundIfEligible();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }, getPrePlayPauseDuration());
        }
    }

    /**
     * Fresh answer state per instance, with no dialog pending at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelected = new boolean[]{false, false, false, false};
        isDialogShowing = false;
        currentDialog = null;
    }

    /**
     * Inflates the four-choice layout and wires all views before returning it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio_test_pick_answer, container, false);
        wireViews();
        return view;
    }

    /**
     * Releasing the pool stops playback, and any pending playback step then finds soundPool null
     * and does nothing.
     */
    @Override
    public void onDestroy() {
        stopSoundPool();
        super.onDestroy();
    }

    /**
     * Playback stops on pause, and onResume does not restart it; a new playback needs retry or
     * reselection.
     */
    @Override
    public void onPause() {
        stopSoundPool();
        super.onPause();
    }

    /**
     * Does nothing unless selected; restores the disabled state of answered buttons from
     * isSelected and, if a dialog was open, reapplies its button colours and shows it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isSelected()) return;
        if (skipButton != null) {
            skipButton.setEnabled(true);
        }
        setArrowListeners();
        runTest();

        if (isSelected[0]) buttonChoice0.setEnabled(false);
        if (isSelected[1]) buttonChoice1.setEnabled(false);
        if (isSelected[2]) buttonChoice2.setEnabled(false);
        if (isSelected[3]) buttonChoice3.setEnabled(false);

        if (isDialogShowing && currentDialog != null) {
            FirebaseColor.applyColorToAlertButtons(currentDialog);
            currentDialog.dismiss();
            currentDialog.show();
        }
    }

    /**
     * Checks audio eligibility and plays the test sound if eligible.
     * Shows error dialog if not eligible.
     */
    public void playSoundIfEligible() throws InterruptedException {
        // Runs after the pre-play pause; on failure the buttons are enabled and the error dialog
        // offers skip or retry.
        AudioEligibilityCheck eligibility = new AudioEligibilityCheck(context, getAreHeadphonesRequired());
        AudioEligibilityCheck.AudioEligibilityResult result = eligibility.getEligibilityResult();

        if (result.isEligible()) {
            playSound();
        } else {
            updateButtons(false);
            showErrorDialog(result);
        }
    }

    /**
     * Calls onResume directly to apply resume state on selection, then hides the status panel,
     * disables the buttons and schedules the eligibility check and playback after
     * getPrePlayPauseDuration.
     */
    @Override
    public void selected() {
        super.selected();
        onResume();
        sendTestStartedEvent();
        initialiseTest();
        updateButtons(true);

        Handler playSoundHandler = new Handler();
        playSoundHandler.postDelayed(() -> {
            try {
                playSoundIfEligible();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, getPrePlayPauseDuration());
    }

    /**
     * Choices 0 and 1 consume DPAD_LEFT and choices 2 and 3 consume DPAD_RIGHT; returning true
     * consumes the key, so it does not move focus away from those buttons in that direction.
     */
    public void setArrowListeners() {
        skipButton.setOnKeyListener(this::handleKeyEvent);
        testStatusLayout.setOnKeyListener(this::handleKeyEvent);
        if (skipButton != null) skipButton.setOnKeyListener(this::handleKeyEvent);
        if (retryButton != null) retryButton.setOnKeyListener(this::handleKeyEvent);
        buttonChoice0.setOnKeyListener((view, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
        buttonChoice1.setOnKeyListener((view, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
        buttonChoice2.setOnKeyListener((view, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        buttonChoice3.setOnKeyListener((view, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public void setTestResultFail() {
        setStatusView("FAILED");

        TestResult result = new TestResult(getTestResultType());
        result.setState("FAILED");
        TestResultBus.onTestResult(result);

        sendTestCompleteEvent();
        goNextWithDelay(skipButton, statusText);
    }

    /**
     * Shows an error dialog when a requirement check fails.
     *
     * @param result Result of the eligibility check
     */
    public void showErrorDialog(AudioEligibilityCheck.AudioEligibilityResult result) {
        // Not cancelable, so the user must skip or retry; retry repeats the pause and eligibility
        // check instead of playing at once.
        if (getActivity() == null) return;
        isDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setTitle(getErrorDialogTitle())
                .setMessage(result.getErrorMessage())
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.health_checker__skip_test), (dialogInterface, which) -> {
                    TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                    sendTestSkippedEvent();
                    isDialogShowing = false;
                    dialogInterface.dismiss();
                    getPlayer().nav().goNext();
                })
                .setPositiveButton(context.getString(R.string.common__retry), (dialogInterface, which) -> {
                    isDialogShowing = false;
                    initialiseTest();
                    updateButtons(true);

                    Handler playSoundHandler = new Handler();
                    playSoundHandler.postDelayed(() -> {
                        try {
                            playSoundIfEligible();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }, getPrePlayPauseDuration());
                });

        currentDialog = builder.create();
        currentDialog.show();
        FirebaseColor.applyColorToAlertButtons(currentDialog);
    }

    /**
     * A second call finds null and does nothing; if release throws IllegalStateException the
     * reference is still dropped.
     */
    public void stopSoundPool() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (IllegalStateException e) {
            soundPool = null;
        }
    }

    /**
     * Updates the state of the test buttons based on whether a test is in progress.
     *
     * @param isTestInProgress If true, disables buttons during test execution
     */
    public void updateButtons(boolean isTestInProgress) {
        // Ignored unless selected and attached, which also stops the delayed fallback from
        // touching an inactive fragment; INVISIBLE keeps skip and retry in the layout while
        // hidden.
        if (!isSelected() || !isAdded()) return;
        if (isTestInProgress) {
            buttonChoice0.setEnabled(false);
            buttonChoice1.setEnabled(false);
            buttonChoice2.setEnabled(false);
            buttonChoice3.setEnabled(false);
            skipButton.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
        } else {
            buttonChoice0.setEnabled(true);
            buttonChoice1.setEnabled(true);
            buttonChoice2.setEnabled(true);
            buttonChoice3.setEnabled(true);
            skipButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            FirebaseColor.detectViews(requireActivity());
        }
    }

    /**
     * Delay in ms before playback after selection, retry and error-dialog retry.
     */
    public abstract int getPrePlayPauseDuration();

    /**
     * Passed to every AudioEligibilityCheck made in this class.
     */
    public abstract boolean getAreHeadphonesRequired();

    /**
     * Fraction of the stream's maximum volume applied before playback, rounded to the nearest
     * step.
     */
    public abstract float getVolumeScale();

    /**
     * Stream type used both to read the maximum volume and to set it.
     */
    public abstract int getAudioOutputMode();

    /**
     * Type put on each TestResult and used when recording a skip.
     */
    public abstract TestResultType getTestResultType();

    /**
     * Shown as the title and compared with Earpiece, Headset and the earpiece string resource to
     * choose instructions and audio attributes.
     */
    public abstract String getTestTitle();

    /**
     * Title of the eligibility error dialog.
     */
    public abstract String getErrorDialogTitle();

    /**
     * Body of the incomplete-review dialog opened by the skip button.
     */
    public abstract String getSkipDialogMessage();

    /**
     * Sent on both pass and fail.
     */
    public abstract void sendTestCompleteEvent();

    /**
     * Sent each time the fragment is selected.
     */
    public abstract void sendTestStartedEvent();

    /**
     * Sent from the skip choice in both dialogs.
     */
    public abstract void sendTestSkippedEvent();

    /**
     * Called from runTest on resume and from the skip dialog's skip button.
     */
    public abstract void markTestAsRun();
}
