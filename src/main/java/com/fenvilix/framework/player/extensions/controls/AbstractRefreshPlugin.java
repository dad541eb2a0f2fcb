/*
 * Adds pull-to-refresh to the fragment shown on the player's current page. add either reuses a
 * refresh layout already in that fragment's view or wraps the view named by getDecorateViewId in a
 * new one, and in both cases points its listener at this plugin. Subclasses do the work in
 * onRefresh and call stop to hide the spinner. bind can start a refresh at once when autoStart
 * returns true. Every lookup goes through the pager's current item, so each method acts on
 * whichever page is showing when it is called.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public abstract class AbstractRefreshPlugin implements IExtension, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held weakly so the plugin does not keep the activity alive. It is set in add, so
     * getPlayerActivity returns null before add or after the activity is collected.
     */
    private WeakReference<PlayerActivity> playerWeakReference;

    @Override
    public void add(PlayerActivity hostActivity, Instance instance) {

        playerWeakReference = new WeakReference<>(hostActivity);

        // A layout left by an earlier add is re-enabled and rewired here instead of wrapping the
        // view a second time, since remove only disables it.
        SupportSwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
            return;
        }

        View activeView = getActiveView();
        if (activeView == null) {
            return;
        }
        View viewToDecorate = activeView.findViewById(getDecorateViewId());
        if (viewToDecorate == null) {
            return;
        }

        // The view must be detached before it can go into the refresh layout, because a view has
        // only one parent. Its index is kept so the wrapper takes the same slot among its
        // siblings.
        ViewGroup viewToDecorateParent = (ViewGroup)viewToDecorate.getParent();
        int index = viewToDecorateParent.indexOfChild(viewToDecorate);

        viewToDecorateParent.removeViewAt(index);

        SupportSwipeRefreshLayout refreshLayout = new SupportSwipeRefreshLayout(hostActivity.getApplicationContext());
        refreshLayout.setId(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Sets the pull distance needed before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.addView(viewToDecorate);

        viewToDecorateParent.addView(refreshLayout, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Lets the wrapper leave touches to the list while the list is scrolled down, so a pull
        // only refreshes at the top.
        if (viewToDecorate instanceof RecyclerView) {
            refreshLayout.setInternalRecyclerView((RecyclerView)viewToDecorate);
        }
    }

    @Override
    public void bind(PlayerActivity hostActivity, Instance instance) {

        // autoStart returns false by default, so nothing happens here unless a subclass overrides
        // it.
        if (!autoStart (hostActivity.getApplicationContext())) {
            return;
        }

        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout == null) {
            return;
        }
        // The isRefreshing check keeps a rebind during a running refresh from calling onRefresh a
        // second time.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
            return;
        }
    }

    public abstract @IdRes int getDecorateViewId();

    public PlayerActivity getPlayerActivity () {
        if (playerWeakReference == null) {
            return null;
        }
        return playerWeakReference.get();
    }

    @Override
    public IExtension.IHooks getHooks() {
        return null;
    }

    /**
     * Returns the root view of the pager's current fragment, or null when the activity, the
     * fragment or its view is absent.
     */
    private View getActiveView() {
        PlayerActivity playerActivity = getPlayerActivity();
        if (playerActivity == null) {
            return null;
        }
        ViewPager viewPager = playerActivity.findViewById(R.id.pager);
        Fragment activeFragment = ((PlayerPagerAdapter)viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
        if (activeFragment == null) {
            return null;
        }
        return activeFragment.getView();
    }

    public SupportSwipeRefreshLayout getSwipeRefreshLayout() {

        View activeView = getActiveView();
        if (activeView == null) {
            return null;
        }
        // The layout is found by id, so this returns either the one made in add or one the
        // fragment's own layout declares with that id.
        return (SupportSwipeRefreshLayout)activeView.findViewById(R.id.refresh_layout);
    }

    @Override
    public void remove(PlayerActivity playerActivity) {

        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            // The layout stays in the hierarchy; only its gesture and its listener are turned off.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    public boolean autoStart(Context context) {
        return false;
    }

    public void stop () {

        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public class SupportSwipeRefreshLayout extends SwipeRefreshLayout {

        private RecyclerView mInternalRecyclerView = null;

        public SupportSwipeRefreshLayout(Context context) {
            super(context);
        }

        public SupportSwipeRefreshLayout (Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setInternalRecyclerView(RecyclerView recyclerView) {
            mInternalRecyclerView = recyclerView;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // canScrollVertically(-1) is true while the list can still scroll up, meaning it is
            // not at its top. Returning false then leaves the gesture to the list.
            if (mInternalRecyclerView != null && mInternalRecyclerView.canScrollVertically(-1)) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }
}
