/*
 * Serializable settings for a whole play: colours, icons, app bar layout, start page, title,
 * permissions, parameters, menu entries, event classes and extension classes. The fields are
 * package-private, so PlayBuilder in this package writes them directly, and other code reads them
 * through the getters. From outside the package, only the two colour setters and clearEvents
 * change state. The getters hand back the live lists and map rather than copies; getPermissions is
 * the one exception and returns a fresh array.
 */
package com.fenvilix.framework.player.data;

import androidx.annotation.LayoutRes;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Config implements Serializable {
    boolean                             cancelOnBackPressed;
    int                                 actionBarColor;
    @LayoutRes
    int                                 appBarLayout;
    int                                 backgroundColor;
    boolean                             hasActionBarIcon;
    int                                 iconColor;
    /**
     * Holds event classes, not instances, in the order they were added; duplicates are kept.
     */
    ArrayList<Class<? extends Events.IEventType>> events;
    ArrayList<Class<? extends IExtension>> extensions;
    GoogleMaterial.Icon                 closeIcon;
    /**
     * The constructor never sets this, so it stays null until something assigns it, as
     * PlayBuilder's constructor does. On a Config made with new, getMenuItems returns null.
     */
    ArrayList<MenuEntry>                menuItems;
    int                                 offScreenPages;
    boolean                             padActionBar;
    /**
     * Config is Serializable, but serializing it fails at runtime if any value in this map, or any
     * element in these lists, is not Serializable.
     */
    HashMap<String, Object>             params;
    String                              startAt;
    String                              title;
    ArrayList<UserPermission>           permissions;

    /**
     * Colour defaults are colour resource ids from R, not colour values. appBarLayout starts at -1
     * rather than a layout id until the builder sets one. offScreenPages starts at 1.
     */
    public Config() {
        events = new ArrayList<>();
        params = new HashMap<>();
        permissions = new ArrayList<>();
        extensions = new ArrayList<>();
        closeIcon = GoogleMaterial.Icon.gmd_close;
        iconColor = R.color.action_bar_icon_color;
        actionBarColor = R.color.action_bar_background;
        offScreenPages = 1;
        padActionBar = true;
        hasActionBarIcon = false;
        backgroundColor = R.color.player_background;
        cancelOnBackPressed = false;
        appBarLayout = -1;
    }

    /**
     * Empties the live list in place, so any list previously returned by getEvents() is emptied
     * too.
     */
    public void clearEvents() {
        this.events.clear();
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getAppBarLayout() {
        return appBarLayout;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public GoogleMaterial.Icon getCloseIcon() {
        return closeIcon;
    }

    public ArrayList<Class<? extends Events.IEventType>> getEvents() {
        return events;
    }

    public ArrayList<Class<? extends IExtension>> getExtensions() {
        return extensions;
    }

    public int getIconColor() {
        return iconColor;
    }

    public ArrayList<MenuEntry> getMenuItems() {
        return menuItems;
    }

    public int getOffScreenPages() {
        return offScreenPages;
    }

    public boolean getPadActionBar() {
        return padActionBar;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public UserPermission[] getPermissions() {
        // Each call builds a new array sized to the list, so changing the returned array leaves
        // the config untouched.
        return permissions.toArray(new UserPermission[permissions.size()]);
    }

    public String getStartAt() {
        return startAt;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasActionBarIcon() {
        return hasActionBarIcon;
    }

    public boolean isCancelOnBackPressed() {
        return cancelOnBackPressed;
    }

    /**
     * Sets the color to be used as the background for the ActionBar and AppBar
     *
     * @param actionBarColor Resource Id for the color
     * @return Config - This configuration parameter object
     */
    public Config setActionBarColor(int actionBarColor) {
        this.actionBarColor = actionBarColor;
        return this;
    }

    /**
     * Sets the color used for any icons in the ActionBar and AppBar
     *
     * @param iconColor Resource Id for the color
     * @return Config - This configuration parameter object
     */
    public Config setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    /**
     * Returns a list of all registered events of the specified type
     * @param type the base type of the event
     * @return list of events
     */
    public ArrayList<Class<? extends Events.IEventType>> getEvents(final Class<? extends Events.IEventType> type) {
        ArrayList<Class<? extends Events.IEventType>> list = new ArrayList<>();
        for (Class<? extends Events.IEventType> cls : events) {
            // isAssignableFrom keeps the type itself and every subclass or implementer of it. For
            // example, with events [A, B] where B extends A, getEvents(A) returns both and
            // getEvents(B) returns only B, in the order they were registered. With an empty events
            // list the result is empty; a null type throws NullPointerException as soon as there
            // is an element to test.
            if (type.isAssignableFrom(cls)) {
                list.add(cls);
            }
        }
        return list;
    }
}
