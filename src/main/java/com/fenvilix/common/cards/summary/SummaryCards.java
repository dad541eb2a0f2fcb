/*
 * Builds the dashboard's summary carousel: one recycler card holding every SummaryCard from the
 * dashboard, with a dot indicator, text colours chosen by contrast, and the scroll position
 * restored across redraws. getCard creates a SummaryProvider and wraps it in a RecyclerCard. That
 * card's init hook sets up the indicator, restores the saved position and attaches
 * IndicatorScrollListener. The provider builds, styles and sorts the cards when the player calls
 * init. A WifiCheckTask attached to the card raises a redraw event when Wi-Fi availability
 * changes.
 */
package com.fenvilix.common.cards.summary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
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
import java.util.Comparator;
import java.util.List;

public class SummaryCards {
    /**
     * Scratch pad keys shared with IndicatorScrollListener: one holds the last visible index, the
     * other the card-list hash at the time that index was stored.
     */
    public final static String CURRENT_POS_KEY = "ACTIVITY_CURRENT_POS";
    public final static String CURRENT_POS_HASH_KEY = "ACTIVITY_CURRENT_POS_HASH";

    public static Card getCard(final Context context) {
        Resources resources = context.getResources();
        String clientId = resources.getString(R.string.common__brand_id);
        // The brand check is a substring match on the configured brand id, and here it only
        // changes the indicator fill colour.
        boolean isPartnerBrand = clientId.contains("blancco");
        // Returns null when the dashboard has no summary cards, so callers must handle a missing
        // card.
        if (DashBoard.getAllSummaryCards().getCards(context).size() == 0) return null;
        SummaryProvider provider = new SummaryProvider();

        // Wi-Fi state is watched by a card task, so a change leads to a dashboard redraw.
        Card card = RecyclerCard.getCard(context, provider).task(new WifiCheckTask(context), 5000)
                .addInit((view, card1) -> {
                    CircleIndicator indicator = view.findViewById(R.id.circle_indicator);
                    indicator.setTag("custom_circle_indicator");
                    if (!FirebaseColor.isCustomisable(context)) {
                        if (isPartnerBrand) {
                            indicator.setFillColor(Color.WHITE);
                        }
                    }

                    RecyclerView rv = view.findViewById(R.id.recyclerView);
                    // When the view has no recycler or adapter, the indicator keeps whatever state
                    // the layout gives it.
                    if (rv == null || rv.getAdapter() == null) return;
                    final int size = rv.getAdapter().getItemCount();

                    // don't show the indicator if only one card
                    if (size < 2) {
                        // INVISIBLE keeps the indicator's space in the layout; an empty list is
                        // hidden the same way as a single card.
                        indicator.setVisibility(View.INVISIBLE);
                        return;
                    }

                    indicator.setCount(size);
                    indicator.setRadius(10f);
                    indicator.setVisibility(View.VISIBLE);

                    // Restoring needs both keys written by IndicatorScrollListener. The saved
                    // index is applied only when it lies inside the current list and the hash
                    // matches. A saved index 3 with only 3 cards, or a hash from a different
                    // order, is ignored and the list stays at its start.
                    ScratchPad scratchPad = card1.getPlayer().getScratchPad();
                    if (scratchPad.containsKey(CURRENT_POS_KEY)) {
                        int pos = (int) scratchPad.get(CURRENT_POS_KEY);
                        int hash = (int) scratchPad.get(CURRENT_POS_HASH_KEY);
                        SummaryProvider provider1 = (SummaryProvider) ((CardAdapter) rv.getAdapter()).getProvider();
                        if (pos < size && hash == provider1.getCardsHash()) {
                            rv.scrollToPosition(pos);
                            indicator.setCurrent(pos);
                        }
                    }

                    RecyclerCard.emulatePager(rv);
                    rv.addOnScrollListener(new IndicatorScrollListener(indicator, card1));
                });
        return card;
    }

    /**
     * Supplies the summary cards to the adapter. cards is null until init runs, so count and
     * getCard depend on init being called first. Cards can be reordered by dragging but not
     * dismissed.
     */
    public static class SummaryProvider implements ICardProvider {
        public List<SummaryCard> cards;

        public SummaryProvider() {
        }

        @Override
        public void init(IPlayer player, RecyclerView.Adapter adapter) {
            Context context = player.getApplicationContext();
            // Cards are rebuilt from the dashboard on each init, so a rebuild can change their
            // order and with it the hash.
            cards = buildCards(context);
        }

        @Override
        public int count() {
            return cards.size();
        }

        @Override
        public ICardView getCard(int position) {
            return cards.get(position);
        }

        @Override
        public void change(int currentPosition, int partPosition) {
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Dragging swaps entries in this list itself, so the hash stored afterwards by the
            // scroll listener reflects the new order.
            TouchSupport.swap(fromPosition, toPosition, cards);
            return true;
        }

        @Override
        public boolean onItemDismiss(int position) {
            // Returning false refuses swipe dismissal, so no card is removed.
            return false;
        }

