/*
 * Shows the last sign-out step of a validation flow. It checks whether the device is still signed
 * in to Google and whether the contacts permission is granted, then picks one of three screens.
 * onCreate registers the permission launcher and onCreateView inflates and wires the layout. Both
 * onResume and the permission result call checkState, which maps the two checks to a State that
 * setViews renders. When no Google account remains, setViews replaces the current play with the
 * completion scene, and a results link builds the test summary and opens it either in an SDK play
 * or through the hub.
 */
package com.fenvilix.validation.validation.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.validation.R;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.utils.DeviceHealthUtils;
import com.fenvilix.validation.validation.scenes.ValidationCompleteScene;

/**
 * The visible screen is driven by checkState. The GOOGLE_ACCOUNT_ACCESS and GOOGLE_NOT_SIGNED_OUT
 * branches of setViews dereference the view fields below, so they depend on wireView having run in
 * onCreateView first.
 */
@SuppressLint("LogNotTimber")
public class ValidationExternalIdentifierCompletedFragment extends PlayerBaseFragment implements IPlayFragment {
    public static final String TAG = "ValidationGoogleFrag";
    public TextView screenTitleText;
    public TextView accountStatus;
    public Button settingsButton;
    public LinearLayout stepsLayout;
    public LinearLayout signedOutLayout;
    /**
     * Created in onCreate through registerForActivityResult, which has to be called before the
     * fragment is started; the snackbar action in setViews launches it with READ_CONTACTS.
     */
    public ActivityResultLauncher<String> permissionLauncher;
    public final ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();

    /**
     * Set when the summary is opened through the SDK flow and cleared again in onResume.
     */
    public boolean isResultsClicked = false;
    /**
     * Root of the inflated layout; wireView looks up every child view through it.
     */
    public View view;

    /**
     * Screen variants chosen by checkState: still signed in with the contacts permission, no
     * Google account left, or still signed in without the permission.
     */
    public enum State {
        GOOGLE_NOT_SIGNED_OUT,
        GOOGLE_ACCOUNT_ACCESS,
        NO_ACCOUNTS_PERMISSION
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_validation_completed_google_sign_out,
                container, false);
        wireView();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup event handler for account permission modal
        permissionLauncher = registerForActivityResult(permissionContract, isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());

