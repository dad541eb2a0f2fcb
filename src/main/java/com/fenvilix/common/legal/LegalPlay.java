/*
 * Opens legal information as a one-part play: the list-view detail fragment at the "/Legal" path,
 * titled from a string resource and handed the list item it was built with.
 */
package com.fenvilix.common.legal;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.fragment.ListViewDetailFragment;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class LegalPlay implements IPlay {

    private final ListViewItem listViewItem;

    /**
     * The item is kept and passed on each getPlay call as the listItem parameter.
     */
    public LegalPlay(ListViewItem listViewItem) {
        this.listViewItem = listViewItem;
    }

    @Override
    public Play getPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();
        // The part is portrait-only, shows an action-bar back button, is built with
        // backStack(false) and uses PagerTransition.None.
        playBuilder.addPart(PartBuilder.Builder()
                .name("LegalFragment")
                .fragment(ListViewDetailFragment.class, "/Legal")
                .title(context.getString(R.string.hub__about_legal))
                .param("listItem", listViewItem)
                .orientation(Orientation.Portrait)
                .actionBarBack(true)
                .backStack(false)
                .transition(PagerTransition.None)
                .build());
        return playBuilder.build();
    }
}
