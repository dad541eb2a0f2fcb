/*
 * Decides, when an intro screen's button is pressed, whether to start the test play passed in the
 * LAUNCH_PLAY argument, warn the user first, or skip ahead. For a play whose first part is
 * MIRROR_TEST, it checks error and failure limits. When BMP is enabled, it uses counts saved
 * through SettingsAdapter; otherwise it asks the ScreenTestsWS service. It shows a dialog when a
 * limit is one away or already reached. Camera permission is requested where needed, and
 * onRequestPermissionsResult then launches the play, asks again, or advances.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.LimitCheck;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.upload.dto.LimitCheckInfo;
import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroBaseFragment extends PlayerBaseFragment
{
    /**
     * Preference keys for the saved error count, failure count and the reference time of the
     * validity period; each is set to -1 when the period expires.
     */
    private static final String IMAGE_ERROR_KEY = "IMAGE_ERROR_COUNT";
    private static final String IMAGE_FAILURE_KEY = "IMAGE_FAILURE_COUNT";
    private static final String VALIDITY_PERIOD_KEY = "VALIDITY_PERIOD_KEY";

    private final String TAG = "IntroBaseFragment";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilds the play from LAUNCH_PLAY and acts only when its first part is MIRROR_TEST;
        // results for other plays are ignored here.
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.play((Play)getArguments().getSerializable("LAUNCH_PLAY"));
        final Play play = playBuilder.build();
        if(play.hasParts() && ((Part) play.getParts().get(0)).getName().equalsIgnoreCase("MIRROR_TEST"))
        {
            if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                // If the camera is still missing and there is no rationale to show, the mirror
                // test is skipped via goNext; if there is a rationale, the request is made again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                    getPlayer().nav().goNext();
                } else {
                    PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
                }
            }else{
                // Permission held: start the mirror test play.
                getPlayer().nav().launch(play);
            }
        }
    }

    public void launchTestPlay() {
        // Without LAUNCH_PLAY there is nothing to start, so the player simply advances.
        if(!getArguments().containsKey("LAUNCH_PLAY")){
            getPlayer().nav().goNext();
        }else{
            PlayBuilder playBuilder = new PlayBuilder();
            playBuilder.play((Play) getArguments().getSerializable("LAUNCH_PLAY"));
            final Play play = playBuilder.build();
            if(play.hasParts() && ((Part) play.getParts().get(0)).getName().equalsIgnoreCase("MIRROR_TEST")) {
                // BMP mode checks limits against locally saved counts; otherwise both limits and
                // current counts come from the server.
                boolean isBMPEnabled = new SettingsAdapter(context).isBMPEnabled();
                if (isBMPEnabled) {
                    LimitCheck limitCheckInfo = new SettingsAdapter(context).getLimitCheckInfo();
                    // With no stored LimitCheck all limits stay 0, which handleBmpErrorLimits
                    // treats as no limit, so the play launches directly.
                    int errorLimit = 0;
                    int failureLimit = 0;
                    long validityPeriod = 0;
                    if (limitCheckInfo != null) {
                        errorLimit = limitCheckInfo.getErrorLimit();
                        failureLimit = limitCheckInfo.getFailureLimit();
                        validityPeriod = limitCheckInfo.getValidityPeriod();
                        Log.d(TAG, "errorLimit: " + errorLimit);
                        Log.d(TAG, "failureLimit: " + failureLimit);
                    }
                    handleBmpErrorLimits(errorLimit, failureLimit, validityPeriod, play);

                } else {
                    String tagCode = Hub.getSettings(context).getTagCode();
                    // A progress indicator covers the network call and is removed in both
                    // callbacks.
                    ProgressBar.add(requireActivity());
                    ScreenTestsWS screenTestsWS = new ScreenTestsWS(context, tagCode);
                    screenTestsWS.getLimitInfo().enqueue(new Callback<LimitCheckInfo>() {
                        @Override
                        public void onResponse(@NonNull Call<LimitCheckInfo> call, @NonNull Response<LimitCheckInfo> response) {
                            ProgressBar.remove();
                            if (response.isSuccessful()) {
                                assert response.body() != null;
                                int errorLimit = response.body().getErrorLimit();
                                int failureLimit = response.body().getFailureLimit();
                                int errors = response.body().getErrors();
                                int failures = response.body().getFailures();
                                Log.d(TAG, "errorLimit: " + errorLimit);
                                Log.d(TAG, "failureLimit: " + failureLimit);
                                Log.d(TAG, "errors: " + errors);
                                Log.d(TAG, "failures: " + failures);
                                // Both limits 0 means no limit, so the play starts via doNext,
                                // which first makes sure the camera permission is held.
                                if (errorLimit != 0 || failureLimit != 0) {
                                    // Only counts within one of a nonzero limit reach the dialog
                                    // logic. For example, errorLimit 3 with errors 2 gives the
                                    // error warning, and continue launches the play. With errors
                                    // 3, it shows the max-errors message and continue skips the
                                    // test.
                                    if ((errorLimit != 0 && errors >= errorLimit - 1) || (failureLimit != 0 && failures >= failureLimit - 1)) {
                                        String message;
                                        boolean shouldSkip = false;
                                        // Warnings are checked before the max-reached cases, so
                                        // being one short of either limit takes priority over
                                        // having reached the other.
                                        if (errors == errorLimit - 1 && failures == failureLimit - 1) {
                                            message = context.getString(R.string.health_checker__screen_limit_check_dual_warning);
                                        } else if (errors == errorLimit - 1) {
                                            message = context.getString(R.string.health_checker__screen_error_limit_warning);
                                        } else if (failures == failureLimit - 1) {
                                            message = context.getString(R.string.health_checker__screen_failure_limit_warning);
                                        } else if (errorLimit != 0 && errors >= errorLimit) {
                                            shouldSkip = true;
                                            message = context.getString(R.string.health_checker__max_screen_errors_reached);
                                        } else if (failures < failureLimit){
                                            // When failures are still below their limit the
                                            // message stays empty and no dialog is shown.
                                            message = "";
                                        }else {
                                            shouldSkip = true;
                                            message = context.getString(R.string.health_checker__max_screen_failures_reached);
                                        }
                                        Log.d(TAG, "message: " + message);
                                        if (!TextUtils.isEmpty(message)) {
                                            showDialog(play, message, shouldSkip);
                                        }
                                    } else {
                                        doNext(play);
                                    }
                                } else {
                                    doNext(play);
                                }
                            } else {
                                // An unsuccessful HTTP response, like a network failure below,
                                // starts the play with no limit check.
                                getPlayer().nav().launch(play);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LimitCheckInfo> call, @NonNull Throwable t) {
                            ProgressBar.remove();
                            Log.e(TAG, "onFailure");
                            getPlayer().nav().launch(play);
                        }
                    });
                }
            }else if(play.hasParts()){
                // Any other play with parts starts straight away; a play with no parts advances
                // instead.
                getPlayer().nav().launch(play);
            }else{
                getPlayer().nav().goNext();
            }
        }

    }

    /**
     * Local counterpart of the server check, reading error and failure counts saved under the keys
     * above; the warning and max-reached rules match the network path, with each comparison
     * guarded so a zero limit is ignored.
     */
    private void handleBmpErrorLimits(final int errorLimit, final int failureLimit, final long validityPeriod, final Play play) {
        SettingsAdapter adapter = new SettingsAdapter(context);
        if (errorLimit == 0 && failureLimit == 0) {
            getPlayer().nav().launch(play);

        } else {
            int errors = new SettingsAdapter(context).getSavedInt(IMAGE_ERROR_KEY);
            int failures = new SettingsAdapter(context).getSavedInt(IMAGE_FAILURE_KEY);
            String message;
            boolean shouldSkip = false;
            // Example: errorLimit 3, failureLimit 2, errors 2, failures 1 meets both one-short
            // conditions and shows the dual warning; errors 2 with failures 0 shows only the error
            // warning.
            if (errorLimit != 0 && errors == errorLimit - 1 && failureLimit != 0 && failures == failureLimit - 1) {
                message = context.getString(R.string.health_checker__screen_limit_check_dual_warning);
            } else if (errorLimit != 0 && errors == errorLimit - 1) {
                message = context.getString(R.string.health_checker__screen_error_limit_warning);
            } else if (failureLimit != 0 && failures == failureLimit - 1) {
                message = context.getString(R.string.health_checker__screen_failure_limit_warning);
            } else if (errorLimit != 0 && errors >= errorLimit) {
                shouldSkip = true;
                message = context.getString(R.string.health_checker__max_screen_errors_reached);
            } else if (failureLimit == 0 || failures < failureLimit) {
                // A zero failure limit, or failures below it, leaves the message empty, and the
                // play launches without a dialog.
                message = "";
            } else {
                shouldSkip = true;
                message = context.getString(R.string.health_checker__max_screen_failures_reached);
            }
            Log.d(TAG, "message: " + message);

            // Reset the saved counts once the validity period has expired
            if (validityPeriod != 0 && isValidityPeriodPassed(validityPeriod)) {
                // The message chosen above is discarded on expiry: the counts are cleared and the
                // play launches with no warning.
                adapter.setInt(IMAGE_ERROR_KEY, -1);
                adapter.setInt(IMAGE_FAILURE_KEY, -1);
                // A saved time of -1 makes isValidityPeriodPassed report true until a new time is
                // saved.
                adapter.setLong(VALIDITY_PERIOD_KEY, -1);
                getPlayer().nav().launch(play);
            }else if (!TextUtils.isEmpty(message)) {
                showDialog(play, message, shouldSkip);
            } else {
                getPlayer().nav().launch(play);
            }
        }
    }

    /**
     * Starts the play if the camera permission is held; otherwise it only requests the permission
     * and does not launch.
     */
    private void doNext(Play play) {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            getPlayer().nav().launch(play);
        } else {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});

        }
    }

    /**
     * Non-cancelable error dialog whose single continue button either skips the test when
     * shouldSkip marks a reached limit, or launches the play after a warning.
     */
    private void showDialog(Play play, String message, boolean shouldSkip) {
        // Built on the player's activity; requireNonNull throws if that activity is null.
        AlertDialog dialog = new AlertDialog.Builder(Objects.requireNonNull(getPlayer().getActivity()), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__continue),
                        (dialog1, which) -> {
                            if (shouldSkip) {
                                getPlayer().nav().goNext();
                            } else {
                                getPlayer().nav().launch(play);
                            }
                        }).create();
        dialog.show();
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Treats validityPeriod as minutes and compares it with the whole minutes elapsed since the
     * saved time.
     */
    private boolean isValidityPeriodPassed(long validityPeriod) {
        long savedTime = new SettingsAdapter(context).getSavedLong(VALIDITY_PERIOD_KEY);
        // A saved time of -1 or a zero period counts as expired.
        if (savedTime == -1 || validityPeriod == 0) {
            return true;
        } else {
            // Example: with the time saved 600000 ms ago, dividing by 60000 gives 10 minutes, so a
            // period of 15 has not passed but a period of 10 has.
            long time = (System.currentTimeMillis() - savedTime) / (1000 * 60);
            return time >= validityPeriod;
        }
    }

}