        public List<SummaryCard> buildCards(Context context) {

            // Colours come from resources unless FirebaseColor reports the theme as customisable;
            // in that case its configured primary and secondary colours replace them.
            int primary = context.getResources().getColor(R.color.primary_color);
            int secondary = context.getResources().getColor(R.color.secondary_color);
            if (FirebaseColor.isCustomisable(context)) {
                primary = FirebaseColor.configValues.getPrimaryColor();
                secondary = FirebaseColor.configValues.getSecondaryColor();
            }
            // Text colour depends only on how the secondary colour contrasts with white: at or
            // below 4.5 the text is black, above it white. A ratio of 3 gives black text and a
            // ratio of 7 gives white.
            double contrast = FirebaseColor.calculateContrastRatio(context, secondary, Color.WHITE);

            // Choose the text color based on contrast ratio
            int colorTest = (contrast <= 4.5) ? Color.BLACK : Color.WHITE;

            // Apply brand-specific color handling if needed
            Resources resources = context.getResources();
            String clientId = resources.getString(R.string.common__brand_id);
            boolean isPartnerBrand = clientId.contains("blancco");
            // finalPrimary is copied into an effectively final local so the lambda can capture it;
            // it is only used for logging.
            int finalPrimary = primary;
            int finalTextColor;

            if (isPartnerBrand) {
                // For the partner brand, the low-contrast case uses the text_grey resource instead
                // of black; high contrast still gives white.
                finalTextColor = (contrast <= 4.5) ? context.getResources().getColor(R.color.text_grey) : colorTest;
            } else {
                // Use the calculated color for text if brand-specific handling is not needed
                finalTextColor = colorTest;
            }

            List<ICardView> summaryCards = DashBoard.getAllSummaryCards().getCards(context);
            List<SummaryCard> cards = new ArrayList<>();

            // Entries that are not SummaryCard instances are skipped, so the provider can hold
            // fewer cards than the dashboard list.
            for (int i = 0; i < summaryCards.size(); ++i) {
                ICardView cardView = summaryCards.get(i);

                if (cardView instanceof SummaryCard) {
                    SummaryCard card = (SummaryCard) cardView;

                    // Each card gets the shared decor layout, no fixed aspect, a zero width
                    // percentage, and an init hook. The hook applies the chosen text colour to
                    // whichever title, text and button-label views exist in its layout.
                    card.decor(R.layout.activity_card_decor)
                            .aspect(ICardView.Aspect.None)
                            .widthPercentage(0)
                            .addInit((view, card1) -> {
                                androidx.cardview.widget.CardView cardView2 =
                                        view.findViewById(R.id.card_view);
                                if (cardView2 != null) {
                                    cardView2.setUseCompatPadding(true);
                                }

                                TextView cardTitle = view.findViewById(R.id.card_title);
                                TextView cardText = view.findViewById(R.id.card_text);
                                TextView buttonLayout = view.findViewById(R.id.button_layout);
                                if (buttonLayout != null) {
                                    buttonLayout.setTextColor(finalTextColor);
                                }
                                if (cardTitle != null) {
                                    cardTitle.setTextColor(finalTextColor);
                                }
                                if (cardText != null) {
                                    cardText.setTextColor(finalTextColor);
                                }

                                Button button = view.findViewById(R.id.card_button);
                                if (button != null) {
                                    // Button colouring is left to FirebaseColor.detectButton.
                                    FirebaseColor.detectButton(button);

                                    Log.d("FirebaseColor", "finalPrimary: " + finalPrimary);
                                }
                            });
                    cards.add(card);
                }
            }
            // Sorts by each card's summary state, lowest first, so states 2, 0, 1 come out as 0,
            // 1, 2. Collections.sort is stable, so cards with equal states keep their dashboard
            // order.
            if (!cards.isEmpty()) {
                /// sort ascending with support for older APIs
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Comparator.naturalOrder needs API 24 (N); the other branch gives the same
                    // ascending order by subtracting the states.
                    Collections.sort(cards, (a, b) -> Comparator.<Integer>naturalOrder().compare(a.getSummaryCardState().getState(), b.getSummaryCardState().getState()));
                } else {
                    Collections.sort(cards, (o1, o2) -> (o1.getSummaryCardState().getState() - o2.getSummaryCardState().getState()));
                }
            }
            return cards;
        }

        /**
         * Combines the toString hash of each card in list order, starting from 1 and multiplying
         * by 31 at each step. Two cards with string hashes a and b give (31 + a) * 31 + b, so
         * swapping them generally changes the result. Int overflow wraps as usual.
         */
        public int getCardsHash() {
            int computed = 1;
            for (SummaryCard c : cards) {
                computed = computed * 31 + c.toString().hashCode();
            }
            return computed;
        }
    }

    /**
     * Tracks Wi-Fi availability across refreshes. The first value is read at construction, compute
     * produces nothing, and each refresh compares the current availability with the stored value.
     */
    public static class WifiCheckTask implements ICardTask {
        public Boolean wifiAvailable;

        public WifiCheckTask(Context context) {
            this.wifiAvailable = PermissionHelper.isWifiAvailable(context);
        }

        @Override
        public Object compute(Context context) {
            return null;
        }

        @Override
        public void refresh(Context context, View view, Object o) {
            boolean available = PermissionHelper.isWifiAvailable(context);
            // check if status has changed
            if (available != wifiAvailable) {
                // The stored value is updated before the event is raised, so one change in either
                // direction causes exactly one redraw.
                wifiAvailable = available;
                Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
            }
        }
    }
}
