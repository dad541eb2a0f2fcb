/*
 * Builds the About screen, which a drawer entry and an overflow menu item both open as a list of
 * legal links and version info in ListViewActivity. getListViewItems assembles the rows and uses
 * ContentBase helpers to turn string resources into localized server URLs. getContent packs those
 * rows into the intent extras the list activity reads. getWebView separately wraps a web page play
 * in a command.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class AboutContent extends ContentBase {

    public AboutContent(Context context) {
        super(context);
    }

    /**
     * Returns a single drawer item. Its command ignores the context passed to execute and uses the
     * instance created here with the outer context.
     */
    public static List<DrawerItem> getAbout(final Context context) {
        AboutContent auth = new AboutContent(context);
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(
                        auth.res(R.string.common__about),
                        GoogleMaterial.Icon.gmd_info)
                        .run(new ICommand() {
                            @Override
                            public void execute(Context context) {
                                auth.getContent();
                            }
                        }))
                .build();
    }

    public static ICommand getWebView(String url, String title) {
        return new ICommand() {
            @Override
            public void execute(Context context) {
                // Runs in the context handed to execute, unlike the command built in getAbout.
                PlayerActivity.run(context, WebView.getPlay(url, title));
            }
        };
    }

    public void getContent() {

        ArrayList<ListViewItem> items = getListViewItems();

        Intent intent = new Intent(context, ListViewActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity, such as the one
        // captured by getAbout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The list activity reads the rows and the title back under these two keys.
        bundle.putSerializable("listItems", items);
        bundle.putString("listTitle", context.getString(R.string.hub__about_about));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public ArrayList<ListViewItem> getListViewItems() {

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        // The version name is substituted into the format string taken from the resource.
        String appVersion = String.format(res(R.string.common__version_number), settingsAdapter.getAppVersionName());
        String tagCode = "Tagcode: " + settingsAdapter.getTagCode();

        // Link rows get their URLs from getTranslation(int), which joins the server URL, the path
        // resource and "?lang=" plus the default locale. With locale en_US, the terms URL is the
        // terms path followed by "?lang=en_US".
        ListViewItem.Builder rootBuilder = new ListViewItem.Builder()
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_legal)).header(true))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_terms_service)).url(getTranslation(R.string.common__path_terms_of_use)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_privacy)).url(getTranslation(R.string.common__path_privacy_policy)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_eula)).url(getTranslation(R.string.common__path_eula)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_about)).header(true))
                .add(ListViewItem.Builder.listViewItem(appVersion).text(true));
        // The tag code row is appended after the version row only in debuggable builds.
        if (isDebugBuild()) {
            rootBuilder.add(ListViewItem.Builder.listViewItem(tagCode).text(true));
        }
        return rootBuilder.build();
    }

    public boolean isDebugBuild() {
        // Tests the FLAG_DEBUGGABLE bit of the application flags, which is set when the app is
        // built debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void setOverflowMenuItems(Menu menu) {
        // Adds the item in group 0 with item id 2 and no ordering preference.
        menu.add(0, 2, Menu.NONE, context.getString(R.string.hub__about_about))
                .setOnMenuItemClickListener(
                        new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                AnalyticsTracker.sendAnalyticsEvent(context, AnalyticsTracker.EventAction.BUTTON_PRESS, item.getTitle() + " " + context.getString(R.string.hub__overflow_item_clicked));
                                getContent();
                                // Returning true marks the click as handled.
                                return true;
                            }
                        });
    }
}
