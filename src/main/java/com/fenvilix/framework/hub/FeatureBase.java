/*
 * Gives features a default IFeature implementation with no attributes, permissions, cards, drawer
 * items, help, settings or page title. Because the name and description come from the page title,
 * they are also null until a subclass overrides getPageTitle. It also keeps a per-feature table of
 * scenes. Every scene method upper-cases the name the same way, so lookups ignore case.
 */
package com.fenvilix.framework.hub;

import android.content.Context;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FeatureBase implements IFeature {

    protected Context context;
    protected ISettings settingsAdapter;
    private HashMap<String, IPlay> plays;

    public FeatureBase(Context context) {
        // The stored context is the application one, while the settings adapter is built from the
        // context as passed.
        this.context = context.getApplicationContext();
        this.settingsAdapter = new SettingsAdapter(context);
        this.plays = new HashMap<>();
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[0];
    }

    @Override
    public String getDescription() {
        return getPageTitle();
    }

    @Override
    public boolean enabled() {
        return true;
    }

    @Override
    public boolean exec(String name, Object parameter) {
        return false;
    }

    /**
     * Null here stands for no cards, and the other list getters below follow the same default.
     */
    @Override
    public List<ICardView> getCards() {
        return null;
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        return null;
    }

    @Override
    public List<ListViewItem> getFeatureHelp() {
        return null;
    }

    @Override
    public ArrayList<Setting> getFeatureSettings() {
        return null;
    }

    @Override
    public int getImage() {
        return R.drawable.ic_launcher;
    }

    @Override
    public String getName() {
        return getPageTitle();
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public Play getScene(String name) {
        // The name must be non-null. Upper-casing lets getScene("intro") find a scene stored by
        // setScene("Intro", p) under "INTRO". The Play comes from the stored IPlay with the
        // application context, and an unknown name gives null.
        name = name.toUpperCase();
        if (this.plays.containsKey(name)) {
            return this.plays.get(name).getPlay(this.context);
        }
        return null;
    }

    @Override
    public List<ICardView> getSummaryCards() {
        return null;
    }

    @Override
    public UserPermission[] getUserPermissions() {
        return new UserPermission[0];
    }

    @Override
    public boolean launch(String... parameters) {
        return false;
    }

    public void removeScene(String name) {
        name = name.toUpperCase();
        if (this.plays.containsKey(name)) {
            this.plays.remove(name);
        }
    }

    @Override
    public void setOverflowMenuItems(Menu menu) {

    }

    @Override
    public void setScene(String name, IPlay scene) {
        this.plays.put(name.toUpperCase(), scene);
    }

    /**
     * Unlike setScene, this keeps an existing entry: calling it with "home" after "HOME" is stored
     * leaves the first scene in place.
     */
    public void setSceneIfNotPresent(String name, IPlay scene) {
        name = name.toUpperCase();
        if (!this.plays.containsKey(name)) {
            this.plays.put(name, scene);
        }
    }
}
