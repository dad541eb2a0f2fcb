/*
 * Switches an upsell card back to its upsell view, redraws it, and starts a config fetch.
 */
package com.fenvilix.common.cards.upsell;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

public class UpsellRegister  {

    public static final String TAG = "UpsellRegister";


    /**
     * The state is saved and the redraw raised before the task executes with an empty handler
     * array, so the view changes without waiting on the fetch.
     */
    public void runGetConfig(Card c) {
        UpsellState s = (UpsellState) c.getState();
        s.cardView = UpsellState.CardView.UPSELL_VIEW;
        c.setState(s);
        Hub.getInstance(c.view().getContext()).events().raiseEvent(IRedrawEvent.class);
        new GetConfigTask(c.view().getContext()).execute(new ITaskHandler[0]);
    }
}
