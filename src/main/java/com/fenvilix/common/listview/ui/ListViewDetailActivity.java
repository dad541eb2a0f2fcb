/*
 * Shows one list item's detail on its own screen when the list screen has no detail pane. It reads
 * the item from the launching intent, titles the action bar with it, hands it to a
 * ListViewDetailFragment, then applies toolbar colours and an Up icon tinted for the current
 * configuration.
 */
package com.fenvilix.common.listview.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.mikepenz.iconics.IconicsDrawable;

public class ListViewDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.listview_detail);

        // On recreation the fragment manager restores the existing detail fragment, so it is added
        // only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            ListViewItem item = (ListViewItem) getIntent().getSerializableExtra(ListViewDetailFragment.ARG_ITEM_ID);

            // A failure while setting the title, such as a missing action bar or item, is only
            // printed, so the fragment is still added.
            try {
                getSupportActionBar().setTitle(item.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

            arguments.putSerializable(ListViewDetailFragment.ARG_ITEM_ID, item);
            ListViewDetailFragment fragment = new ListViewDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.listview_detail_container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        FirebaseColor.detectViews(this);
        FirebaseColor.updateToolbarAndStatusBarColor(this);

        // The icon starts in the action bar text colour and switches to toolbarButton only when
        // the configuration is customisable and that value is non-zero.
        int iconColour = getBaseContext().getResources().getColor(R.color.action_bar_text);
        if (FirebaseColor.isCustomisable(this) && FirebaseColor.toolbarButton != 0) {
            iconColour = FirebaseColor.toolbarButton;
        }

        if (getSupportActionBar() != null) {

            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setHomeAsUpIndicator(
                new IconicsDrawable(this,
                    getString(R.string.actionbar_icon))
                        .color(iconColour)
                        .sizeDp(24)
                        .paddingDp(4));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up behaves exactly like Back here and consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
