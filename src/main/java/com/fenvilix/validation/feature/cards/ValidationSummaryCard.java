/*
 * Builds the validation feature's summary card from progress flags saved in ClientSettings, or
 * returns null when no card should show. Title, body and button text follow the saved state:
 * complete and eligible, complete but not eligible, or started. The card button's click stores the
 * saved validation test session id in the diagnostics settings, installs a ValidationTestManager
 * on the diagnostics session and records the current feature, all before ValidationFlow runs.
 */
package com.fenvilix.validation.feature.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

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
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.ClientSettings;

public class ValidationSummaryCard {

    /**
     * Returns null when the Validation feature is not ENABLED, or when neither the complete nor
     * the started flag is set, since the body then stays empty. Complete is checked first, so it
     * wins when both flags are true.
     */
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(Context context) {

        String subTitle = "";
        String title = context.getString(R.string.validation__card_title);
        String buttonTitle = context.getString(R.string.common__get_started);

        // Stays -1 for both color setters unless the brand id contains the fixed substring checked
        // below.
        int textColor = -1;
        ISettings settings = Hub.getSettings(context);
        if (settings.getFeatureState(ConfigFeature.Validation) != ConfigFeatureState.ENABLED)
            return null;

        boolean isSerializedBundle = false;
        Resources resources = context.getResources();
        // When true, an eligible completed validation shows the bundle-registered title instead.
        isSerializedBundle = resources.getBoolean(R.bool.show_device_registration);


        boolean isValidationStarted = ClientSettings.getKeyValue(context, ClientSettings.KEY_VALIDATION_STARTED);
        boolean isValidationComplete = ClientSettings.getKeyValue(context, ClientSettings.KEY_VALIDATION_COMPLETE);
        // Flags that were never stored read as false.
        boolean isEligible = ClientSettings.getKeyValue(context, ClientSettings.KEY_ELIGIBLE);

        String summaryCardBody = "";

        if (isValidationComplete){
            if(isEligible){
                if(isSerializedBundle){
                    title = context.getString(R.string.validation__bundle_registered_title);
                }
                summaryCardBody = context.getString(R.string.validation__tile_complete_state_description);

            }else {
                // Fills the not-eligible format string with the device marketing name.
                summaryCardBody = String.format(context.getString(R.string.common__not_eligible), Hub.getSettings(context).getMarketingName());
            }
            buttonTitle = context.getString(R.string.validation__tile_complete_state_button_text);
        }else if(isValidationStarted){
            summaryCardBody = context.getString(R.string.validation__tile_initial_state_description);
            buttonTitle = context.getString(R.string.common__continue);
        }


        if(!TextUtils.isEmpty(summaryCardBody)){
            subTitle = summaryCardBody;

            if (settings.getBrandId().contains("blancco")) {
                textColor = context.getResources().getColor(R.color.text_grey);
            }
            return new SummaryCard(context)
                    .title(title)
                    .body(subTitle)
                    .notifColor(textColor)
                    .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                    .titleColor(textColor)
                    .buttonText(buttonTitle)
                    .addClickEvent(R.id.card_button, (view, card) -> {
                        // A session id that was never saved arrives here as -1.
                        new DiagnosticsSettingsAdapter(context).setTestSessionId(ClientSettings.getValidationTestSessionId(context));
                        DiagnosticsSession
                                .get(context)
                                .setTestSessionManager(new ValidationTestManager(context));
                        // Records the base card title, even when the bundle-registered title is on
                        // display.
                        new SettingsAdapter(context).setCurrentFeature(context.getString(R.string.validation__card_title));
                        ValidationFlow.get(context).run();
                    });
        }
        return null;
    }
}
