/*
 * Persists the current registration checkpoint through a StateAdapter under the key "Checkpoint"
 * and turns it into a scene launched in PlayerActivity. The constructor seeds Splash when nothing
 * is stored, so run can always read a state. run picks a scene for the stored checkpoint, and some
 * checkpoints fall forward to others through run(CheckPoint), which saves the new checkpoint
 * before running again. Success and Home have no case of their own and send the hub home, and
 * UpsellCompleteEvent ends the upsell play by either creating a subscription or going home.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.Serializable;

public class RegistrationFlow {
    public static final String TAG = "RegistrationFlow";

    public Context context;
    public IHub hub;

    /**
     * Each checkpoint carries the scene name used with the hub's "Registration" group, or null
     * when it has none; run uses literal names, and getScene is read only by
     * getSceneForCheckPoint.
     */
    public enum CheckPoint {
        Splash("SPLASH"), Start(null), Gateway(null), CreateAccount("CREATEACCOUNT"),
        DeviceManagement("DEVICEMANAGEMENT"), Verify("PHONEVERIFY"), VerifyPolicy("POLICYVERIFY"),
        CodeVerify("CODEVERIFY"), Login("LOGIN"), Success(
                "REGSUCCESS"), Upsell(null), Home(null);

        String scene;

        CheckPoint(String scene) {
            this.scene = scene;
        }

        public String getScene() {
            return scene;
        }

    }

    /**
     * Serializable wrapper so StateAdapter can store the checkpoint.
     */
    public static class CheckPointState implements Serializable {
        public CheckPoint checkPoint;
    }

    public StateAdapter<CheckPointState> stateAdapter;

    public RegistrationFlow(Context context) {

        this.context = context;

        this.stateAdapter = new StateAdapter<>(context, CheckPointState.class, "Checkpoint");

        hub = Hub.getInstance(context);

        // Only an empty store is seeded; an existing checkpoint is kept, so each new instance from
        // get resumes where the last one stopped.
        CheckPointState state = stateAdapter.getState(context);
        if (state == null) {
            setState(RegistrationFlow.CheckPoint.Splash);
        }
    }

    /*
     * This version of run is used to externally force the registration flow to a certain checkpoint
     */
    public boolean run(RegistrationFlow.CheckPoint checkPoint) {
        // Saves before running, so the forced checkpoint is also the one resumed next time.
        setState(checkPoint);
        return run();
    }

    public void setState(RegistrationFlow.CheckPoint checkPoint) {
        CheckPointState state = new CheckPointState();
        state.checkPoint = checkPoint;
        // Replaces the stored checkpoint with a fresh state object that holds nothing else.
        stateAdapter.saveState(context, state);
    }

    /*
     * Run the registration flow starting from the last recorded checkpoint.
     *
     * Returns true if the function launches a scene or goes home,
     * otherwise false indicates that there was nothing to launch
     */
    public boolean run() {

        CheckPointState state = stateAdapter.getState(context);

        PlayBuilder playBuilder = PlayBuilder.Builder();
        SettingsAdapter settingsAdapter = new RegSettings(context);

        // Case order matters: Splash falls through into Start when the splash scene adds no parts.
        switch (state.checkPoint) {


            case Splash:
                playBuilder.play(SplashScene.get().getPlay(context));

                if (playBuilder.hasParts()) {
                    break;
                }

            case Start:
                playBuilder.play(FeatureScene.get().getPlay(context));

                // With no feature scene either, the next checkpoint comes from resources and
                // settings: when accounts are used in the flow it is Login if sign-up is not
                // allowed and CreateAccount otherwise, else Verify; each is saved and run
                // recursively.
                if (!playBuilder.hasParts()) {
                    if (context.getResources().getBoolean(R.bool.accountUsedInFlow)) {
                        if (!settingsAdapter.isSignUpAllowed()) {
                            return run(RegistrationFlow.CheckPoint.Login);
                        }
                        return run(RegistrationFlow.CheckPoint.CreateAccount);
                    } else {
                        return run(RegistrationFlow.CheckPoint.Verify);
                    }
                }

                break;

            case CreateAccount:
            case Gateway:
                // Gateway and CreateAccount share the create-account scene; when it is empty the
                // flow jumps to Home, which the default case turns into goHome.
                playBuilder.play(hub.getScene("Registration", "CREATEACCOUNT"));
                if (!playBuilder.hasParts()) {
                    return run(RegistrationFlow.CheckPoint.Home);
                }
                break;

            case DeviceManagement:
                playBuilder.play(hub.getScene("Registration", "DEVICEMANAGEMENT"));
                // DeviceManagement, VerifyPolicy and Login have no fallback, so an empty scene
                // makes run return false.
                break;

            case Verify:
                playBuilder.play(hub.getScene("Registration", "PHONEVERIFY"));
                if (!playBuilder.hasParts()) {
                    return run(RegistrationFlow.CheckPoint.Home);
                }
                break;

            case VerifyPolicy:
                playBuilder.play(hub.getScene("Registration", "POLICYVERIFY"));
                break;

            case CodeVerify:
                playBuilder.play(hub.getScene("Registration", "CODEVERIFY"));
                if (!playBuilder.hasParts()) {
                    return run(RegistrationFlow.CheckPoint.Home);
                }
                break;

            case Login:
                playBuilder.play(hub.getScene("Registration", "LOGIN"));
                break;

            case Upsell:
                // Registered users replay verification, phone-verify when the phone number is the
                // auth code and policy-verify otherwise, and the play's events are replaced so
                // that only UpsellCompleteEvent runs at its end; unregistered users are sent to
                // CreateAccount.
                if (settingsAdapter.getRegistered()) {
                    if (settingsAdapter.usePhoneAsAuthCode()) {
                        playBuilder.play(hub.getScene("Registration", "PHONEVERIFY"));
                    } else {
                        playBuilder.play(hub.getScene("Registration", "POLICYVERIFY"));
                    }
                    playBuilder.clearEvents().addEvent(UpsellCompleteEvent.class);
                } else {
                    return run(RegistrationFlow.CheckPoint.CreateAccount);
                }
                break;

            default:
                // Covers Success and Home, and returns true because going home counts as a launch.
                hub.goHome();
                return (true);
        }

        // Only cases that broke out of the switch reach this point; true means a play was
        // launched.
        if (playBuilder.hasParts()) {
            launch(context, playBuilder.build());
            return (true);
        }

        return (false);

    }

    public Play getSceneForCheckPoint(CheckPoint checkPoint) {
        // Stores the requested checkpoint even when nothing is returned.
        setState(checkPoint);

        if (checkPoint.getScene() != null) {
            // Verify and DeviceManagement launch through run and then return null, and Verify runs
            // VerifyPolicy, which overwrites the stored checkpoint; other checkpoints with a scene
            // name return the hub's scene without launching it, and those without one return null.
            if (checkPoint == CheckPoint.Verify) {
                run(CheckPoint.VerifyPolicy);
            } else if (checkPoint == CheckPoint.DeviceManagement){
                run(checkPoint);
            } else {
                return hub.getScene("Registration", checkPoint.getScene());
            }
        }

        return null;
    }

    public void launch(Context context, Play play) {
        PlayerActivity.run(context, play);
    }

    public static class UpsellCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean isSuccess) {
            if (isSuccess) {
                RegSettings regSettings = new RegSettings(context.getApplicationContext());
                // With phone-as-auth-code and a verified phone, the device phone number becomes
                // the auth code and the device controller raises progress and then
                // CreateSubscription; otherwise Home is saved, the hub goes home and the player
                // completes.
                if (regSettings.usePhoneAsAuthCode() && regSettings.isPhoneVerified()) {
                    regSettings.setAuthCode(regSettings.getDevicePhoneNo());
                    DeviceController.events(context.getApplicationContext()).raiseEvent(IProgressEvent.class).raiseEvent(CreateSubscription.class);
                } else {
                    RegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Home);
                    player.nav().complete();
                }
            } else {
                // An unsuccessful upsell goes home and cancels the player.
                Hub.getInstance(context).goHome();
                player.nav().cancel();
            }
        }
    }

    public static RegistrationFlow get(Context context) {
        // Returns a new instance on each call; state shared between instances lives only in the
        // StateAdapter store.
        return new RegistrationFlow(context);
    }

}
