/*
 * Builds single-row Cards that host a nested horizontal RecyclerView fed by an ICardProvider, plus
 * helpers for paging and insets. The provider is stored on the Card as a param under CARDS. It is
 * read back in the init callback, which attaches a new CardAdapter on every init. emulatePager
 * swaps normal flinging for a snap helper that advances one item per fling.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;

public class RecyclerCard {


    static final String CARDS = "CARDS";

    public static void emulatePager(RecyclerView recyclerView) {
        // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
        // existing one is cleared first.
        recyclerView.setOnFlingListener(null);

        new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                // Each fling moves one item from the centred one, against the velocity sign. When
                // both axes scroll, the vertical result wins. Example: centre 4 with velocityX < 0
                // gives 3.
                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Clamps to the adapter range. Centre 0 flung backwards gives -1, which becomes 0.
                // If neither axis scrolls, -1 also becomes 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        }.attachToRecyclerView(recyclerView);
    }

    public static Card getCard(Context context, ICardProvider provider) {
        return getCard(context, R.layout.card_recycler_view, provider);
    }

    public static void stdDecorator(Context context, RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new ItemDecoration(context));
    }

    public static Card getCard(Context context, @LayoutRes int layoutId, ICardProvider provider) {

        // singleRow(true) makes ItemDecoration treat this card as filling a whole grid row.
        return new Card<>(context, layoutId)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .singleRow(true)
                .param(RecyclerCard.CARDS, provider)
                .addInit((v, cx) -> {

                    RecyclerView recyclerView = v.findViewById(R.id.recyclerView);

                    // The layout manager and other settings are applied only while no adapter is
                    // set. The adapter itself is replaced on every init.
                    if (recyclerView.getAdapter() == null) {

                        recyclerView.setLayoutManager(new LinearLayoutManager(cx.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setItemViewCacheSize(10);
                    }
                    recyclerView.setAdapter(new CardAdapter(cx.getPlayer(), (ICardProvider) cx.getParam(CARDS)));
                });
    }
}
