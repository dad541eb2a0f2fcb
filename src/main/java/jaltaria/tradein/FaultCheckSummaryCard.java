/*
 * Builds the fault check summary card from FaultCheckSettings. It returns null when the feature is
 * disabled or no check has been initiated. An initiated check shows continue text, and a completed
 * one switches to either fault-found or no-fault text and button. The click prepares a fault check
 * test session, records the current feature and then runs the fault check play.
 */
package jaltaria.tradein;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

public class FaultCheckSummaryCard
{
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(final Context context)
    {
        String button = context.getString(R.string.common__get_started);
        String body = "";

        // The feature gate runs before any settings are read, so a disabled feature costs nothing
        // beyond this lookup.
        if (Hub.getSettings(context).getFeatureState(ConfigFeature.FaultCheck) != ConfigFeatureState.ENABLED)
        {
            return null;
        }

        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

        // body stays empty unless a check was initiated, and that empty body is what makes getCard
        // return null at the end.
        if (faultCheckSettings.isFaultCheckInitiated())
        {
            body = context.getString(R.string.fault_check__tile_initial_state_description);
            button = context.getString(R.string.common__continue);

            if (faultCheckSettings.isFaultCheckComplete())
            {
                // The else-if covers every remaining case, so a completed check always gets one of
                // the two outcome texts.
                if (faultCheckSettings.faultFound())
                {
                    body = context.getString(R.string.fault_check__tile_fault_found_description);
                    button = context.getString(R.string.fault_check__tile_fault_found_button_text);
                }
                else if (!faultCheckSettings.faultFound())
                {
                    body = context.getString(R.string.fault_check__tile_no_fault_found_description);
                    button = context.getString(R.string.fault_check__tile_no_fault_found_button_text);
                }
            }
        }

        if (!TextUtils.isEmpty(body))
        {
            // The resource color is the default, and it is replaced by the configured value when
            // FirebaseColor reports customisation. The same value colours both the title and the
            // notification.
            int tertiaryColor = context.getResources().getColor(R.color.tertiary_color);

            if (FirebaseColor.isCustomisable(context))
            {
                tertiaryColor = FirebaseColor.configValues.getTertiaryColor();
            }

            return new SummaryCard(context)
                .title(context.getString(R.string.fault_check__card_title))
                .body(body)
                .notifColor(tertiaryColor)
                .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                .titleColor(tertiaryColor)
                .buttonText(button)
                .addClickEvent(R.id.card_button, (_view, _cardView) -> {
                    DiagnosticsSettingsAdapter diadapter = new DiagnosticsSettingsAdapter(context);
                    // The session manager, test session id and current feature are all set before
                    // PlayerActivity.run, so they are in place when the play starts. The session
                    // id is read again from fresh FaultCheckSettings at click time.
                    DiagnosticsSession.get(context).setTestSessionManager(new FaultCheckTestManager(context));
                    diadapter.setTestSessionId(new FaultCheckSettings(context).getFaultCheckTestSessionId());
                    SettingsAdapter diagSettings = new SettingsAdapter(context);
                    diagSettings.setCurrentFeature(context.getString(R.string.fault_check__card_title));
                    PlayerActivity.run(context,new PlayBuilder().play(new FaultCheckPlay().getPlay(context)).build());
                });
        }
        return null;
    }
}
