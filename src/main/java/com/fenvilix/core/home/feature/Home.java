/*
 * Supplies the multi-device home feature's help list, side-drawer entries and the
 * app-configuration screen. Each drawer entry pairs a label and icon with an action, and most
 * actions start a play in PlayerActivity. The configuration play is chosen at click time from
 * values saved in shared preferences, else from a stored trade-in outcome record, else from fixed
 * defaults.
 */
package com.fenvilix.core.home.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.HomeFeature;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.core.multidevice.features.health.ui.ConfigInfoFragment;
import com.fenvilix.core.multidevice.features.health.ui.TradeConfigurationInfoFragment;
import com.fenvilix.deviceinfo.utils.DeviceDetailsPlay;
import com.fenvilix.diagnostics.features.help.SinglePageContent;
import com.fenvilix.diagnostics.features.registration.plays.scenes.HowItWorksScene;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.utils.RootedCheck;

import java.util.List;

public class Home extends MultiDeviceHomeFeature {

    public Home(Context context) {
        super(context);
    }

    @Override
    public boolean launch(String... args) {
        return super.launch(args);
    }

    @Override
    public List<ListViewItem> getFeatureHelp() {
        ISettings settings = Hub.getSettings(context);

        // Builds a header row followed by one link row, whose URL is the configured server URL
        // joined directly to a relative path resource, so any separator has to come from one of
        // the two strings.
        return new ListViewItem.Builder()
                .add(ListViewItem.Builder.listViewItem("SUPPORT")
                        .header(true))
                .add(ListViewItem.Builder.listViewItem("Get Tech Support")
                        .url(settings.getServerUrl() + context.getString(R.string.hub__support_url)))
                .build();
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        // Each run lambda receives its own Context argument, which shadows the class field inside
        // the lambda body, so the actions use the context handed over when the item is run.
        return new DrawerItem.Builder()

                .add(DrawerItem.Builder
                        .drawerItem(context.getString(R.string.hub__home_tab), R.drawable.ic_home_icon)
                        .run((context) -> {

                        }))
                .add(DrawerItem.Builder
                        .drawerItem(context.getString(R.string.common__how_it_works), R.drawable.ic_howitworks)
                        .run((context) -> PlayerActivity.run(context, new HowItWorksScene().getPlay(context)))
                )
                .add(DrawerItem.Builder
                        .drawerItem(context.getString(R.string.hub__about_system_info), R.drawable.ic_device_details)
                        .run((context) -> PlayerActivity.run(context, new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context))))

                .add(DrawerItem.Builder
                        .drawerItem(context.getString(R.string.hub__about_legal), R.drawable.ic_legal_gavel)
                        .run((context) -> new SinglePageContent(context, R.string.hub__about_legal, R.string.common__path_eula).getContent()))
                .add(HomeFeature.createLicensesDrawItem(context))
                .add(DrawerItem.Builder
                        .drawerItem(context.getString(R.string.common__tagcode_title) + " " + Hub.getSettings(context).getTagCode() + "\n" +
                                context.getString(R.string.common__app_version) + ": 4.18.1 (RC2026.01)(3.11.1.0.foh)")
                        .run(context -> {
                            // The label combines the tag code read from settings with the
                            // app-version text. getConfigScreenPlay is evaluated twice here, so
                            // preferences and the outcome store are read once for the null check
                            // and again for the play that runs.
                            if (getConfigScreenPlay(context) != null) {
                                PlayerActivity.run(context, getConfigScreenPlay(context));
                            }
                        }))
                .build();
    }

    /**
     * Chooses among three single-part, portrait, back-enabled plays with no pager transition. A
     * stored provider country selects ConfigInfoFragment with the saved country, provider and
     * channel values. Otherwise a trade-in outcome record selects TradeConfigurationInfoFragment
     * with fixed parameters. Failing both, ConfigInfoFragment gets the same fixed parameters.
     */
    private Play getConfigScreenPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        // The file name and the keys read below must match whatever code writes them, or every
        // lookup falls back to null and the trade-in or default branch is taken.
        SharedPreferences sharedPreferences = context.getSharedPreferences("FaultCheckPrefsFile", Context.MODE_PRIVATE);

        // A blank value counts as missing: providerCountry "" fails the isEmpty test and drops to
        // the else branch. providerName and channelType are not checked and may be passed on as
        // null.
        if (sharedPreferences.getString("providerCountry", null) != null && !TextUtils.isEmpty(sharedPreferences.getString("providerCountry", null))) {
            Part partBuilder = PartBuilder.Builder()
                    .fragment(ConfigInfoFragment.class, "Blancco/ConfigurationInfoScreen")
                    .title(context.getString(R.string.common__app_configuration_title))
                    .param("country", sharedPreferences.getString("providerCountry", null))
                    .param("provider", sharedPreferences.getString("providerName", null))
                    .param("flow_type", sharedPreferences.getString("channelType", null))
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.None)
                    .build();

            return playBuilder
                    .addPart(partBuilder)
                    .build();
        } else {
            // Only the presence of the primary trade-in outcome matters here; its contents are not
            // read.
            if (new OutcomeDao(context).getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY) != null) {
                Part partBuilder = PartBuilder.Builder()
                        .fragment(TradeConfigurationInfoFragment.class, "Blancco/ConfigurationInfoScreen")
                        .title(context.getString(R.string.common__app_configuration_title))
                        .actionBarBack(true)
                        .param("country", "Ireland")
                        .param("isTradeIn", true)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .build();

                return playBuilder
                        .addPart(partBuilder)
                        .build();
            } else {
                // Same fixed parameters as the trade-in branch, shown through the generic
                // configuration fragment instead.
                Part partBuilder = PartBuilder.Builder()
                        .fragment(ConfigInfoFragment.class, "Blancco/ConfigurationInfoScreen")
                        .title(context.getString(R.string.common__app_configuration_title))
                        .param("isTradeIn", true)
                        .actionBarBack(true)
                        .param("country", "Ireland")
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .build();

                return playBuilder
                        .addPart(partBuilder)
                        .build();
            }
        }
    }

}
