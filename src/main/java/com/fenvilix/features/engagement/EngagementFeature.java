/*
 * A hub feature that provides the engagement settings screen, home-tab cards and two full-screen
 * message scenes. initialise registers the scenes, subscribes the event and push handlers on the
 * hub's event bus, and records the message protocol version. shutDown unsubscribes the same two
 * field instances that initialise subscribed.
 */
package com.fenvilix.features.engagement;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingBuilder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.engagement.push.PushHandler;
import com.fenvilix.features.engagement.settings.MarketingConsentBinder;
import com.fenvilix.features.engagement.ui.cards.EngagementCards;
import com.fenvilix.features.engagement.ui.plays.FullScreenMessage;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EngagementFeature extends FeatureBase {

    /**
     * Returned by getFeatureId to identify this feature to the hub.
     */
    public static final String ID = "Engagement";

    public static final String SCENE_FULL_SCREEN_MESSAGE = "FULL_SCREEN_MESSAGE";
    public static final String SCENE_NAGGING_MESSAGE = "NAGGING_MESSAGE";

    /**
     * Intent extra key under which Notification stores and reads back the Message.
     */
    public static final String MESSAGE_KEY = "Message";

    /**
     * Held as fields so that the objects subscribed in initialise are the same ones later
     * unsubscribed in shutDown.
     */
    private EngagementEvent notificationEvent = new EngagementEvent();
    private PushHandler pushHandler = new PushHandler();

    public EngagementFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public ArrayList<Setting> getFeatureSettings() {
        Setting engagementSettings = new Setting(R.xml.pref_engagement);
        // The marketing-consent item is always added. The boolean resource only decides whether it
        // is visible.
        boolean showMarketing = context.getResources().getBoolean(R.bool.show_engagement_setting);
        engagementSettings.addItem(new SettingItem().key("MARKETING_CONSENT").preferenceType(Boolean.class).keyType(Boolean.class)
                .visible(showMarketing)
                .binder(new MarketingConsentBinder()));
        return new SettingBuilder().add(engagementSettings).build();
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.hub__home_tab);
    }

    @Override
    public List<ICardView> getCards() {
        return new EngagementCards().getCards(context);
    }

    @Override
    public void initialise() {
        // Each scene id gets its own FullScreenMessage instance. setSceneIfNotPresent keeps any
        // scene already registered under that id.
        setSceneIfNotPresent(SCENE_FULL_SCREEN_MESSAGE, new FullScreenMessage());
        setSceneIfNotPresent(SCENE_NAGGING_MESSAGE, new FullScreenMessage());
        Hub.getInstance(context).events()
                .subscribe(notificationEvent)
                .subscribe(pushHandler);
        // settingsAdapter is inherited from FeatureBase; the version comes from an integer
        // resource.
        settingsAdapter.setMessageProtocolVersion(context.getResources().getInteger(R.integer.message_protocol_version));
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context).events()
                .unSubscribe(notificationEvent)
                .unSubscribe(pushHandler);
    }

}
