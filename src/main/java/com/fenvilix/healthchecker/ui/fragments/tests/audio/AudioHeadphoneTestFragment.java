/*
 * Configures the shared audio test flow for wired headphones by overriding AudioTestBaseFragment's
 * hooks with its settings, strings, result type, analytics events and run flag. It also replaces
 * the error dialog shown when eligibility fails, letting the user skip, fail or retry the test.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import jaltaria.tracking.HealthEventSender;

public class AudioHeadphoneTestFragment extends AudioTestBaseFragment {

    /**
     * With true, AudioEligibilityCheck fails unless a wired headset is connected, and Bluetooth
     * output fails it either way.
     */
    @Override
    public boolean getAreHeadphonesRequired() {
        return true;
    }

    @Override
    public int getPrePlayPauseDuration() {
        return 0;
    }

    @Override
    public float getVolumeScale() {
        return 0.5f;
    }

    @Override
    public String getTestTitle() {
        return context.getString(R.string.health_checker__headphone_test);
    }

    @Override
    public String getErrorDialogTitle() {
        return context.getString(R.string.health_checker__earphone_status);
    }

    @Override
    public String getSkipDialogMessage() {
        return context.getString(R.string.health_checker__did_you_hear_headset_sounds);
    }

    @Override
    public TestResultType getTestResultType() {
        return TestResultType.DEVICE_AUDIO_HEADPHONE_TEST;
    }

    @Override
    public void sendTestStartedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_STARTED);
    }

    @Override
    public void sendTestCompleteEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_COMPLETE);
    }

    @Override
    public void sendTestSkippedEvent() {
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.AUDIO_HEADPHONE_TEST_SKIP);
    }

    @Override
    public void markTestAsRun() {
        TestStateStorage testStateStorage = new TestStateStorage(context);
        testStateStorage.setAudioHeadphoneTestRan(true);
    }

    @Override
    public int getAudioOutputMode() {
        return 3;
    }

    @Override
    public void showErrorDialog(AudioEligibilityCheck.AudioEligibilityResult audioEligibilityResult) {
        // Without an attached activity no builder can be made, so the method returns and no dialog
        // appears.
        if(getActivity() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        // Not cancelable, so the user can only leave the dialog by pressing one of the three
        // buttons.
        builder.setTitle(getErrorDialogTitle())
                .setMessage(audioEligibilityResult.getErrorMessage())
                .setCancelable(false)
                .setNeutralButton(context.getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The skip result, the run flag and the skip event are all written before
                        // the dialog is dismissed and the player advances with goNext.
                        TestBaseFragment.setResultStateOnSkip(context, getTestResultType());

                        markTestAsRun();
                        sendTestSkippedEvent();

                        dialog.dismiss();
                        getPlayer().nav().goNext();
                    }
                })
                .setNegativeButton(context.getString(R.string.common__yes), (dialog, id) -> {
                    // The button labelled Yes sits in the negative slot and records a failure
                    // through setTestResultFail.
                    setTestResultFail();
                })
                .setPositiveButton(context.getString(R.string.common__no), (dialog, id) -> {
                    // The button labelled No sits in the positive slot, restarts the test through
                    // initialiseTest and then calls updateButtons(false).
                    initialiseTest();
                    updateButtons(false);
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Applied after show(), because an AlertDialog creates its buttons only when it is shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }
}
