/*
 * Builds the dashboard's activity-feed card: a horizontally paged recycler of summary cards
 * supplied by SummaryProvider, with a circle indicator for the current page. The page position and
 * a hash of the card list are saved together in the player's scratch pad. A rebuilt card returns
 * to the saved page only when the list still has that page and the hash still matches. A Wi-Fi
 * task raises a redraw whenever availability changes. A separate upsell card starts account
 * creation in the registration flow.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.RecyclerCard;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityCards {

    /**
     * Position and hash are always written as a pair, and the restore step reads both once the
     * position key exists.
     */
    public static final String ACTIVITY_CURRENT_POSITION = "ACTIVITY_CURRENT_POS";
    public static final String ACTIVITY_CURRENT_POSITION_HASH = "ACTIVITY_CURRENT_POS_HASH";

    /**
     * Returns null when the dashboard has no summary templates, so callers must handle a missing
     * card. The check counts every template, while SummaryProvider keeps only SummaryCard
     * instances.
     */
    public static Card getCard(Context context) {
        List<ICardView> templates = MyDashBoard.getAllSummaryCards().getCards(context);

        if (templates.size() == 0) {
            return null;
        }

        // The task is created with the Wi-Fi state at build time and is handed to the card along
        // with the value 5000L.
        return RecyclerCard.getCard(context, new SummaryProvider())
                .task(new WifiCheckTask(context), 5000L)
                .addInit((view1, card) -> {
                    final CircleIndicator indicator = view1.findViewById(R.id.circle_indicator);
                    final RecyclerView recyclerView = view1.findViewById(R.id.recyclerView);

                    // The indicator setup runs only when both views and the adapter exist;
                    // otherwise the card shows without it.
                    if (recyclerView != null && indicator != null && recyclerView.getAdapter() != null) {
                        int itemCount = recyclerView.getAdapter().getItemCount();

                        // With zero or one item the indicator is hidden but keeps its layout
                        // space, and no position is restored or tracked.
                        if (itemCount < 2) {
                            indicator.setVisibility(View.INVISIBLE);
                        } else {
                            indicator.setCount(itemCount);
                            indicator.setRadius(10.0f);
                            indicator.setVisibility(View.VISIBLE);

                            ScratchPad scratchPad = card.getPlayer().getScratchPad();

                            // Example: saved pos 3 with 5 items and an unchanged hash scrolls to
                            // page 3. If the list shrank to 3 items (3 < 3 fails), or its contents
                            // or order changed so the hash differs, the feed stays at the start.
                            if (scratchPad.containsKey(ACTIVITY_CURRENT_POSITION)) {
                                // These unboxing casts assume the hash was stored together with
                                // the position, as the scroll listener does.
                                int pos = (int) scratchPad.get(ACTIVITY_CURRENT_POSITION);
                                int hash = (int) scratchPad.get(ACTIVITY_CURRENT_POSITION_HASH);
                                SummaryProvider provider = (SummaryProvider) ((CardAdapter) recyclerView.getAdapter()).getProvider();

                                // Resume to last position if possible
                                if (pos < itemCount) {
                                    if (hash == provider.getHash()) {
                                        recyclerView.scrollToPosition(pos);
                                        indicator.setCurrent(pos);
                                    }
                                }
                            }

                            RecyclerCard.emulatePager(recyclerView);
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView view, int newState) {
                                    // The last visible item is treated as the current page, which
                                    // suits one-card-per-page paging. The cast requires the
                                    // recycler to use a LinearLayoutManager.
                                    int pos = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                                    indicator.setCurrent(pos);

                                    // Maintain location of activity feed
                                    IPlayer player = card.getPlayer();
                                    // The player can be absent once the card is detached; the
                                    // position is then simply not saved.
                                    if (player != null) {
                                        ScratchPad scratchPad = player.getScratchPad();
                                        SummaryProvider summaryProvider = (SummaryProvider) ((CardAdapter) view.getAdapter()).getProvider();
                                        scratchPad.put(ACTIVITY_CURRENT_POSITION, pos);
                                        scratchPad.put(ACTIVITY_CURRENT_POSITION_HASH, summaryProvider.getHash());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Tapping the card button opens the registration flow at the account-creation checkpoint.
     */
    public static Card getUpsellCard(Context context) {
        return new SummaryCard(context)
                .title(context.getString(R.string.registration__reg_reminder_title))
                .body(context.getString(R.string.registration__reg_reminder_text))
                .buttonText("Get started")
                .addClickEvent(R.id.card_button, (view, card) -> new RegistrationFlow(context).run(RegistrationFlow.CheckPoint.CreateAccount))
                .addInit((v, c) -> {
                    CardView cardView = v.findViewById(R.id.card_view);
                    if (cardView != null)
                        cardView.setUseCompatPadding(true);
                });
    }

    /**
     * Feeds the activity recycler. cards stays null until init runs, so getCard, count, onItemMove
     * and getHash must not be called before it.
     */
    public static class SummaryProvider implements ICardProvider {

        public List<SummaryCard> cards;

        private SummaryProvider() {
        }

        @Override
        public void init(IPlayer player, RecyclerView.Adapter adapter) {
            // Templates are fetched from the application context, not from an activity context.
            cards = getTemplates(player.getApplicationContext());
        }

        @Override
        public ICardView getCard(int index) {
            return cards.get(index);
        }

        @Override
        public int count() {
            return cards.size();
        }

        @Override
        public void change(int currentPosition, int partPosition) {

        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Reordering changes the list order, so getHash returns a different value afterwards
            // and a saved position no longer matches.
            TouchSupport.swap(fromPosition, toPosition, cards);
            return true;
        }

        @Override
        public boolean onItemDismiss(int position) {
            // Swipe dismissal is refused, so the card list only changes through init or moves.
            return false;
        }

        /**
         * Keeps only SummaryCard templates, gives each the activity decor layout, no fixed aspect
         * and compat padding, then orders them by state.
         */
        public List<SummaryCard> getTemplates(Context context) {
            List<ICardView> templates = MyDashBoard.getAllSummaryCards().getCards(context);
            List<SummaryCard> cards = new ArrayList<>();

            for (int x = 0; x < templates.size(); x++) {
                ICardView card = templates.get(x);

                if (card instanceof SummaryCard) {
                    SummaryCard summaryCard = (SummaryCard) card;

                    summaryCard
                            .decor(R.layout.activity_card_decor)
                            .aspect(ICardView.Aspect.None)
                            .addInit((v, c) -> {
                                CardView cardView = v.findViewById(R.id.card_view);
                                if (cardView != null) {
                                    cardView.setUseCompatPadding(true);
                                }
                            });

                    cards.add(summaryCard);
                }
            }

            if (!cards.isEmpty()) {
                // Sorts in ascending state order; for example a card with state 0 precedes one
                // with state 2. Collections.sort is stable, so equal states keep the dashboard's
                // order.
                Collections.sort(cards, (lhs, rhs) -> lhs.getSummaryCardState().getState() - rhs.getSummaryCardState().getState());
            }

            return cards;
        }

        /**
         * Order-sensitive hash over each card's toString, using the same 31-multiplier scheme as
         * List.hashCode. Two cards with string hashes a and b give (31 + a) * 31 + b, and overflow
         * simply wraps.
         */
        public int getHash() {
            int hash = 1;
            for (SummaryCard card : cards) {
                hash = hash * 31 + card.toString().hashCode();
            }

            return hash;
        }
    }

    /**
     * Tracks Wi-Fi availability between refreshes. compute does no background work, and refresh
     * compares the live availability with the last known value.
     */
    public static class WifiCheckTask implements ICardTask {

        public Boolean state;

        public WifiCheckTask(Context context) {
            state = PermissionHelper.isWifiAvailable(context);
        }

        @Override
        public Object compute(Context context) {
            return null;
        }

        @Override
        public void refresh(Context context, View view, Object data) {
            boolean wifiState = PermissionHelper.isWifiAvailable(context);

            // A redraw event is raised only on a change, so repeated refreshes with the same state
            // do not redraw the hub.
            if (wifiState != state) {
                state = wifiState;
                Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
            }
        }
    }

}
