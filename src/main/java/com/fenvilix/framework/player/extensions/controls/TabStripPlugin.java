/*
 * Puts a tab strip linked to the player's pager at the top of the main content, and keeps the
 * action bar title in step with the bound instance. getTabs builds and styles the strip, then
 * setupWithViewPager fills it from the pager adapter, which calls addTab for each page. The inner
 * layout's addTab override is where page titles become text plus an icon. remove finds the strip
 * by the same tab_control id that getTabs gives it.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class TabStripPlugin implements IExtension {

    /** Tab layout that splits a "title|iconResId" tab text into text and icon. */
    public class PipeTitleTabLayout extends TabLayout {

        public PipeTitleTabLayout(Context context) {
            super(context);
        }

        public PipeTitleTabLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PipeTitleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void addTab(@NonNull Tab tab, boolean setSelected) {
            // Tab text must be a String here. A title such as "Home|42" becomes the text "Home"
            // and icon resource 42, and any segments after the second are ignored. A second
            // segment that is not a number makes Integer.valueOf throw.
            String title = (String)tab.getText();
            if (title != null && title.contains("|")) {
                String[] segmentedData = title.split("\\|");
                tab.setText(segmentedData[0]);
                tab.setIcon(Integer.valueOf(segmentedData[1]));
            }

            super.addTab(tab, setSelected);
        }
    }

    @Override
    public IExtension.IHooks getHooks () {
        return null;
    }

    private TabLayout getTabs(PlayerActivity playerActivity) {

        PipeTitleTabLayout tabs = new PipeTitleTabLayout(playerActivity);
        tabs.setId(R.id.tab_control);
        tabs.setBackgroundColor(ResourcesCompat.getColor(playerActivity.getResources(), R.color.action_bar_background, playerActivity.getTheme()));
        // FrameLayout params are set here because addView in add keeps a child's existing params.
        tabs.setLayoutParams (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tabs.setSelectedTabIndicatorColor(ResourcesCompat.getColor(playerActivity.getResources(), R.color.action_bar_text, playerActivity.getTheme()));
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setSelectedTabIndicatorHeight(DimensionUtils.toPx(playerActivity, 3));
        int tabTextColor = ResourcesCompat.getColor(playerActivity.getResources(), R.color.action_bar_text, playerActivity.getTheme());
        // Selected and unselected text share one colour, so only the indicator line marks the
        // selected tab.
        tabs.setTabTextColors(tabTextColor, tabTextColor);

        ViewGroup parentView = playerActivity.findViewById(android.R.id.content);
        // The pager must already be in the content view when add runs, because the strip is tied
        // to it as it is built.
        ViewPager pager = parentView.findViewById(R.id.pager);

        tabs.setupWithViewPager(pager);

        return tabs;
    }

    @Override
    public void add (PlayerActivity playerActivity, Instance instance) {

        ViewGroup parentView = playerActivity.findViewById(android.R.id.content);
        ViewGroup mainContent = parentView.findViewById (R.id.main_content);
        if (mainContent != null) {
            // Index 0 puts the strip before the other children of main_content.
            mainContent.addView(getTabs(playerActivity), 0);
        }
    }

    @Override
    public void bind (PlayerActivity playerActivity, Instance instance) {

        if (playerActivity == null) {
            return;
        }

        // This runs on each bind, so the title follows whichever instance was bound last.
        playerActivity.setActionBarTitle(instance.getConfig().getTitle());
    }

    @Override
    public void remove (PlayerActivity playerActivity) {

        ViewGroup parentView = playerActivity.findViewById(android.R.id.content);
        ViewGroup mainContent = parentView.findViewById(R.id.main_content);
        if (mainContent != null) {
            View tabLayout = mainContent.findViewById(R.id.tab_control);
            if (tabLayout != null) {
                mainContent.removeView(tabLayout);
            }
        }
    }
}
