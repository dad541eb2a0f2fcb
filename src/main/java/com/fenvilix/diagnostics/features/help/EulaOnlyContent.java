/*
 * Builds the legal and about list and opens it in ListViewActivity. getContent asks
 * getListViewItems for the rows, then puts them into a bundle with a localized title and starts
 * the activity as a new task. The rows are an EULA link, an about header and the app version, plus
 * the device tag code in debug builds.
 */
package com.fenvilix.diagnostics.features.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blancco.core.R;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.ListViewItem;

import java.util.ArrayList;

public class EulaOnlyContent extends AboutContent {

    public EulaOnlyContent(Context context) {
        super(context);
    }

    @Override
    public void getContent() {
        ArrayList<ListViewItem> content = this.getListViewItems();

        Intent intent = new Intent(context, ListViewActivity.class);
        // Android requires this flag when starting an activity from a Context that is not an
        // Activity, and the constructor accepts any Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("listItems", content);
        bundle.putString("listTitle", context.getString(R.string.hub__about_legal));

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public ArrayList<ListViewItem> getListViewItems() {
        SettingsAdapter settings = new SettingsAdapter(context);
        // The version resource is a format pattern that takes the installed version name as its
        // argument.
        String version = String.format(res(R.string.common__version_number), settings.getAppVersionName());
        ListViewItem.Builder items = new ListViewItem.Builder()
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_eula)).url(getTranslation(R.string.common__path_eula)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_about)).header(true))
                .add(ListViewItem.Builder.listViewItem(version).text(true));

        // Debug builds get two more text rows: a fixed label, then the tag code read from
        // settings.
        if (this.isDebugBuild()) {
            items.add(ListViewItem.Builder.listViewItem("Tagcode:").text(true));
            items.add(ListViewItem.Builder.listViewItem(settings.getTagCode()).text(true));
        }

        return items.build();
    }
}
