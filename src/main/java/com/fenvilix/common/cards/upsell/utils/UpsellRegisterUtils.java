/*
 * Shows either the registration dialog or the upsell dialog for a feature, depending on whether
 * the user is registered and on the feature's state. launchRegOrUpsell reads the settings from the
 * card's parent context and chooses between showRegistrationDialog and showUpsellDialog. Each of
 * those shows a dialog fragment on the activity's support fragment manager. UpsellDialogFragment
 * either offers a way into the registration flow or, when sign-up is not offered, shows only an
 * information message.
 */
package com.fenvilix.common.cards.upsell.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.cards.upsell.cards.RegisterCard;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

public class UpsellRegisterUtils {

    /**
     * These flow names are passed as the second argument to the Registration scene lookup, and the
     * upsell dialog picks one from the phone-as-auth-code setting.
     */
    public static final String REGISTRATION_FLOW_POLICYVERIFY = "POLICYVERIFY";
    public static final String REGISTRATION_FLOW_PHONEVERIFY = "PHONEVERIFY";

    public static void showRegistrationDialog(AppCompatActivity activity, ConfigFeature configFeature) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RegisterCard.RegistrationDialogFragment dialogFragment = new RegisterCard.RegistrationDialogFragment();
        Bundle args = new Bundle();
        // The feature is stored in the fragment arguments so the dialog can read it back after the
        // fragment is recreated.
        args.putSerializable("CONFIG_FEATURE", configFeature);
        dialogFragment.setArguments(args);
        dialogFragment.show(manager, "com.inhance.core.RegisterDialog");
    }

    /**
     * Returns true only when a dialog was shown. The parent's context is cast to
     * AppCompatActivity, so the card must be attached inside such an activity.
     */
    public static boolean launchRegOrUpsell(Card card, ConfigFeature configFeature) {
        // A card with no parent has no context to read settings from or to show a dialog on, so
        // nothing is shown.
        if (card.getParent() == null) {
            return false;
        }
        Context context = card.getParent().getContext();
        ISettings iSettings = Hub.getSettings(context);
        boolean ret = false;
        // Unregistered users get the registration dialog when the feature is available or needs an
        // account. Registered users get the upsell dialog only when the feature is available, so a
        // registered user with an unavailable feature gets false and no dialog.
        if (!iSettings.getRegistered()) {
            if (iSettings.getFeatureState(configFeature) == ConfigFeatureState.AVAILABLE || UpsellCards.featureNeedsAccount(context, configFeature)) {
                UpsellRegisterUtils.showRegistrationDialog((AppCompatActivity)context, configFeature);
                ret = true;
            }
        } else {
            if (iSettings.getFeatureState(configFeature) == ConfigFeatureState.AVAILABLE) {
                UpsellRegisterUtils.showUpsellDialog((AppCompatActivity)context);
                ret = true;
            }
        }
        return ret;
    }

    public static class UpsellDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Keeps this fragment instance across configuration changes instead of recreating it.
            setRetainInstance(true);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.upsell_alertdialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            SettingsAdapter settingsAdapter = new SettingsAdapter(getContext());
            // The registration buttons appear when sign-up is allowed or the auth field is shown.
            // Only when sign-up is disallowed and the auth field is hidden does the dialog fall
            // back to the info message with a single dismiss button.
            if (settingsAdapter.isSignUpAllowed() || !settingsAdapter.hideAuthField()) {
                builder.setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), (dialog, which) -> {
                    final String verificationFlow;
                    if (Hub.getSettings(getContext()).usePhoneAsAuthCode()) {
                        verificationFlow = REGISTRATION_FLOW_PHONEVERIFY;
                    } else {
                        verificationFlow = REGISTRATION_FLOW_POLICYVERIFY;
                    }
                    // Looks up the Registration scene for the chosen flow and runs it in the
                    // player.
                    Play play = Hub.getInstance(getContext()).getScene("Registration", verificationFlow);
                    PlayerActivity.run(getContext(), play);
                });
                builder.setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), (dialog, which) -> {
                    AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Not now clicked on Upsell dialog");
                    dialog.dismiss();
                });
            } else {
                TextView textView = view.findViewById(R.id.message_text);
                // Guards against a layout that has no message view.
                if (textView != null) {
                    textView.setText(R.string.common__upsell_info);
                }
                builder.setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), (dialog, which) -> {
                    dialog.dismiss();
                });
            }

            return builder.create();
        }
    }

    public static void showUpsellDialog(AppCompatActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        UpsellRegisterUtils.UpsellDialogFragment dialogFragment = new UpsellRegisterUtils.UpsellDialogFragment();
        dialogFragment.show(manager, "com.inhance.core.UpsellDialog");
    }
}
