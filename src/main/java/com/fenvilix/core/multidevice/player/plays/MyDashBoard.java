/*
 * Assembles the home dashboard play and the card lists it shows. getPlay adds a part with the
 * cards of every titled feature page. When the multidevice_device_list resource flag is on, it
 * also adds a swipeable part listing the user's other devices. getDeviceCards and getAllCards
 * return lambdas that build their lists each time the fragment asks, and getDevices reads the
 * stored devices and drops the one for this installation. getAllSummaryCards orders the summary
 * cards of the feature pages. RefreshDashboardSetCheckPoint marks registration as having reached
 * Home before rebuilding the dashboard.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.cards.MyDevicesEmptyCard;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.player.cards.DeviceCard;
import com.fenvilix.core.multidevice.player.plugins.RefreshDevicesPlugin;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.List;

public class MyDashBoard implements IPlay {

    public static IPlay get() {
        return new MyDashBoard();
    }

    @Override
    public Play getPlay(Context context) {
        boolean isAlertBoard = context.getResources().getBoolean(R.bool.multidevice_device_list);
        PlayBuilder builder = new PlayBuilder();

        // When FirebaseColor reports that colors are customisable, its configured secondary color
        // is used; otherwise the secondary_color resource id is used.
        int color = FirebaseColor.isCustomisable(context) ? FirebaseColor.configValues.getSecondaryColor() : R.color.secondary_color;

        builder.addPart(CardFragment.Builder()
                .layout(R.layout.fragment_dashboard_layout)
                .cards(getAllCards())
                .title("")
                .orientation(Orientation.Portrait)
                .swipeable(false)
                .extension(RefreshDashBoardPlugin.class)
                .build()
        );

        if (isAlertBoard) {
            builder.addPart(CardFragment.Builder()
                    .cards(getDeviceCards())
                    .title(context.getString(R.string.common__my_devices))
                    .orientation(Orientation.Portrait)
                    .padActionBar(false)
                    .swipeable(true)
                    .extension(RefreshDevicesPlugin.class)
                    .build()
            );
        }

        return builder

                .screenName("MyDashboard")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarColorRes(color)
                .addExtension(DrawerPlugin.class)
                .addExtension(DashboardPlugin.class)
                .addParam("REFRESH_KEY", RefreshDashboardSetCheckPoint.class)
                .padActionBar(true).build();
    }

    /**
     * Records the Home checkpoint and turns off the marketing and location reminders for consents
     * already given, then returns a newly built dashboard play. getPlay passes this class under
     * REFRESH_KEY.
     */
    public static class RefreshDashboardSetCheckPoint implements IPlay {
        @Override
        public Play getPlay(Context context) {
            RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);
            if (Hub.getSettings(context).getMarketingConsent())
                new Reminders(context).setReminder("MARKETING", false);
            if (Hub.getSettings(context).getLocationAgreed())
                new Reminders(context).setReminder("LOCATION", false);
            return MyDashBoard.get().getPlay(context);
        }
    }

    /**
     * Builds one DeviceCard per stored device other than this one each time the part asks for
     * cards. When there are no other devices, a single empty-state card is shown instead.
     */
    private ICards getDeviceCards() {
        return context -> {
            List<ICardView> cards = new ArrayList<>();
            List<Device> devices = MyDashBoard.this.getDevices(context);
            for (Device device : devices)
                cards.add(new DeviceCard().getCard(context, device));

            if (cards.isEmpty()) {
                cards.add(new MyDevicesEmptyCard().getEmptyCard(context));
            }

            return cards;
        };
    }

    private ICards getAllCards() {
        return context -> {
            CardBuilder builder = new CardBuilder();

            for (IPage page : FeatureCollection.getInstance(context).getAllPages(null)) {
                // Pages with an empty or null title contribute no cards to the dashboard.
                if(TextUtils.isEmpty(page.getPageTitle())) continue;
                builder.add(page.getCards());
            }
            return builder.build();
        };
    }

    /**
     * Collects the summary cards of every page, putting the Registration page's cards first. It
     * then moves the first card whose title matches the current feature, ignoring case, to the
     * very front. Pages [A: a1, Registration: r1, B: b1] give [r1, a1, b1], and with current
     * feature B that becomes [b1, r1, a1]. Every card is cast to SummaryCard, so pages must return
     * only that type here. With no cards at all, a single Get started card is returned.
     */
    public static ICards getAllSummaryCards() {
        return context -> {
            ISettings settings = new SettingsAdapter(context);
            List<ICardView> allCards = new ArrayList<>();
            for (IPage page : FeatureCollection.getInstance(context).getAllPages(null)) {
                List<ICardView> pageCards = page.getSummaryCards();
                if (pageCards != null) {
                    if(page.getPageTitle().contentEquals("Registration")){
                        allCards.addAll(0,pageCards);
                    }else {
                        allCards.addAll(pageCards);
                    }
                }
            }
            ICardView iCardView = null;
            if (allCards.size() > 0) {
                for (int i = 0; i < allCards.size(); i++) {
                    SummaryCard card = (SummaryCard) allCards.get(i);
                    if (card.title.equalsIgnoreCase(settings.getCurrentFeature())) {
                        iCardView = allCards.get(i);
                        // The card is removed before the loop breaks, so the index loop stays
                        // valid; it is re-inserted at position 0 below.
                        allCards.remove(i);
                        break;
                    }
                }
                if (iCardView != null) allCards.add(0, iCardView);
            }
            if (allCards.size() == 0) {
                allCards.add(new SummaryCard(context)
                        .title(context.getString(R.string.common__get_started))
                        .body(context.getString(R.string.common__default_activity_description))
                        .notifColor(R.color.primary_color)
                        .titleColor(R.color.activity_card_title_color)
                        .summaryCardState(SummaryCardState.SETUPCOMPLETE));
            }
            return allCards;
        };
    }

    /**
     * Returns all stored devices except the first one whose tag code equals this installation's
     * tag code. The counter i tracks the current device's position because the for-each loop has
     * no index, and devices with an empty tag code still advance it. Breaking right after the
     * remove stops the iterator from advancing again, which would throw
     * ConcurrentModificationException.
     */
    private List<Device> getDevices(Context context) {
        DeviceDao deviceDao = new DeviceDao(context);
        List<Device> devices = deviceDao.getDevices(0);
        String tagCode = Hub.getSettings(context).getTagCode();
        int i = 0;
        for (Device device : devices) {
            if (TextUtils.isEmpty(device.tagCode)) {
                i++;
                continue;
            }
            if (device.tagCode.equals(tagCode)) {
                devices.remove(i);
                break;
            }
            i++;
        }
        return devices;
    }

    /**
     * Menu entry that opens settings with the player's application context.
     */
    public static class SettingsMenu implements MenuEntry.IMenuExecute {
        @Override
        public void execute(IPlayer player) {
            SettingsHelper manager = new SettingsHelper();
            manager.launch(player.getApplicationContext());
        }
    }
}
