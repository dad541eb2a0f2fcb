/*
 * Base broadcast receiver that stores the received context and intent, then calls the subclass's
 * runDiagnostics only when settings show the Diagnostics feature as enabled.
 */
package jaltaria.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

public abstract class DiagnosticsReceiver extends BroadcastReceiver {

    /**
     * Set before runDiagnostics, so subclasses can read the triggering intent and application
     * context there.
     */
    public Intent receivedIntent;

    public Context appContext;

    public abstract void runDiagnostics();

    public DiagnosticsSettingsAdapter settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.appContext = context.getApplicationContext();
        this.receivedIntent = intent;

        settings = new DiagnosticsSettingsAdapter(context);

        if (settings.getFeatureState(ConfigFeature.Diagnostics).equals(ConfigFeatureState
                .ENABLED)) {
            runDiagnostics();
        }
    }
}
