package com.fenvilix.framework.player.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.cards.summary.SummaryCards;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.CardProviderWrapper;
import com.fenvilix.framework.player.components.recycler.ItemDecoration;
import com.fenvilix.framework.player.components.recycler.RecyclerUtils;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the cards passed under CARDS in a RecyclerView, with an optional pinch zoom that changes
 * the column count; every option arrives through the fragment arguments that Builder writes.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CardFragment extends PlayerBaseFragment {

    // Means "not set" when read back for MIN_COLUMNS, MAX_COLUMNS and INIT_ZOOM, so -1 can never
    // be a real column count.
    public static final int DEFAULT_VALUE = -1;
    public static final String TAG = "CardFragment";

    // MAX_COLUMNS is stored under "COLUMNS", and both columns() and zoom() write it, so whichever
    // runs last wins.
    public static final String
            BACKGROUND = "BACKGROUND", CARDS = "CARDS",
            MAX_COLUMNS = "COLUMNS", LAYOUT = "LAYOUT",
            GRID_TYPE = "GRID_TYPE", DRAG = "DRAG",
            MIN_COLUMNS = "MIN_COLUMNS", INIT_ZOOM = "INIT_ZOOM", RETAIN_INSTANCE = "RETAIN_INSTANCE";
    public CardAdapter cardAdapter;
    private RecyclerView recyclerView;
    private FrameLayout summaryCardLayout;
    // The column fields match the saved keys "CURRENT_COLUMNS_1" and "_2", because
    // ORIENTATION_PORTRAIT is 1 and ORIENTATION_LANDSCAPE is 2.
    private int column_port, column_land, orientation;

    public CardFragment() {
        super();
    }

    public static Builder Builder() {
        return new Builder();
    }

    // Also stores the value in the orientation field that onSaveInstanceState uses to build its
    // key.
    private int getOrientation(Context context) {
        return orientation = context.getResources().getConfiguration().orientation;
    }

    // Returns null when zoom is off, so setOnTouchListener clears any earlier listener.
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener getZoom() {

        if (!zoomEnabled())
            return null;

        return new View.OnTouchListener() {

            public final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

                // The bounds are read once, when the listener is built, so later argument changes
                // are ignored.
                public final int minColumns = getArguments().getInt(MIN_COLUMNS);
                public final int maxColumns = getArguments().getInt(MAX_COLUMNS);

                public float startScale;

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Usually near 1.0 at the start of a gesture.
                    startScale = detector.getScaleFactor();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Returning false keeps the detector adding up movement since the last handled
                    // event, so in onScaleEnd the factor covers the whole pinch.
                    return false;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Pinching in gives a negative delta and adds a column, so cards get smaller;
                    // spreading removes one. A delta of exactly 0 takes the else branch.
                    float scaleDelta = detector.getScaleFactor() - startScale;
                    int spanCount = RecyclerUtils.getSpanCount(layoutManager);
                    // A span count of -1 ends the gesture with no change.
                    if (spanCount == -1)
                        return;

                    if (scaleDelta < 0) {
                        if (spanCount < maxColumns) {
                            spanCount++;
                            RecyclerUtils.setSpanCount(layoutManager, spanCount);
                        }
                    } else {
                        if (spanCount > minColumns) {
                            spanCount--;
                            RecyclerUtils.setSpanCount(layoutManager, spanCount);
                        }
                    }

                    // recalculate width here;
                    assert layoutManager != null;
                    // The layout request comes first so the new span count takes effect; the
                    // provider then gets the width per column, for example 1080 / 3 = 360.
                    layoutManager.requestLayout();

                    // adjust CardView width
                    ((CardAdapter) Objects.requireNonNull(recyclerView.getAdapter()))
                            .getProvider()
                            .change(spanCount, layoutManager.getWidth() / spanCount);
                }

            });

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only consumes the event while a scale is in progress, so ordinary scrolls and
                // taps still reach the RecyclerView.
                scaleDetector.onTouchEvent(event);
                return scaleDetector.isInProgress();
            }

        };
    }

    // Subclasses can override this to supply another adapter.
    public CardAdapter getCardAdapter(ICardProvider cList) {
        return new CardAdapter(getPlayer(), cList);
    }

    /**
     * Create a new Layout Manager.
     * A StaggerredGridLayout manager is the default.
     *
     * @param maxColumnCount - the maximum number of columns
     * @return Layout Manager
     */
    public RecyclerView.LayoutManager getLayoutManager(int maxColumnCount) {
        // GRID_TYPE holds the enum ordinal, so reordering GridType changes what stored arguments
        // mean.
        GridType gridType = GridType.STAGGERED_GRID;
        if (getArguments().containsKey(GRID_TYPE)) {
            gridType = GridType.values()[getArguments().getInt(GRID_TYPE)];
        }

        if (gridType == GridType.GRID) {
            return new GridLayoutManager(context, maxColumnCount);
        }

        return new StaggeredGridLayoutManager(maxColumnCount, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention changes only when the key is present; otherwise the default is kept.
        if (getArguments().containsKey(RETAIN_INSTANCE))
            setRetainInstance(getArguments().getBoolean(RETAIN_INSTANCE));
        // A retained instance skips onCreate on rotation, so its adapter survives and onCreateView
        // reattaches it instead of building a new one.
        cardAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the adapter with the old view; the adapter itself is kept in cardAdapter for
        // the next view.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with attach() in onResume, which reconnects the adapter to the player and
        // refreshes it.
        if (cardAdapter != null)
            cardAdapter.stopTasks();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cardAdapter != null) {
            cardAdapter.attach(getPlayer());
            cardAdapter.notifyDataSetChanged();
        }


        // Null when no view exists yet.
        View view = getView();
        if (view != null) {
            view.invalidate();
            view.requestLayout();
        }

        FirebaseColor.detectViews(requireActivity());
        FirebaseColor.updateToolbarAndStatusBarColor(requireActivity());
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // Writes both saved counts, then replaces the current orientation's entry with the live
        // span count, so the other orientation keeps its last value.
        if (zoomEnabled()) {
            outState.putInt("CURRENT_COLUMNS_1", column_port);
            outState.putInt("CURRENT_COLUMNS_2", column_land);
            outState.putInt("CURRENT_COLUMNS_" + orientation, RecyclerUtils.getSpanCount(recyclerView.getLayoutManager()));
        }
        super.onSaveInstanceState(outState);

    }

    // indicates zoom is enabled.
    private boolean zoomEnabled() {
        // Zoom needs both bounds; columns() on its own sets only MAX_COLUMNS and leaves zoom off.
        int minColumns = getArguments().getInt(MIN_COLUMNS, DEFAULT_VALUE);
        int columns = getArguments().getInt(MAX_COLUMNS, DEFAULT_VALUE);
        return minColumns != DEFAULT_VALUE && columns != DEFAULT_VALUE;
    }

    /**
     * View Creation
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int fragLayout = getArguments().getInt(LAYOUT, R.layout.fragment_recycler_view);

        View view = inflater.inflate(fragLayout, container, false);
        // The dashboard layout uses a different id for its RecyclerView.
        if (fragLayout == R.layout.fragment_dashboard_layout) {
            recyclerView = view.findViewById(R.id.feature_card_recyclerView);
        } else {
            recyclerView = view.findViewById(R.id.recyclerView);
        }
        // Null when the chosen layout has no summary area.
        summaryCardLayout = view.findViewById(R.id.summary_cards_layout);

        if (getArguments().containsKey(BACKGROUND)) {
            recyclerView.setBackgroundColor(getArguments().getInt(BACKGROUND));
        }

        int columns;
        orientation = getOrientation(context);

        // Column order: INIT_ZOOM (with -1 meaning items_per_row), otherwise MAX_COLUMNS or
        // items_per_row; a saved count for this orientation overrides both.
        if (getArguments().containsKey(INIT_ZOOM)) {

            columns = getArguments().getInt(INIT_ZOOM);
            // It not explicitly set to some value, set it to the default.
            if (columns == DEFAULT_VALUE)
                columns = context.getResources().getInteger(R.integer.items_per_row);
        } else {
            // get the number of columns
            columns = getArguments().getInt(MAX_COLUMNS, context.getResources().getInteger(R.integer.items_per_row));
        }

        // restore the column count
        if (savedInstanceState != null) {

            // Missing keys read as 0, and 0 falls back to the computed count.
            column_port = savedInstanceState.getInt("CURRENT_COLUMNS_1");
            column_land = savedInstanceState.getInt("CURRENT_COLUMNS_2");

            // Every orientation other than portrait uses the landscape slot.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                column_port = (column_port > 0) ? column_port : columns;
                columns = column_port;
            } else {
                column_land = (column_land > 0) ? column_land : columns;
                columns = column_land;
            }
        }

        // CARDS may hold an ICardProvider or an ICards; ICards is wrapped so the adapter always
        // sees a provider.
        Object o = getArguments().get(CARDS);
        if (o != null) {
            if (cardAdapter != null) {
                cardAdapter.attach(getPlayer());
            } else if (o instanceof ICardProvider) {
                cardAdapter = getCardAdapter((ICardProvider) o);
            } else if (o instanceof ICards) {
                cardAdapter = getCardAdapter(new CardProviderWrapper((ICards) o));
            }
            recyclerView.setAdapter(cardAdapter);
        }

        // this provides custom span size capability to cards in the group.
        final RecyclerView.LayoutManager layoutManager = getLayoutManager(columns);
        // Only GridLayoutManager supports span sizes; the staggered layout gives every item one
        // column.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                /**
                 * Returns the number of span occupied by the item at <code>position</code>.
                 *
                 * @param position The adapter position of the item
                 * @return The number of spans occupied by the item at the provided position
                 */
                @Override
                public int getSpanSize(int position) {
                    CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                    // A single-row card spans the current column count, so it keeps taking the
                    // full width after a zoom.
                    if (adapter != null && adapter.getItemCount() >= position && adapter.getCardView(position).getSingleRow()) {
                        // we can assume recyclerview.getLayoutManager is not null.
                        return ((GridLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).getSpanCount();
                    }
                    return 1;
                }
            });

            // The cache holds only while each position's span size stays the same; changing the
            // span count clears it.
            gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDecoration(context));
        // Changes to the adapter content do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);

        /* ADD THE PINCH TO ZOOM */
        recyclerView.setOnTouchListener(getZoom());

        // this is here to get the recyclerview to set the width since this is so early in the life
        // cycle
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            /**
             * Callback method to be invoked when the view tree is about to be drawn. At this point, all views in the
             * tree have been measured, given a frame and a scroll position and assigned display properties.
             *
             * <p>If an {@link ViewTreeObserver.OnPreDrawListener OnPreDrawListener} is added to the tree during this pass, it will
             * not receive this event.</p>
             *
             * <p>If this method returns <code>true</code>, the current drawing passes will proceed normally. Otherwise, the
             * drawing pass will be canceled and postponed until another drawing pass occurs.</p>
             *
             * @return Return <code>true</code> to proceed with the current drawing pass, or <code>false</code> to cancel.
             * @see View#onMeasure(int, int)
             * @see View#onLayout(boolean, int, int, int, int)
             * @see View#onDraw(android.graphics.Canvas)
             */
            @Override
            public boolean onPreDraw() {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                final int spanCount = RecyclerUtils.getSpanCount(layoutManager);
                assert layoutManager != null;
                // it is possible to have changed the span count when calling the provider change before
                // it has been rendered. because of that, it is done inside the pre-draw listener.
                if (cardAdapter != null)
                    cardAdapter.getProvider().change(spanCount, layoutManager.getWidth() / spanCount);
                // Removed on first use, so the width is handed over once per created view.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        /* ENABLE DRAG */
        if (getArguments().containsKey(DRAG) && getArguments().getBoolean(DRAG)) {
            TouchSupport.setDragSupport(recyclerView);
        }

        /* SETUP THE SUMMARY CARDS */
        if (summaryCardLayout != null) {
            // A new summary card is built, bound and added each time the view is created.
            Card card = SummaryCards.getCard(context);
            card.setPlayer(getPlayer()).getView(summaryCardLayout);
            card.bind();
            summaryCardLayout.addView(card.view());
        }

        return view;
    }

    public enum GridType {
        GRID, STAGGERED_GRID
    }

    // Registers the fragment class; each setter below stores one argument read back by
    // CardFragment.
    public static class Builder extends PartBuilder {
        public Builder() {
            add(CardFragment.class);
        }

        public Builder background(int color) {
            param(BACKGROUND, color);
            return this;
        }

        public Builder cards(ICards cardsList) {
            param(CARDS, cardsList);
            return this;
        }

        /**
         * @param columns - number of columns
         * @return builder
         */
        public Builder columns(int columns) {
            param(MAX_COLUMNS, columns);
            return this;
        }

        public Builder drag(boolean set) {
            param(DRAG, set);
            return this;
        }

        public Builder gridType(GridType gridtype) {
            // Stored as an ordinal; getLayoutManager turns it back into GridType by index.
            param(GRID_TYPE, gridtype.ordinal());
            return this;
        }

        public Builder layout(@LayoutRes int layout) {
            param(LAYOUT, layout);
            return this;
        }

        /**
         * @param retain - true if the instance will remain is the rotation, false if the instance
         *               gets destroyed and recreated during a screen rotation.
         * @return Builder
         */
        public Builder retainInstance(boolean retain) {
            param(RETAIN_INSTANCE, retain);
            return this;
        }

        /**
         * Overridden only so the return type stays Builder and chained calls keep the methods of
         * this class.
         */
        @Override
        public Builder title(String name) {
            return (Builder) super.title(name);
        }

        /**
         * <p>Allows the user to enable zoom functionality on a stagg grid. </p>
         *
         * @param min             the lowest number of columns
         * @param max             the maximum number of columns
         * @param initialZoomDepth the number of columns initially. If -1, the default is used.
         * @return builder
         */
        public Builder zoom(int min, int max, int initialZoomDepth) {
            param(MIN_COLUMNS, min);
            param(MAX_COLUMNS, max);
            param(INIT_ZOOM, initialZoomDepth);
            return this;
        }

        public Builder cards(ICardProvider provider) {
            param(CARDS, provider);
            return this;
        }
    }

}
