package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.StoreTradeInFlow;
import com.fenvilix.start.Waits;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import jaltaria.tradein2.TradeEstimationFragment;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start of the trade-in tests: a registered device on the stand-in server, and the steps
 * from the feature's launch to its estimate.
 */
final class TradeStart implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;
    /** What the server stores, as it saves it. */
    final Path store;

    TradeStart() throws java.io.IOException {
        this(Path.of("stubs/data/operator.json"));
    }

    /** With the stand-in server reading the given operator data. */
    TradeStart(Path operator) throws java.io.IOException {
        Device.online(app);
        store = Files.createTempFile("trade-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, operator, store);
        SettingsAdapter settings = new SettingsAdapter(app);
        settings.setServerUrl(server.baseUrl());
        // What a finished registration leaves: the device known to the server with its keys,
        // the Home checkpoint, the registered flag and TradeIn enabled by the server's config.
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        ISettings hub = Hub.getSettings(app);
        hub.setRegistered(true);
        hub.setFeatureState(ConfigFeature.TradeIn, ConfigFeatureState.ENABLED);
        // What the IMEI capture step (ImeiFromSettingsFragment) stores once the user gave the IMEI.
        settings.setImei("356938035643809");
    }

    /** The operator data with its trade-in changed as given, in a file of the test's folder. */
    static Path operator(TemporaryFolder folder, Consumer<JsonObject> tradein) throws java.io.IOException {
        JsonObject operator = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        tradein.accept(operator.getAsJsonObject("tradein"));
        Path file = folder.newFile("operator.json").toPath();
        Files.writeString(file, operator.toString());
        return file;
    }

    /** What the server keeps: its devices and uploads. */
    JsonObject saved() throws java.io.IOException {
        return JsonParser.parseString(Files.readString(store)).getAsJsonObject();
    }

    @Override
    public void close() throws java.io.IOException {
        server.stop();
        Files.deleteIfExists(store);
    }

    /** Launches the feature as its dashboard card does and waits for the estimate screen's price. */
    PlayerActivity estimate() throws InterruptedException {
        assertTrue(Hub.getInstance(app).launch("TradeIn"));
        PlayerActivity player = follow();
        Waits.until("the estimate", () -> player.getFragment() instanceof TradeEstimationFragment
                && price(player) != null);
        return player;
    }

    /**
     * Starts the store trade-in as TradeInFeature.launch does when the build sets
     * isStoreTradeInFlow: trade mode on, the trade-in session manager, and the flow's play.
     */
    PlayerActivity storeFlow() {
        new DiagnosticsSettingsAdapter(app).setTradeEnabled(true);
        DiagnosticsSession.get(app).setTestSessionManager(new TradeTestManager(app));
        PlayerActivity.run(app, new PlayBuilder().play(new StoreTradeInFlow().getPlay(app)).build());
        return follow();
    }

    /** Taps the choice (an answer, a colour) with this text once the screen shows it. */
    static void tap(PlayerActivity player, String text) throws InterruptedException {
        Waits.until(text, () -> find(player.getWindow().getDecorView(), text) != null);
        View answer = find(player.getWindow().getDecorView(), text);
        while (!answer.isClickable())
            answer = (View) answer.getParent();
        answer.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    PlayerActivity follow() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    static String price(PlayerActivity player) {
        return shown(player, R.id.primaryPriceText);
    }

    static String shown(PlayerActivity player, int id) {
        TextView view = player.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.getText().length() > 0
                ? view.getText().toString() : null;
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title != null ? title.getText().toString() : null;
    }
}
