/*
 * Registers every device-test scene with the feature hub and starts them in the player, based on
 * what `launch` is given. `initialise` creates a quiet notification channel on Android O and
 * later, creates the shared `DiagnosticsSession`, and registers one scene per key. `launch` routes
 * by argument. With no arguments it plays the full sequence. The SDK flag or
 * "SDK_CONFIGURED_TESTS" sends it to the SDK path, and "RUN_TRADE_FLOW" starts the trade flow.
 * `CONFIGURED_TESTS` rebuilds a sequence from tests saved in shared preferences, and any other
 * argument is looked up as a scene key. SDK tests are first fetched from a web service and stored;
 * a later launch builds a sequence from that stored config.
 */
package com.fenvilix.healthchecker.feature;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.GenericSummaryScene;
import com.fenvilix.healthchecker.ui.plays.ImeiCapturePlay;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioEarpieceTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioHeadphoneTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioSpeakerTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryChargingScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryDrainScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryStatusScene;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraBackFlashTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraBackTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraFrontFlashTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraFrontTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.GlassTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.MicrophoneTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.QRCodeScene;
import com.fenvilix.healthchecker.ui.plays.scenes.TouchTestScene;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.webservices.LibraryAllTestsWS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jaltaria.preferences.PreferenceResolver;
import jaltaria.diagnostics.DiagnosticsSessionManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Device Tests Feature
 * -- use to run any and all device tests
 * <p>
 */
public class DeviceTestsFeature extends FeatureBase {
    public static final String TAG = "DeviceTestsFeature";
    public static final String ID = "DeviceTests";
    /**
     * Id of the channel created in `createNotificationChannel`; the channel's visible name comes
     * from a string resource.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Device Tests";

    /**
     * Scene keys are all upper case because `launch` upper-cases its action with `Locale.ROOT`
     * before looking it up, so callers may pass any casing.
     */
    public static final String GLASS_TEST_ONLY_SCENE = "GLASSTESTONLY";
    public static final String TOUCH_TEST_ONLY_SCENE = "TOUCHTESTONLY";
    public static final String QR_CODE_SCENE = "QRCODEONLY";
    public static final String CONFIGURED_TESTS_SCENE = "CONFIGURED_TESTS";
    public static final String BUTTON_TESTS_SCENE = "BUTTONTESTSONLY";
    public static final String GENERIC_RESULTS_SCENE = "RESULTS";
    public static final String MICROPHONE_TEST_SCENE = "MICROPHONETESTONLY";
    public static final String AUDIO_SPEAKER_TEST_SCENE = "AUDIOSPEAKERONLY";
    public static final String AUDIO_EARPIECE_TEST_SCENE = "AUDIOEARPIECETESTONLY";
    public static final String AUDIO_HEADPHONE_TEST_SCENE = "AUDIOHEADPHONETESTONLY";
    public static final String CAMERA_FRONT_TEST_SCENE = "CAMERAFRONTTESTONLY";
    public static final String CAMERA_BACK_TEST_SCENE = "CAMERABACKTESTONLY";
    public static final String CAMERA_FRONT_FLASH_TEST_SCENE = "CAMERAFRONTFLASHTESTONLY";
    public static final String CAMERA_BACK_FLASH_TEST_SCENE = "CAMERABACKFLASHTESTONLY";
    public static final String BATTERY_STATUS_TEST_SCENE = "BATTERYSTATUSTESTONLY";
    public static final String BATTERY_DRAIN_TEST_SCENE = "BATTERYDRAINTESTONLY";
    public static final String BATTERY_CHARGING_TEST_SCENE = "BATTERYCHARGINGTESTONLY";

    /**
     * Played when `launch` gets null or no arguments.
     */
    public static final String ALL_TESTS_SCENE = "ALLTESTS";
    public static final String IMEI_CAPTURE_SCENE = "IMEICAPTURE";

    public DeviceTestsFeature(Context context) {
        super(context);
    }

