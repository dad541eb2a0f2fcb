/*
 * Builds the card for marketing messages: a dismiss button and a web view that loads the marketing
 * page for the message. All wiring happens in the init callback passed to the card, which works on
 * the card's view.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.components.webview.WebClient;

import java.io.Serializable;

public class BannerCardView {

    /*
     * This class is used when the message type is MARKT(Marketing)
     */
    public ICardView getCard(Context context, int layout, Message message) {
        return new Card(context, layout)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit((ICallback & Serializable)(view, card) -> {   // Serializable lambda
                    Button dismiss = view.findViewById(R.id.dismiss_button);
                    if (dismiss != null) {
                        // Dismissing removes the notification by the id cast to int, deletes the
                        // stored message and raises a redraw.
                        dismiss.setOnClickListener(clicked -> {
                            Notification.removeNotification(context, (int) message.id);
                            MessageUtils.deleteMessage(clicked.getContext(), message);
                            Hub.getInstance(clicked.getContext())
                                    .events().raiseEvent(IRedrawEvent.class);
                        });
                    }

                    if (message == null) return;

                    // Load the marketing page into the web view
                    WebView webView = view.findViewById(R.id.webview);

                    if (webView == null)
                        return;

                    // JavaScript is enabled and cached content is preferred over the network, so a
                    // page loaded before can show without a fresh request. Wide viewport with
                    // overview mode fits the page to the view's width.
                    WebClient client = new WebClient(true);
                    webView.setWebViewClient(client);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                    webView.loadUrl(MessageUtils.getMarketingUrl(context, message));
                });
    }
}
