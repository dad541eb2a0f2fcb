/*
 * Displays one list item's detail by inflating an empty detail layout and, once the view exists,
 * passing the item from its arguments together with this fragment to ListItemLoader to fill it in.
 */
package com.fenvilix.common.listview.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.common.listview.utils.ListItemLoader;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.player.PlayerBaseFragment;

public class ListViewDetailFragment extends PlayerBaseFragment {

    public static final String ARG_ITEM_ID = "listItem";

    public ListViewDetailFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        assert getArguments() != null;
        // Arguments without an item leave the inflated layout unchanged.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            ListViewItem item = (ListViewItem) getArguments().getSerializable(ARG_ITEM_ID);
            new ListItemLoader().loadMessage(item, this);
        }
    }
}
