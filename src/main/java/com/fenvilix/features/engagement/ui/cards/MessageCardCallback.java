/*
 * Fills a standard message card from its view: the body text and the launch and dismiss buttons.
 * Each button gets a listener that reads this callback's message and context.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;

public class MessageCardCallback implements ICallback {

    /**
     * Protected so the listeners in this package can read them.
     */
    protected final Message message;
    protected final Context context;
    private final CardView cardView;

    public MessageCardCallback(final CardView cardView, final Message message, final Context context) {
        this.cardView = cardView;
        this.message = message;
        this.context = context;
    }

    @Override
    public void callback(View view, Card card) {
        // Without a message the view keeps its layout defaults and the buttons get no listeners.
        if (message == null) return;

        // Set the body
        TextView body = view.findViewById(R.id.body);
        if (body != null) {
            // Html.fromHtml(...).toString() strips markup to plain text, so a trade-in body like
            // Offer <b>$250</b> shows as Offer $250 without bold.
            if (!TextUtils.isEmpty(message.body)) {
                body.setText(Html.fromHtml(message.body).toString());
            } else {
                // If no body available use title instead
                body.setText(Html.fromHtml(message.title).toString());
            }
        }

        // Set the launch click event
        FlatButton launch = view.findViewById(R.id.launch_button);
        if (launch != null) {
            launch.setBackgroundColor(context.getResources().getColor(R.color.charcoal_grey));
            launch.setOnClickListener(new LaunchClickListener(this));
        }

        // Set the dismiss click event
        Button dismiss = view.findViewById(R.id.dismiss_button);
        if (dismiss != null) {
            dismiss.setOnClickListener(new DismissClickListener(this));
        }
    }
}