            // On denial, if the system would still show a rationale the user can be asked again,
            // so checkState re-runs and, while the account is still present, shows the snackbar
            // again; otherwise the refusal is stored as permanent and the settings dialog is
            // offered.
            if (!isGranted) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                        Manifest.permission.READ_CONTACTS)) {
                    checkState();
                } else {
                    // permission permanently denied: remember it
                    Hub.getSettings(context).setAttribute(
                            "DENIED_SETTINGS_PERMANENTLY",
                            "true");

                    // offer to open the app's settings
                    showGoToSettingsDialog(context.getString(R.string.common__phone_permission));
                }
            } else {
                // Permission is granted
                new DiagnosticsSettingsAdapter(context).setOreoAccountCheckComplete(true);
                // Runs after recording the completed account check, so a grant moves the screen to
                // GOOGLE_NOT_SIGNED_OUT or GOOGLE_ACCOUNT_ACCESS depending on the sign-in state.
                checkState();
            }
        });
    }


    private void wireView() {
        Button resultsButton = view.findViewById(R.id.textLink);
        // The results link and the settings button are the only controls given click handlers; the
        // remaining views are stored for setViews or filled once here.
        resultsButton.setOnClickListener(v -> launchTestSummary());

        signedOutLayout = view.findViewById(R.id.accountsSignedOutView);
        stepsLayout = view.findViewById(R.id.stepsLayout);
        accountStatus = view.findViewById(R.id.accountsStatus);
        screenTitleText = view.findViewById(R.id.screenTitleTxt);

        // Each step string is passed through HtmlUtils.fromHtml so markup in the resource shows as
        // formatting rather than as literal tags.
        TextView stepOne = (view.findViewById(R.id.stepOneValidation));
        stepOne.setText(HtmlUtils.fromHtml(context,
                getResources().getString(R.string.validation__sign_out_step_one)));

        TextView stepTwo = view.findViewById(R.id.stepTwoValidation);
        stepTwo.setText(HtmlUtils.fromHtml(context,
                getResources().getString(R.string.validation__sign_out_step_two)));

        TextView stepThree = view.findViewById(R.id.stepThreeValidation);
        stepThree.setText(HtmlUtils.fromHtml(context,
                getResources().getString(R.string.validation__sign_out_step_three)));

        TextView stepFour = view.findViewById(R.id.stepFourValidation);
        stepFour.setText(HtmlUtils.fromHtml(context,
                getResources().getString(R.string.validation__sign_out_step_four)));

        settingsButton = view.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(v -> showAccountSettings());
    }

    /**
     * Synchronized on the fragment, so overlapping calls run one after another. A
     * ValidationTestManager is installed as the session's test manager and the result set is built
     * before either summary screen is opened.
     */
    private synchronized void launchTestSummary() {
        DiagnosticsSession.get(context).setTestSessionManager(new ValidationTestManager(context));

        DeviceHealthUtils.createSetOfTestsResults(context);

        // With isUsdkEnabled set, the summary runs as a new PlayerActivity from the common SDK
        // flow and the flag records that; otherwise the hub opens the RESULTS entry of
        // DeviceTests.
        if (ClientSettings.getKeyValue(context, "isUsdkEnabled")) {
            isResultsClicked = true;
            PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, true, null));
        } else {
            Hub.getInstance(context).launch("DeviceTests",
                    "RESULTS");
        }
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onResume() {
        super.onResume();
        // Returning from the SDK summary clears isResultsClicked. checkState then runs on every
        // resume, so an account removed in system settings updates the screen when the user comes
        // back.
        if (ClientSettings.getKeyValue(context, "isUsdkEnabled")) {
            if (isResultsClicked) {
                isResultsClicked = false;
            }
        }
        checkState();
    }

    @Override
    public void selected() {
        super.selected();
        // Being shown marks the sign-out step as reached in client settings, whether or not the
        // account is actually gone yet.
        ClientSettings.setKeyValue(context, "isGoogleSignOutComplete", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Example: still signed in with contacts granted gives GOOGLE_NOT_SIGNED_OUT; still signed in
     * without the permission gives NO_ACCOUNTS_PERMISSION; signed out gives GOOGLE_ACCOUNT_ACCESS
     * whatever the permission state.
     */
    public final void checkState() {
        boolean isStateOnly = !UsageSummaryManager.isGoogleSignedOut(context);
        setViews((isStateOnly
                ? (PermissionHelper.hasPermission(context, UserPermission.CONTACTS)
                ? State.GOOGLE_NOT_SIGNED_OUT : State.NO_ACCOUNTS_PERMISSION)
                : State.GOOGLE_ACCOUNT_ACCESS));
    }

    /**
     * Opens the system sync settings screen, from which accounts can be managed.
     */
    public final void showAccountSettings() {
        startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
    }

    /**
     * This method determines what the view should show depending on whether the device has no
     * accounts or has Google account(s) or FAILED to get it due to a NO_ACCOUNTS_PERMISSION.
     */
    public final void setViews(State state) {
        switch (state) {
            case NO_ACCOUNTS_PERMISSION:
                // Only a snackbar is shown in this case; the visibility of the layouts is left as
                // it was.
                Log.d(TAG, "NO_ACCOUNTS_PERMISSION");
                // ask for the contacts permission
                Snackbar snackbar = SnackBarProvider.createSnackBar(requireActivity()
                                .findViewById(android.R.id.content),
                        context.getString(com.fenvilix.healthchecker.R.string.health_checker__no_accounts_permission_text),
                        BaseTransientBottomBar.LENGTH_INDEFINITE);

                snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                // This local view is the snackbar's own view and hides the view field. The message
                // may use up to five lines so the longer permission text is not cut off.
                View view = snackbar.getView();
                TextView textView = view
                        .findViewById(com.google.android.material.R.id.snackbar_text);
                if (textView != null) {
                    textView.setMaxLines(5);
                }
                // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped; the action
                // requests READ_CONTACTS if it is still missing, or re-runs checkState if it was
                // granted in the meantime.
                snackbar.setAction(requireActivity().getString(com.fenvilix.R.string.common__ok_upper), v -> {
                            if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)) {
                                // If the permission has not been granted
                                permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                            } else {
                                checkState();
                            }
                        }
                ).show();
                break;
            case GOOGLE_ACCOUNT_ACCESS:
                Log.d(TAG, "GOOGLE_ACCOUNT_ACCESS");
                stepsLayout.setVisibility(View.GONE);
                signedOutLayout.setVisibility(View.VISIBLE);
                screenTitleText.setText(R.string.validation__google_signed_out);
                accountStatus.setText(R.string.validation__no_google_accounts);
                settingsButton.setVisibility(View.GONE);
                // Replaces the current play with the completion scene, using backStack(false) so
                // that back does not return to this step.
                getPlayer().nav().backStack(false).replace(ValidationCompleteScene.get().getPlay(context));
                break;
            case GOOGLE_NOT_SIGNED_OUT:
                Log.d(TAG, "GOOGLE_NOT_SIGNED_OUT");
                screenTitleText.setText(R.string.health_checker__sign_out_of_google);
                stepsLayout.setVisibility(View.VISIBLE);
                signedOutLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void showGoToSettingsDialog(String granularMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
                R.style.AppCompatAlertDialogStyle);
        // The permission-denied template is filled with the given phrase, here the phone
        // permission label.
        String goToSettings = String.format(
                context.getString(R.string.common__permission_always_denied),
                granularMessage);
        // The dialog cannot be cancelled. The user must pick OK, which opens this app's details
        // page in system settings through a package URI, or Cancel, which shuts the player down.
        AlertDialog dialog = builder.setMessage(goToSettings)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialogInterface, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(context.getString(R.string.common__cancel),
                        (dialogInterface, which) -> getPlayer().nav().shutDown())
                .create();
        dialog.show();
        // Colors are applied after show() because an AlertDialog creates its buttons only once it
        // is shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }
}
