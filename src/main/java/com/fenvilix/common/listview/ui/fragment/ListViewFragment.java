/*
 * Shows a tree of ListViewItems as one flat list that the user descends level by level. Clicking a
 * row with a sub-list pushes its position onto positionStack and refills the adapter in place;
 * clicking a leaf hands it to the host through Callbacks. goBack pops one level by replaying the
 * stack from the root items, and onCreate replays the saved stack so the current level survives
 * recreation.
 */
package com.fenvilix.common.listview.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.framework.hub.data.ListViewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListViewFragment extends ListFragment {

    /**
     * Holds the no-op DUMMY_CALLBACKS whenever no activity is attached, so clicks never reach a
     * detached host.
     */
    public Callbacks callbacks = DUMMY_CALLBACKS;

    public int       activatedPosition    = ListView.INVALID_POSITION;
    public static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final String STATE_POSITION_STACK = "position_stack";

    /**
     * Indices taken level by level from the root: [2, 1] means the list shown is
     * items.get(2).getSubList().get(1).getSubList(). Empty means the top level.
     */
    public List<Integer> positionStack = new ArrayList<>();

    /**
     * Root items, read from the host's intent in onCreate unless already assigned before then.
     */
    public List<ListViewItem> items;

    public class ListViewAdapter extends ArrayAdapter<ListViewItem> {

        public ListViewAdapter(List<ListViewItem> items) {
            // The adapter gets its own copy, so the clear and add calls used to switch levels
            // never change the item lists it was built from.
            super(getActivity(), R.layout.listview_item, android.R.id.text1,
                    new ArrayList<>(items));
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and text rows cannot be clicked.
            return !getItem(position).isHeader() && !getItem(position).isText();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Get the data item for this position
            ListViewItem listItem = getItem(position);

            View view;

            // A new view is inflated for every row, with the layout chosen by kind: text rows
            // centred, headers their own layout, the rest the normal item layout; a layout without
            // text1 gets no title.
            if (listItem.isText()) {
                view = inflater.inflate(R.layout.listview_item_centre, null);
            } else if (!listItem.isHeader()) {
                view = inflater.inflate(R.layout.listview_item, null);
            } else {
                view = inflater.inflate(R.layout.listview_header, null);
            }

            TextView text = view.findViewById(android.R.id.text1);

            if (text != null) text.setText(listItem.getTitle());

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // The last row reports its own view type, one of the two declared below.
            if (position == getCount() - 1) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement callbacks.
        if (!(activity instanceof Callbacks)) {
            // A host that cannot receive selections fails here, at attach time.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Items must be in place before the adapter is built below; the title and root list come
        // from the activity's intent extras.
        if (items == null) {

            String title = (String) requireActivity().getIntent().getSerializableExtra(ListViewActivity.ARG_LIST_TITLE);
            requireActivity().setTitle(title);

            items = (List<ListViewItem>) getActivity().getIntent().getSerializableExtra(ListViewActivity.ARG_LIST_ITEMS_ID);
        }

        super.onCreate(savedInstanceState);

        List<ListViewItem> list = items;
        // Replays the saved path from the root, setting the title to each entered item so the
        // screen ends on the deepest level's list and title.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_POSITION_STACK)) {
            positionStack = new ArrayList<>(savedInstanceState.getIntegerArrayList(STATE_POSITION_STACK));
            for (int position : positionStack) {
                ListViewItem item = list.get(position);
                requireActivity().setTitle(item.getTitle());
                list = item.getSubList();
            }
        }

        setListAdapter(new ListViewAdapter(list));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = DUMMY_CALLBACKS;
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, View view, int position, long id) {
        selectItem(position);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(STATE_POSITION_STACK, new ArrayList<>(positionStack));
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    public void goBack() {

        // At the top level nothing happens. Otherwise every index but the last rebuilds the parent
        // list, so with stack [2, 1] it refills from items.get(2).getSubList(), checks row 1, the
        // row just left, and pops to [2].
        if (positionStack.size() > 0) {

            List<ListViewItem> list = items;

            for (int i = 0; i < positionStack.size() - 1; i++) {
                list = list.get(positionStack.get(i)).getSubList();
            }

            ListViewAdapter adapter = (ListViewAdapter) getListAdapter();

            adapter.clear();
            for (ListViewItem item : list) {
                adapter.add(item);
            }

            adapter.notifyDataSetChanged();

            int index = positionStack.size() - 1;

            setActivatedPosition(positionStack.get(index));

            positionStack.remove(index);
        }
    }

    public boolean isTopLevel() {
        return positionStack.size() == 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    public void selectItem(int position) {
        if (position >= 0 && position < Objects.requireNonNull(getListAdapter()).getCount()) {

            View detailView = requireActivity().findViewById(R.id.listview_detail_container);

            ListViewItem item = (ListViewItem) getListAdapter().getItem(position);

            // A leaf shows the detail container, if the layout has one, and goes to the host; a
            // branch retitles the screen, clears the checked row, hides the detail container and
            // descends into its sub-list.
            if (item.getSubList() == null) {
                if (detailView != null) {
                    detailView.setVisibility(View.VISIBLE);
                }

                callbacks.onItemSelected(item);

            } else {
                requireActivity().setTitle(item.getTitle());

                setActivatedPosition(ListView.INVALID_POSITION);

                if (detailView != null) {
                    detailView.setVisibility(View.INVISIBLE);
                }

                // Pushed before the adapter is refilled, recording the position in the list being
                // left.
                positionStack.add(position);

                ListViewAdapter adapter = (ListViewAdapter) getListAdapter();

                adapter.clear();
                for (ListViewItem i : item.getSubList()) {
                    adapter.add(i);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    public void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the row remembered in activatedPosition; any other position is
        // checked and remembered.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    public interface Callbacks {
        void onItemSelected(ListViewItem item);
    }

    /**
     * Ignores every selection; used before attach and after detach.
     */
    public static Callbacks DUMMY_CALLBACKS = new Callbacks() {
        @Override
        public void onItemSelected(ListViewItem item) {
        }
    };
}