    /**
     * Scenes are registered through `setSceneIfNotPresent`. `CONFIGURED_TESTS_SCENE` is not
     * registered here, because its test list is only known at launch time.
     */
    @Override
    public void initialise() {
        // `NotificationChannel` exists only from API 26, which is why `createNotificationChannel`
        // carries `RequiresApi` and is guarded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        //force initialization of the DiagnosticsSession
        DiagnosticsSession.get(context);

        // `TestSequencePlay` built without a list serves as the full "all tests" sequence.
        setSceneIfNotPresent(ALL_TESTS_SCENE, new TestSequencePlay());
        setSceneIfNotPresent(GLASS_TEST_ONLY_SCENE, new GlassTestScene());
        setSceneIfNotPresent(QR_CODE_SCENE, new QRCodeScene());
        setSceneIfNotPresent(TOUCH_TEST_ONLY_SCENE, new TouchTestScene());
        setSceneIfNotPresent(BUTTON_TESTS_SCENE, new ButtonTestsScene());
        setSceneIfNotPresent(GENERIC_RESULTS_SCENE, new GenericSummaryScene());
        setSceneIfNotPresent(MICROPHONE_TEST_SCENE, new MicrophoneTestScene());
        setSceneIfNotPresent(AUDIO_SPEAKER_TEST_SCENE, new AudioSpeakerTestScene());
        setSceneIfNotPresent(AUDIO_EARPIECE_TEST_SCENE, new AudioEarpieceTestScene());
        setSceneIfNotPresent(AUDIO_HEADPHONE_TEST_SCENE, new AudioHeadphoneTestScene());
        setSceneIfNotPresent(CAMERA_FRONT_TEST_SCENE, new CameraFrontTestScene());
        setSceneIfNotPresent(CAMERA_BACK_TEST_SCENE, new CameraBackTestScene());
        setSceneIfNotPresent(CAMERA_FRONT_FLASH_TEST_SCENE, new CameraFrontFlashTestScene());
        setSceneIfNotPresent(CAMERA_BACK_FLASH_TEST_SCENE, new CameraBackFlashTestScene());
        setSceneIfNotPresent(BATTERY_STATUS_TEST_SCENE, new BatteryStatusScene());
        setSceneIfNotPresent(BATTERY_DRAIN_TEST_SCENE, new BatteryDrainScene());
        setSceneIfNotPresent(BATTERY_CHARGING_TEST_SCENE, new BatteryChargingScene());
        setSceneIfNotPresent(IMEI_CAPTURE_SCENE, new ImeiCapturePlay());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Uses the application context's notification service; the result is null-checked before
        // use.
        NotificationManager notificationManager = (NotificationManager) this.context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String description = context.getString(R.string.common__notif_channel_description);
        // Low importance, with lights, vibration and badge turned off, keeps notifications on this
        // channel silent.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, description, importance);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public boolean launch(String... args) {
        // Parts are added to `builder` only on the scene paths; the SDK and trade-flow paths
        // return early without using it.
        PlayBuilder builder = new PlayBuilder();
        if (args == null || args.length == 0) {
            builder.play(getScene(ALL_TESTS_SCENE));
        } else {
            // The `isSdk` resource flag overrides any argument. When it is true, every non-empty
            // launch takes the SDK path.
            if (this.context.getResources().getBoolean(R.bool.isSdk) || (args.length > 0 && args[0]
                .equalsIgnoreCase("SDK_CONFIGURED_TESTS"))) {
                getSdkTests();

                // Returns true even when `getSdkTests` has only started a network request and
                // nothing has been shown yet.
                return true;
            }

            String action = args[0];

            if (action != null) {
                if (args.length > 0 && args[0].equalsIgnoreCase("RUN_TRADE_FLOW")) {
                    // The trade test manager is installed on the shared session before the trade
                    // play starts, so that play records into it.
                    DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
                    PlayerActivity.run(this.context, new TradeFlow().getPlay(this.context));

                    return true;
                } else if (args.length > 0 && args[0].equalsIgnoreCase(CONFIGURED_TESTS_SCENE)) {
                    // Removed first so the sequence is rebuilt from the current preferences on
                    // each launch; otherwise the older scene would stay registered.
                    removeScene(CONFIGURED_TESTS_SCENE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setSceneIfNotPresent(CONFIGURED_TESTS_SCENE, new TestSequencePlay(getTestsFromSharedPrefs()));
                    }
                    builder.play(getScene(CONFIGURED_TESTS_SCENE));
                } else {
                    // Example: "glassTestOnly" becomes "GLASSTESTONLY" and matches
                    // `GLASS_TEST_ONLY_SCENE`. An unknown key leaves the builder empty, so
                    // `launch` returns false.
                    if (getScene(action.toUpperCase(Locale.ROOT)) != null) {
                        builder.play(getScene(action.toUpperCase(Locale.ROOT)));
                    }
                }
            }
        }

        // The builder has no parts only when the action matched no scene.
        if (builder.hasParts()) {
            PlayerActivity.run(this.context, builder.build());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void shutDown() {
    }

    /**
     * Reads a JSON array of test configs stored under the enabled-config key of the resolved
     * preferences file, then turns it into test types with `TestConfigParser`. A missing or empty
     * value yields an empty list, which gives a sequence with no tests.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private List<TestType> getTestsFromSharedPrefs() {
        PreferenceResolver prefResolver = new PreferenceResolver(this.context);
        String prefsFileName = prefResolver.getPrefsFileName();
        SharedPreferences pref = this.context
            .getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        String enabledTests =
            pref.getString(prefResolver.getEnabledConfigKey(prefsFileName), "");

        if (TextUtils.isEmpty(enabledTests)) {
            return new ArrayList<>();
        }

        List<TestConfigDTOBase> configTests =
            GsonUtils.stringToArrayList(enabledTests, TestConfigDTOBase[].class);

        return new TestConfigParser().parseConfig(this.context, configTests);
    }

    /**
     * Fetches the SDK test configs only on the first call. The callback stores them, marks them
     * retrieved and installs a `DiagnosticsSessionManager`, but starts no tests. A later call
     * finds them retrieved and launches them, unless the `isSdk` flag is set, in which case that
     * call does nothing.
     */
    private void getSdkTests() {
        final SdkTestSettings sdkTestSettings = new SdkTestSettings(context);
        if (!sdkTestSettings.hasTestConfigsRetrieved()) {
            LibraryAllTestsWS libraryAllTestsWS = new LibraryAllTestsWS(context);
            libraryAllTestsWS
                .getLibraryTests(Hub.getSettings(context).getTagCode())
                .enqueue(new Callback<List<TestConfigDTO>>() {
                    @Override
                    public void onResponse(@NotNull Call<List<TestConfigDTO>> call,
                        @NotNull Response<List<TestConfigDTO>> response) {
                        // On a non-successful response the retrieved flag stays unset, so the next
                        // call fetches again.
                        if (response.isSuccessful()) {
                            try {
                                assert response.body() != null;
                                List<TestConfigDTO> testConfigs = response.body();
                                DiagnosticsSession.get(context).setTestSessionManager(new DiagnosticsSessionManager(
                                    context));

                                sdkTestSettings.setTestConfigsRetrieved(true);
                                sdkTestSettings.storeSdkTestsConfig(testConfigs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG, "Sdk tests response not successful");
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<List<TestConfigDTO>> call,
                        @NotNull Throwable t) {
                        // A network failure only logs; the retrieved flag stays unset, so the next
                        // call retries.
                        Log.e(TAG, "Sdk tests response failed");
                    }
                });
        } else if (!context.getResources().getBoolean(R.bool.isSdk)) {
            launchSdkTests(sdkTestSettings);
        }
    }

    /**
     * Rebuilds `CONFIGURED_TESTS_SCENE` from the stored SDK config and plays it at once. Below API
     * 26 the list stays empty, so the sequence has no tests.
     */
    private void launchSdkTests(final SdkTestSettings sdkTestSettings) {
        PlayBuilder builder = new PlayBuilder();
        removeScene(CONFIGURED_TESTS_SCENE);
        TestConfigParser testConfigParser = new TestConfigParser();
        List<TestType> testTypes = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            testTypes = testConfigParser
                .parseConfig(this.context, sdkTestSettings.getStoredSdkTestsConfig());
        }
        TestSequencePlay testSequencePlay = new TestSequencePlay(testTypes);
        setSceneIfNotPresent(CONFIGURED_TESTS_SCENE, testSequencePlay);
        builder.play(testSequencePlay.getPlay(context));
        PlayerActivity.run(this.context, builder.build());
    }
}
