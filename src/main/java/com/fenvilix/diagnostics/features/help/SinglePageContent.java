/*
 * Opens one help page as a single list item in ListViewDetailActivity. The title always comes from
 * titleResourceId. The link comes from the translated pathResourceId, unless the BMP setting is
 * on; then a fixed portal EULA address with the current language is used. getListViewItem makes no
 * BMP check and always uses the translated path.
 */
package com.fenvilix.diagnostics.features.help;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.listview.ui.ListViewDetailActivity;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.ListViewItem;

import java.util.Locale;

public class SinglePageContent extends AboutContent {

    public final int titleResourceId, pathResourceId;

    public SinglePageContent(Context context, int titleResourceId, int pathResourceId) {
        super(context);

        this.titleResourceId = titleResourceId;
        this.pathResourceId = pathResourceId;
    }

    public void getContent() {
        ListViewItem url;
        SettingsAdapter settings = new SettingsAdapter(context);

        if (settings.isBMPEnabled()) {
            Locale locale = Locale.getDefault();
            // Locale.toString gives language and country, so an en_US default locale yields
            // "?lang=en_US". That string is appended after the portal base and EULA path.
            String language = String.format("?lang=%s", locale);
            String path = String.format("%s%s%s", "https://www.portal.example", "/webportal/eula", language);

            url = ListViewItem.Builder.listViewItem(res(titleResourceId)).url(path);
        } else {
            url = ListViewItem.Builder.listViewItem(res(titleResourceId)).url(getTranslation(pathResourceId));
        }

        Intent intent = new Intent(context, ListViewDetailActivity.class);
        intent.putExtra("listItem", url);
        context.startActivity(intent);
    }

    public ListViewItem getListViewItem() {
        return ListViewItem.Builder.listViewItem(res(titleResourceId)).url(getTranslation(pathResourceId));
    }
}
