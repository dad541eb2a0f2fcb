/*
 * Hosts a navigable list whose leaf rows either run an action or open a detail view, and tints the
 * Up button. The list fragment reports leaf rows to onItemSelected, which runs the row's action,
 * swaps a detail fragment into this layout, or starts ListViewDetailActivity. Back and Up first
 * step out of nested sub-lists through the fragment and only leave the activity at the top level.
 */
package com.fenvilix.common.listview.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.common.listview.ui.fragment.ListViewFragment;
import com.fenvilix.framework.hub.BaseActivity;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.mikepenz.iconics.IconicsDrawable;

public class ListViewActivity extends BaseActivity implements ListViewFragment.Callbacks {

    /**
     * Set in onCreate when the inflated layout contains a detail container; it then makes rows
     * without an action show their detail in place instead of starting a separate activity.
     */
    public boolean                               twoPane;
    public static final String ARG_LIST_TITLE = "listTitle";
    public static final String ARG_LIST_ITEMS_ID = "listItems";

    /**
     * Returns true when the list fragment was inside a sub-list and has stepped back one level,
     * and false at the top level so the caller can leave the screen.
     */
    public final boolean goBackInList() {
        ListViewFragment listFragment = (ListViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.listview_list);

        if (!listFragment.isTopLevel()) {
            listFragment.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (!goBackInList()) super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);

        int backgroundColour = getBaseContext().getResources().getColor(R.color.secondary_color);
        int iconColour = Color.WHITE;

        boolean isMatchingBrand = getBaseContext().getString(R.string.common__brand_id).contains("blancco");

        double constraint = FirebaseColor.calculateContrastRatio(getBaseContext(), backgroundColour, Color.WHITE);

        // White is kept when its contrast against the default background is above 4.5; otherwise
        // the matching brand gets text_grey and every other brand gets black, so a ratio of 3.0 on
        // a non-matching brand gives a black icon. The ratio is computed from the resource
        // background, not the customised one applied below.
        if (isMatchingBrand && constraint <= 4.5) {
            iconColour = getBaseContext().getResources().getColor(R.color.text_grey);
        } else if (constraint <= 4.5) {
            iconColour = Color.BLACK;
        }

        // A customisable configuration replaces the background, and replaces the icon colour only
        // when toolbarButton is non-zero, overriding the contrast choice above.
        if (FirebaseColor.isCustomisable(getBaseContext())) {
            backgroundColour = FirebaseColor.configValues.getSecondaryColor();
            if (FirebaseColor.toolbarButton != 0) {
                iconColour = FirebaseColor.toolbarButton;
            }
        }

        FirebaseColor.updateContrast(getResources(), backgroundColour,
                this);

        if (getSupportActionBar() != null) {

            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeAsUpIndicator(
                new IconicsDrawable(getApplicationContext(),
                    this.getApplicationContext().getString(R.string.actionbar_icon))
                        .color(iconColour)
                        .sizeDp(24)
                        .paddingDp(4));
        }

        ((ListViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.listview_list))
                .setActivateOnItemClick(false);

        if (findViewById(R.id.listview_detail_container) != null) {
            twoPane = true;
        }
    }

    @Override
    public void onItemSelected(ListViewItem listItem) {
        // A row with an action logs the press and runs it, and never opens a detail view; other
        // rows show their detail beside the list in two-pane layouts or in a new activity, passing
        // the item as a serializable value.
        if (listItem.getExecute() != null) {
            AnalyticsTracker.sendAnalyticsEvent(this, AnalyticsTracker.EventAction.BUTTON_PRESS, listItem.getTitle() + " " + this.getString(R.string.hub__list_view_item_clicked));
            listItem.getExecute().execute(this);
        } else if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ListViewDetailFragment.ARG_ITEM_ID, listItem);
            ListViewDetailFragment fragment = new ListViewDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.listview_detail_container, fragment).commit();
        } else {
            Intent detailIntent = new Intent(this, ListViewDetailActivity.class);
            detailIntent.putExtra(ListViewDetailFragment.ARG_ITEM_ID, listItem);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up at the top level finishes the activity and still falls through to the superclass;
            // inside a sub-list it only steps back and consumes the event.
            if (!goBackInList()) {
                finish();
            } else return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
