/*
 * Runs the request that consumes the fault check licence or fetches its config, then moves the
 * player to its next step. onCreateView inflates an empty layout and calls
 * callConsumeFeatureLicence. That method subscribes a failure listener and a success listener on
 * the Hub event bus, shows a progress bar, then starts the web call chosen by
 * SettingsAdapter.isBMPEnabled(). Success completes the player step; failure offers retry or exit.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCodesWS;

import timber.log.Timber;

/**
 * This fragment has a simple responsibility of consuming the feature license and
 * then nav onward to the next play.
 */
public class ConsumeFeatureLicenceFragment extends PlayerBaseFragment {

    /**
     * Listeners are subscribed before the request starts, so an event raised during the request
     * already has a handler.
     */
    private void callConsumeFeatureLicence() {

        final FaultCheckSettings fcSettings = new FaultCheckSettings(context);


        // Register for failed Fault Check config retrieval
        Hub.getInstance(context).events().subscribe(new FaultCodesWS.IFaultCodesFailedEvent() {

            @Override
            public void onEvent(Context aContext, String Errormessage) {
                Timber.d("FaultCodes Failed Event");

                // Events can arrive after the fragment is deselected or detached; this guard keeps
                // the dialog and navigation off a fragment that isn't current.
                if (isSelected() && isAdded()) {
                    ProgressBar.remove();
                    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                            .setMessage(Errormessage)
                            .setPositiveButton(aContext.getString(R.string.common__retry).toUpperCase(), (dialog, which) -> {

                                dialog.dismiss();

                                // Retry always re-fetches the config, even when the flow began by
                                // consuming the licence; the subscribed listeners handle the new
                                // result.
                                ProgressBar.add(getPlayer().getActivity());
                                FaultCodesWS faultCodesWS = new FaultCodesWS(aContext);
                                faultCodesWS.getFaultCheckConfig();
                            })
                            .setNegativeButton(aContext.getString(R.string.health_checker__exit_upper), (dialog, which) -> {
                                dialog.dismiss();
                                ProgressBar.remove();
                                // Exit shuts down the whole player rather than going back one
                                // step.
                                getPlayer().nav().shutDown();
                            })
                            .show();
                }
            }
        });

        // Register for successful Fault Check config retrieval
        Hub.getInstance(context).events().subscribe(new FaultCodesWS.IFaultCodesReceivedEvent() {
            @Override
            public void onEvent(Context context) {

                Log.d("FaultCheck", "FaultCodes Received Event");

                if (isSelected() && isAdded()) {
                    ProgressBar.remove();

                    // Unsubscribes this success listener so a later received event doesn't
                    // complete the step a second time.
                    Hub.getInstance(context).events().unSubscribe(this);

                    // Sets a boolean to confirm the backend was called to consume licence/get data
                    fcSettings.setBoolean("journeyIdCalled", true);

                    getPlayer().nav().complete();
                }
            }
        });


        // Stays visible until one of the listeners removes it.
        ProgressBar.add(getPlayer().getActivity());

        if (new SettingsAdapter(context).isBMPEnabled()) {
            FaultCodesWS consumeLicenceWS = new FaultCodesWS(context);
            consumeLicenceWS.consumeFaultCheckLicense();
        } else {

            FaultCodesWS faultCodesWS = new FaultCodesWS(context);
            faultCodesWS.getFaultCheckConfig();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.empty_fragment, container, false);

        this.callConsumeFeatureLicence();

        return v;
    }
}
