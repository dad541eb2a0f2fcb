/*
 * Builds the dashboard insurance summary card when either the insurance or the pre-sales insurance
 * feature is enabled. The body text and button label come from two stored quote values, a final
 * value and an initial estimate, and the final value takes priority. A card is only built when
 * some text was chosen. Its button click prepares a diagnostics test session and the
 * current-feature setting, then runs the pre-sales insurance flow.
 */
package com.fenvilix.insurance.feature.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.utils.ClientSettings;

/**
 * this is a single "card" that shows up on the dashboard if the insurance or pre-sales insurance feature is enabled
 */

public class InsuranceSummaryCard {
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(Context context) {
        String buttonText = context.getString(R.string.common__get_started);

        ISettings settings = Hub.getSettings(context);
        // The method only stops here when both features are not ENABLED; one enabled feature is
        // enough to continue.
        if (settings.getFeatureState(ConfigFeature.Insurance) != ConfigFeatureState.ENABLED && settings.getFeatureState(ConfigFeature.PreSalesInsurance) != ConfigFeatureState.ENABLED)
            return null;

        final String text;
        // The empty default means the value has not been stored, and the branches below treat an
        // empty string as absent.
        String initialValue = ClientSettings.getKeyValue(context, "insurance_initial_value", "");
        String finalValue = ClientSettings.getKeyValue(context, "insurance_final_value", "");
        // The final value "-1" marks the device as not eligible. It is checked before the
        // emptiness test, so it wins over any initial value. For example, final "250" with initial
        // "300" shows the final quote, while final "" with initial "300" shows the estimate.
        if (finalValue.equals("-1")) {
            text = String.format(context.getString(R.string.insurance__tile_not_eligible_description), Hub.getSettings(context).getMarketingName());
            buttonText = context.getString(R.string.insurance__tile_not_eligible_state_button_text);
        } else if (!TextUtils.isEmpty(finalValue)) {
            // The final-quote string takes the value first and the marketing name second, which is
            // the reverse of the estimate string below.
            text = String.format(context.getString(R.string.insurance__tile_final_quote_description), finalValue, Hub.getSettings(context).getMarketingName());
            buttonText = context.getString(R.string.insurance__tile_eligible_state_button_text);
        } else if (!TextUtils.isEmpty(initialValue)) {
            text = String.format(context.getString(R.string.insurance__tile_estimate_description), Hub.getSettings(context).getMarketingName(),
                    initialValue);
            buttonText = context.getString(R.string.insurance__tile_eligible_state_button_text);
        } else
            text = "";

        // When both values are empty, text stays "" and no card is built.
        if (!TextUtils.isEmpty(text)) {
            int color = context.getResources().getColor(R.color.tertiary_color);
            // The colour resource is the default, and remote config overrides it only when
            // customisation is enabled.
            if (FirebaseColor.isCustomisable(context)) {
                color = FirebaseColor.configValues
                    .getTertiaryColor();
            }

            return new SummaryCard(context).title(context.getString(R.string.insurance__card_title))
                    .body(text)
                    .notifColor(color)
                    .titleColor(color)
                    .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                    .buttonText(buttonText)
                    .addClickEvent(R.id.card_button, (view, card) ->
                    {
                        // Before the flow starts, the click stores the insurance test session id
                        // and installs an insurance test manager on the diagnostics session, so
                        // both are already set when run is called.
                        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                        diagnosticsSettingsAdapter.setTestSessionId(ClientSettings.getInsuranceTestSessionId(context));
                        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));

                        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

                        // The card title is stored as the current feature through the settings
                        // adapter.
                        settingsAdapter.setCurrentFeature(context.getString(R.string.insurance__card_title));

                        PreSalesInsuranceFlow.get(context).run();
                    });
        }
        return null;
    }
}
