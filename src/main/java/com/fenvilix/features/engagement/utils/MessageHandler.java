/*
 * Turns a stored Message into a player session, choosing what to show from the message's action. A
 * marketing message jumps to the home feature if one is registered, or otherwise opens its
 * marketing page in a web view. A lease message opens a nagging or full-screen scene under
 * MessagePlayer, and marks the message read when that player finishes. Any other action plays the
 * hub scene named by its action and sub-action. Paths that break out of the switch share a close
 * icon and start a plain PlayerActivity only when the builder holds parts.
 */
package com.fenvilix.features.engagement.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.WebView;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.features.engagement.MessagePlayer;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.CompleteEvent;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class MessageHandler {

    public void showMessage(Context context, Message message) {

        PlayBuilder builder = PlayBuilder.Builder();

        // The action must be non-null because it is upper-cased before matching, which makes
        // matching case-insensitive.
        switch (message.action.toUpperCase()) {

            case "MARKT":

                if (FeatureCollection.getInstance(context).getFeature(HomeFeatureBase.ID) != null) {

                    Hub.getInstance(context).goHome();
                    return;

                } else {

                    String url = MessageUtils.getMarketingUrl(context, message);
                    builder.addEvent(CompleteEvent.class).addParts(WebView.getPlay(message.title, url, true));
                }

                break;

            case "LEASE":

                // Locked lease messages show nothing.
                if (message.displayType.toUpperCase().equals("LOCKED"))
                    return;

                // Priority 1 selects the nagging scene and any other priority the full-screen one;
                // the whole message is passed so LeaseMessageComplete can mark it read.
                builder.play(message.priority == 1
                        ? Hub.getInstance(context).getScene("Engagement", "NAGGING_MESSAGE")
                        : Hub.getInstance(context).getScene("Engagement", "FULL_SCREEN_MESSAGE"))
                        .addParam("TITLE", message.title)
                        .addParam("BODY", message.body)
                        .addParam("message", message)
                        .addEvent(LeaseMessageComplete.class);

                builder.closeIcon(GoogleMaterial.Icon.gmd_close);

                if (builder.hasParts()) PlayerActivity.run(MessagePlayer.class, context, builder.build());

                // Returns rather than breaks, so the generic run below does not start a second
                // player.
                return;

            default:
                // A null or empty sub-action falls back to START, so action X with no sub-action
                // plays scene (X, START).
                String subAction = TextUtils.isEmpty(message.subAction) ? "START" : message.subAction;
                builder.addEvent(CompleteEvent.class).play(Hub.getInstance(context).getScene(message.action, subAction));
                break;
        }

        builder.closeIcon(GoogleMaterial.Icon.gmd_close);

        if (builder.hasParts())
            PlayerActivity.run(context, builder.build());
    }

    public static class LeaseMessageComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // Stops the player and marks the message read whatever the complete flag says; a
            // missing message param skips the database update.
            player.stop();
            Message message = (Message) player.getConfig().getParams().get("message");
            if (message != null) {
                message.read = true;
                new MessageDao(context).update(message);
            }
        }
    }
}
