/*
 * Registers the auto-capture fault check as a hub feature. It supplies one dashboard card, two
 * summary cards (a register prompt and an upsell) and the launch behaviour. launch installs a
 * FaultCheckTestManager on the shared DiagnosticsSession and, on devices below Android 10, tries
 * to capture and upload the IMEI. It then either plays the auto-capture flow in PlayerActivity or,
 * when a query is given, hands the first query entry to the "DeviceTests" feature through the Hub.
 * initialise and shutDown do nothing.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.device.HealthCheckDeviceIdentifier;
import com.fenvilix.healthchecker.device.NoPermissionException;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.ui.plays.AutoCaptureFlow;

import java.util.List;

public class AutoCaptureFeature extends ConfigFeatureBase {
    /**
     * Taken from the enum's toString and returned both as the feature id and as the page title.
     */
    private static final String ID = ConfigFeature.AutoCapture.toString();

    public AutoCaptureFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new FeatureCard(context, com.fenvilix.healthchecker.R.layout.feature_card, getFeatureId(), ConfigFeature.AutoCapture)
                        .title(context.getResources().getString(com.fenvilix.healthchecker.R.string.fault_check__card_title))
                        .subTitle(context.getResources().getString(com.fenvilix.healthchecker.R.string.fault_check__card_subtitle))
                        .imageResId(R.drawable.ic_fault_check_card)
                        .image(context.getResources().getString(R.string.fault_check_image_url))
                ).build();
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.AutoCapture;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        return ID;

    }

    @Override
    public List<ICardView> getSummaryCards() {
        CardBuilder cardBuilder = new CardBuilder();

        // Both summary cards share the title and icon and differ only in description, so a second
        // SummaryUpsellCards is built with the not-protected text.
        String title = context.getString(com.fenvilix.healthchecker.R.string.fault_check__card_title);
        String desc = context.getString(com.fenvilix.healthchecker.R.string.health_checker__not_registered);
        int iconResId = com.fenvilix.healthchecker.R.drawable.ic_diagnostics_card;
        SummaryUpsellCards summaryUpsellCards = new SummaryUpsellCards(title, desc, iconResId, context);
        cardBuilder.add(summaryUpsellCards.getRegisterSummaryCard(ConfigFeature.AutoCapture));

        desc = context.getString(com.fenvilix.healthchecker.R.string.health_checker__not_protected);

        summaryUpsellCards = new SummaryUpsellCards(title, desc, iconResId, context);
        cardBuilder.add(summaryUpsellCards.getUpsellSummaryCard(ConfigFeature.AutoCapture));

        return cardBuilder.build();
    }

    @Override
    public boolean launch(String... query) {
        boolean response = true;

        FaultCheckTestSettings settings = new FaultCheckTestSettings(context);

        // Missing test configs are only logged; launch goes on in either case.
        if (!settings.hasTestConfigsRetrieved()) {
            Log.d("JM_LOG", "Could not get test config information");
        }

        DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(context);
        // The session manager is replaced before either branch below, so a query launch of
        // DeviceTests also runs with the fault-check manager installed.
        diagnosticsSession.setTestSessionManager(new FaultCheckTestManager(context));

        // Android 10 (Q) restricts IMEI access, so capture is tried only below it. A missing
        // permission is printed and does not stop the launch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                HealthCheckDeviceIdentifier.captureAndUploadIMEI(context);
            } catch (NoPermissionException e) {
                e.printStackTrace();
            }
        }

        PlayBuilder playBuilder = new PlayBuilder();
        // Only the first query entry is used. For example, launch("a", "b") forwards "a" to
        // DeviceTests and returns that call's result without touching the player.
        if (query == null || query.length == 0) {
            playBuilder.play(new AutoCaptureFlow().getAutoCaptureFlowParts(context));
        } else {
            return Hub.getInstance(context).launch("DeviceTests",query[0]);
        }


        // An empty flow makes launch return false, so the caller can tell that nothing was shown.
        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
        } else {
            response = false;
        }
        return response;
    }

    @Override
    public void initialise() {
    }

    @Override
    public void shutDown() {

    }
}
