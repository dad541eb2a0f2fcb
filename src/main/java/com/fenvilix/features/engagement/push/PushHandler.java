/*
 * Turns an incoming push Bundle into a stored engagement message and reacts to it. It reads the
 * push keys into a new Message and adds a currency amount to trade-in offers. It then either
 * revives a known message by its server id or replaces the stored messages of the same type with
 * the new one. Afterwards it raises a redraw, records a success outcome, and sends a lock or
 * unlock command chosen from display type and message type.
 */
package com.fenvilix.features.engagement.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.push.FakePush;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushHandler implements IPushEvent {

    @Override
    public void onEvent(Context context, Bundle bundle) {

        String messageType = bundle.getString("type");

        if (TextUtils.isEmpty(messageType)) {
            return;
        }

        // Diagnostic pushes produce no message, outcome or command.
        if (messageType.equals(Message.MESSAGE_TYPE_DIAGNOSTICS))
            return;

        Message message = new Message();
        message.type = messageType;
        message.datetime = new Date();
        message.serverId = bundle.getString("engagementId");
        message.action = messageType;
        message.title = bundle.getString("msgTitle");
        message.body = bundle.getString("msgBody");

        // Overwritten only when the key is present, so pushes without it keep the NOTI default.
        if (bundle.containsKey("displayType")) {
            message.displayType = bundle.getString("displayType");
        }

        if (bundle.containsKey("priority")) {
            // A missing or non-numeric priority is logged and leaves the default of 0.
            try {
                message.priority = Integer.valueOf(bundle.getString("priority"));
            }
            catch (NumberFormatException e) {
                Log.e("EngagementPush", e.toString());
            }
        }

        String expiryDate = bundle.getString("expiryDate");

        if (!TextUtils.isEmpty(expiryDate)) {
            // Z expects a numeric offset such as +0100. An unparsable value leaves expiry null,
            // and the card list never treats such a message as expired.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

            try {
                message.expiry = formatter.parse(expiryDate);
            } catch (ParseException e) {
                message.expiry = null;
                Log.e("Engagement", e.toString());
            }
        }

        // Matched case-insensitively. Example: valueCurrency USD and value 250 give a buttonText
        // of the locale's symbol plus 250, such as $250, and each $250 in the body is wrapped in
        // bold tags. An unknown currency code is used as given.
        if (messageType.equalsIgnoreCase("TRADEIN")) {
            String value = "";
            String currency = "";

            if (bundle.containsKey("valueCurrency")) {
                try {
                    currency = Currency.getInstance(bundle.getString("valueCurrency")).getSymbol();
                }
                catch (IllegalArgumentException exception) {
                    currency = bundle.getString("valueCurrency");
                }
            }

            if (bundle.containsKey("value")) {
                value = bundle.getString("value");
            }

            message.buttonText = currency + value;
            if (!TextUtils.isEmpty(message.body)) {
                message.body = message.body.replace(currency + value, "<b>" + currency + value + "</b>");
            }
        }

        MessageDao db = new MessageDao(context);

        // -1 means no stored message has this server id. A repeated push reuses the stored message
        // and discards the newly read fields, and it is shown again only if it had already been
        // read.
        long messageId = db.messageByServerId(message.serverId);
        if (messageId != -1) {
            message = db.getMessage(messageId);

            if (message.read) {
                message.read = false;

                db.update(message);
                EngagementEvent.raiseEvent(context, message);
            }
        } else {
            // Clear any previous messages and their notifications
            List<Message> messagesToBeDeleted = db.getMessagesByType(messageType, 0);

            if (messagesToBeDeleted != null) {
                // cancel any engagement notifications ensuring they are ready to be over written with new ones
                for (Message removeMsg : messagesToBeDeleted) {
                    // The notification id is the database id cast to int, the same id the card
                    // listeners use when removing it.
                    Notification.removeNotification(context, (int) removeMsg.id);
                }

                // Skipped when the lookup returns null.
                db.deleteAllByType(messageType);
            }

            // Save the message to the DB
            message.id = db.insert(message);

            // Only raised for a new message, which prevents duplicates being shown
            EngagementEvent.raiseEvent(context, message);
        }

        // Redraw to update any recent events or notification bar
        Hub
            .getInstance(context)
            .events()
            .raiseEvent(IRedrawEvent.class);

        Outcome outcome = new Outcome();
        // Taken from the message that is kept, stored or new; for example, feature
        // Engagement_LEASE.
        outcome.feature = "Engagement_" + message.type;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue("ENGAGEMENT_ID", message.serverId);

        OutcomeEvent.storeOutcome(context, outcome);

        // LOCKED, in any case, sends Lock. Any other display type sends Unlock only for LEASE
        // messages and nothing otherwise. For a repeated push these values come from the stored
        // message.
        switch (message.displayType.toUpperCase()) {
            case Message.MESSAGE_DISPLAY_TYPE_LOCK:
                FakePush.sendCommand(context, FakePush.Command.Lock);
                break;
            default:
                switch (message.type.toUpperCase()) {
                    case Message.MESSAGE_TYPE_LEASE:
                        FakePush.sendCommand(context, FakePush.Command.Unlock);
                        break;
                }

                break;
        }
    }
}
