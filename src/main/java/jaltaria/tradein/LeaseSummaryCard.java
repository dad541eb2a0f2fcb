/*
 * Builds the lease summary card from LeasePrefs flags, gated on the Validation feature. It returns
 * null when the lease flow has neither started nor completed. The click sets the stored lease
 * session id and a LeaseTestManager on the diagnostics session, records the current feature and
 * resumes LeaseUpdatedFlow.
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
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import jaltaria.evaluation.LeasePrefs;

public class LeaseSummaryCard
{
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(final Context context)
    {
        String title = context.getString(R.string.lease__card_title);
        String button = context.getString(R.string.common__get_started);
        String body = "";

        if (Hub.getSettings(context).getFeatureState(ConfigFeature.Validation) != ConfigFeatureState.ENABLED)
        {
            return null;
        }

        boolean showDeviceRegistration = context.getResources().getBoolean(R.bool.show_device_registration);

        boolean isLeaseStarted  =  LeasePrefs.getBoolean2(context,"isLeaseStarted");
        boolean isLeaseComplete  =  LeasePrefs.getBoolean2(context,"isLeaseUpdateComplete");
        boolean isLeaseEligible  =  LeasePrefs.getBoolean2(context,"isLeaseEligible");

        // Completion is checked first, so a lease that is both started and complete shows the
        // complete text.
        if (isLeaseComplete)
        {
            // An eligible device gets the complete description. Otherwise the not-eligible string
            // is formatted with the marketing name from hub settings.
            body = isLeaseEligible ? context.getString(R.string.lease__tile_complete_state_description) : String.format(context.getString(R.string.common__not_eligible), Hub.getSettings(context).getMarketingName());
            button = context.getString(R.string.lease__tile_complete_state_button_text);
        }
        else if (isLeaseStarted)
        {
            body = context.getString(R.string.lease__tile_initial_state_description);
            button = context.getString(R.string.common__continue);
        }
        // An empty body, meaning neither started nor complete, skips the card and returns null.
        if (!TextUtils.isEmpty(body))
        {
            // Starts from the resource colour and is overridden by the remotely configured
            // tertiary colour when customisation is on.
            int tertiaryColor = context.getResources().getColor(com.fenvilix.R.color.tertiary_color);

            if (FirebaseColor.isCustomisable(context))
            {
                tertiaryColor = FirebaseColor.configValues.getTertiaryColor();
            }

            return new SummaryCard(context)
                .title(title)
                .body(body)
                .notifColor(tertiaryColor)
                .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                .titleColor(tertiaryColor)
                .buttonText(button)
                .addClickEvent(com.fenvilix.R.id.card_button, (_view, _cardView) -> {
                    DiagnosticsSettingsAdapter diadapter = new DiagnosticsSettingsAdapter(context);
                    // The lease session id and test manager are set before the flow is resumed, so
                    // the resumed flow runs with them already in place.
                    diadapter.setTestSessionId(LeasePrefs.getSessionId(context));
                    DiagnosticsSession.get(context).setTestSessionManager(new LeaseTestManager(context));
                    SettingsAdapter diagSettings = new SettingsAdapter(context);
                    diagSettings.setCurrentFeature(context.getString(R.string.lease__card_title));
                    // Unlike the other cards, this click does not build a play for
                    // PlayerActivity.run. It hands control to LeaseUpdatedFlow.resumeFlow instead.
                    LeaseUpdatedFlow.create(context).resumeFlow();
                });
        }
        return null;
    }
}
