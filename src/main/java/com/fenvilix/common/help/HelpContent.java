package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.DrawableRes;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

/**
 * HelpContent implements a number of static builders to build there style of help content.
 */
public final class HelpContent extends ContentBase {

    /**
     * Constructor
     *
     * @param context Context of Activity or Fragment calling the instance.
     */
    public HelpContent(Context context) {
        super(context);
    }

    /**
     * Get the help content associated with a Module/Feature and build in to a NavigationDrawer tree.
     *
     * @return List<DrawerItem>
     */
    public static List<DrawerItem> getModuleHelp(Context context) {
        // A new HelpContent is built from the execution context each time the item runs, not when
        // the drawer is built.
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_help))
                        .run((runContext) -> new HelpContent(runContext).getContent()))
                .build();
    }

    /**
     * Build a NavigationDrawer item that opens the support page in a web view.
     *
     * @return List<DrawerItem>
     */
    public static List<DrawerItem> getSupportHelp(Context context) {
        // This instance is created when the drawer is built. The command ignores its own context
        // argument and launches with this captured context.
        HelpContent instance = new HelpContent(context);
        ICommand iCommand = (runContext) -> PlayerActivity.run(instance.context, PlayBuilder.Builder()
                .addPart(
                        PartBuilder.Builder()
                                .add(WebViewFragment.class)
                                .param("URL", instance.getTranslation(R.string.hub__support_url))
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build())
                .build());
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(
                        instance.context.getString(R.string.hub__nav_drawer_help),
                        GoogleMaterial.Icon.gmd_help)
                        .run(iCommand))
                .build();
    }

    /**
     * Display a ListView with a combination of Help content from all active Features.
     */
    public void getContent() {
        ListViewItem.Builder listViewItemBuilder = new ListViewItem.Builder();
        FeatureCollection featureCollection = FeatureCollection.getInstance(context);
        // Adds one help entry per feature, in the order FeatureCollection returns them. Each
        // getFeatureHelp result is added unchanged.
        for (IFeature feature : featureCollection.getFeatures()) {
            listViewItemBuilder.add(feature.getFeatureHelp());
        }
        Intent intent = new Intent(context, ListViewActivity.class);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("listItems", listViewItemBuilder.build());
        bundle.putString("listTitle", context.getString(R.string.hub__nav_drawer_help));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Build a support page drawer item with the given icon; the page URL carries the tagcode.
     * Falls back to the default icon when no drawable is given.
     */
    public static List<DrawerItem> getSupportHelp(Context context, @DrawableRes int drawable) {
        // A drawable of 0 means no resource. The fallback uses the default icon and a URL with
        // only the locale, without the tagcode.
        if (drawable == 0) return getSupportHelp(context);
        HelpContent instance = new HelpContent(context);
        ICommand iCommand = new ICommand() {
            @Override
            public void execute(Context context) {
                PlayerActivity.run(instance.context, PlayBuilder.Builder()
                        .addPart(
                                PartBuilder.Builder()
                                        .fragment(WebViewFragment.class, HelpContent.class.getSimpleName())
                                        .param("URL", instance.getTranslationWithTagcode(R.string.hub__support_url))
                                        .actionBarClose(true)
                                        .transition(PagerTransition.None)
                                        .build())
                        .build());
            }
        };
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(
                        instance.context.getString(R.string.hub__nav_drawer_help),
                        drawable)
                        .run(iCommand))
                .build();
    }

}
