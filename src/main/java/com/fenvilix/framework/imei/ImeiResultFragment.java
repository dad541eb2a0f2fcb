/*
 * Shows the outcome of an earlier device-identifier step and, when it succeeded, sends the device
 * details to the server before letting the user continue. selected() reads the SUCCESS flag from
 * the player's scratch pad. On failure it turns the remove button into a Next button; on success
 * it disables Continue and calls updateDeviceImei. That method either calls the asset-id service
 * directly or starts ImeiUtils and polls the Bundle it returns. Both paths hide the remove button
 * and enable Continue only on success, otherwise showing an error dialog whose retry re-enters
 * updateDeviceImei.
 */
package com.fenvilix.framework.imei;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that shows the result of the IMEI update and lets the user continue or remove the profile.
 */


public class ImeiResultFragment extends PlayerBaseFragment {

    /**
     * Views are assigned in onCreateView and stay null until then, so selected() and the network
     * callbacks rely on the view having been created first.
     */
    public AppCompatButton removeProfileButton;
    public AppCompatButton continueButton;
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_imei_result, container, false);
        removeProfileButton = rootView.findViewById(R.id.remove_profile_button);
        // Initial handler; selected() replaces it with a plain goNext when the scratch pad reports
        // failure.
        removeProfileButton.setOnClickListener(view -> wipeDevice());

        continueButton = rootView.findViewById(R.id.continue_button);
        // Continue first broadcasts the FETCH_COMPLETE action through the application context,
        // then finishes the navigation flow, so receivers are told before the flow ends.
        continueButton.setOnClickListener(view -> {
            Intent broadcast = new Intent();
            broadcast.setAction("com.fenvilix.framework.imei.FETCH_COMPLETE");
            context.getApplicationContext().sendBroadcast(broadcast);
            getPlayer().nav().complete();
        });

        return rootView;
    }

    @Override
    public void selected() {
        super.selected();
        // Clears any progress overlay left from the previous step before deciding what to show.
        ProgressBar.remove();
        // SUCCESS is compared with Boolean values, so a missing scratch pad, a missing key or a
        // non-Boolean value matches neither branch and the layout stays as inflated.
        if (getPlayer().getScratchPad() != null && getPlayer().getScratchPad().get("SUCCESS") != null && getPlayer().getScratchPad().get("SUCCESS").equals(false)) {
            TextView textView = rootView.findViewById(R.id.sub_title);
            textView.setText(context.getString(R.string.common__imei_failure_message));
            continueButton.setVisibility(View.GONE);
            // On failure the remove button is reused as Next and no longer wipes the device.
            removeProfileButton.setText(context.getString(R.string.common__next));
            removeProfileButton.setOnClickListener(v -> getPlayer().nav().goNext());
        } else if (getPlayer().getScratchPad() != null && getPlayer().getScratchPad().get("SUCCESS") != null && getPlayer().getScratchPad().get("SUCCESS").equals(true)) {
            // Continue stays disabled until the update reports success.
            continueButton.setEnabled(false);
            updateDeviceImei();
        }
    }

    public final void updateDeviceImei() {
        // With BMP enabled only the asset id is updated through the web service; otherwise
        // ImeiUtils sends the full device details.
        if (new SettingsAdapter(context).isBMPEnabled()) {
            updateAssetOnServer(context);
        } else {
            ImeiUtils imei = new ImeiUtils();
            // The returned Bundle starts empty; the enqueued callbacks write success and, on
            // failure, error into it later.
            final Bundle result = imei.updateDeviceIMEI(context);
            ProgressBar.add(requireActivity());

            // The update runs asynchronously; check its result after a short delay
            new CountDownTimer(3000, 1000) {
                // Ticks every second but does no work; only onFinish inspects the result.
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // No success key means no callback has run yet, so start() repeats the same
                    // 3-second wait; a reply that arrives after 7 seconds is seen on the third
                    // finish, at 9 seconds.
                    if (result != null && !result.containsKey("success")) {
                        start();
                        return;
                    }
                    ProgressBar.remove();

                    // Success hides the remove option and enables Continue, and
                    // FirebaseColor.detectButton is run again after the enabled state changes.
                    if (result != null && result.getBoolean("success")) {
                        removeProfileButton.setVisibility(View.GONE);
                        continueButton.setEnabled(true);
                        FirebaseColor.detectButton(continueButton);
                    } else if (result != null && !result.getBoolean("success")) {
                        removeProfileButton.setVisibility(View.GONE);
                        continueButton.setEnabled(false);
                        FirebaseColor.detectButton(continueButton);
                        // The error text is either an HTTP status code written as text or a
                        // network error string from ImeiUtils.
                        showErrorDialog(result.getString("error"));
                    }
                }
            }.start();
        }
    }

    /**
     * The dialog is not cancelable, so only OK closes it; OK hides the remove button and completes
     * the navigation flow.
     */
    public final void showProfileRemovedDialog() {

        // Skipped when the fragment is detached, because the dialog builder needs an activity.
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(com.fenvilix.R.string.common_profile_removed))
                .setMessage(context.getString(R.string.common__profile_removed_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    removeProfileButton.setVisibility(View.GONE);
                    getPlayer().nav().complete();
                }).create();

        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public final void wipeDevice() {
        Activity activity = getActivity();

        // Nothing happens if the fragment is detached or its activity is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // The dialog is shown only after wipeData, which needs device-admin rights. Without them
            // the call throws, the exception is only logged, and no dialog is shown.
            DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            assert dpm != null;
            // A flags value of 0 asks for no extra wipe options.
            dpm.wipeData(0);
            showProfileRemovedDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the asset-id service directly and shows a progress overlay until either callback
     * removes it; both outcomes hide the remove button, and only a successful HTTP response
     * enables Continue.
     */
    public final void updateAssetOnServer(Context context) {
        ProgressBar.add(requireActivity());
        SubscriptionCodeVerifyService ws = new SubscriptionCodeVerifyService(context);
        ws.updateAssetId().enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                ProgressBar.remove();
                if (response.isSuccessful()) {
                    removeProfileButton.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    FirebaseColor.detectButton(continueButton);
                } else {
                    removeProfileButton.setVisibility(View.GONE);
                    continueButton.setEnabled(false);
                    FirebaseColor.detectButton(continueButton);
                    // A non-2xx response shows its HTTP reason phrase as the error message.
                    showErrorDialog(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                ProgressBar.remove();
                removeProfileButton.setVisibility(View.GONE);
                continueButton.setEnabled(false);
                FirebaseColor.detectButton(continueButton);
                // Network or conversion failures show the throwable's localized message.
                showErrorDialog(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Error dialog used by both update paths; it cannot be dismissed by tapping outside it.
     */
    public final void showErrorDialog(String errorMessage) {
        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common__retry), (dialogInterface, which) -> {
                    // Retry goes back one step when no device identifier has been saved; otherwise
                    // it reruns updateDeviceImei, which reads the BMP setting again.
                    if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                        getPlayer().nav().goBack();
                    } else {
                        updateDeviceImei();
                    }
                }).setNegativeButton(getString(R.string.common__ok), (dialog, which) -> {
                    // OK cancels the dialog and then the whole navigation flow.
                    dialog.cancel();
                    getPlayer().nav().cancel();
                }).create();
        alertDialog.show();

        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

}
