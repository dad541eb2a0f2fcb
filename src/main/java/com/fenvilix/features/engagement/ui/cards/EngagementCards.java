/*
 * Produces the engagement card list from stored messages. Marketing messages get a banner card and
 * the rest a standard card, and expired messages are pruned along the way.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

public class EngagementCards {

    public final ICardView buildCard(Context context, Message message) {
       /*
        * 1 - BannerCardView is used for Marketing messages.
        * 2 - CardView is used for every other message type.
        */
        switch (message.type.toUpperCase()) {
            case Message.MESSAGE_TYPE_MARKETING:
                return new BannerCardView().getCard(context, R.layout.eng_banner_message, message);
            default:
                return new CardView().getCard(context, R.layout.eng_card_message, message);
        }
    }

    public List<ICardView> getCards(Context context) {
        MessageDao db = new MessageDao(context);

        List<Message> messages = db.getMessages(0);

        if (messages == null)
            return null;

        CardBuilder cardBuilder = new CardBuilder();

        for (Message msg : messages) {
            // Skipping null types here keeps buildCard from calling toUpperCase on null.
            if (msg.type == null)
                continue;

            // An expired message is deleted from the database and its notification removed instead
            // of being shown. A null expiry never expires.
            if (msg.expiry != null && (msg.expiry.getTime() < System.currentTimeMillis())) {
                db.delete(msg.id);
                Notification.removeNotification(context, (int) msg.id);
                continue;
            }

            cardBuilder.add(buildCard(context, msg));
        }

        return cardBuilder.build();
    }
}
