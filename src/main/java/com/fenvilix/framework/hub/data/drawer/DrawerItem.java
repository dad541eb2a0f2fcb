/*
 * Models one navigation-drawer entry. Each entry has a title, either an IIcon or a drawable
 * resource id, an optional ICommand set through run(), and optional child entries. The nested
 * Builder's static factories create entries and set the title's case, while its instance add
 * methods gather entries into a list that build() hands back.
 */
package com.fenvilix.framework.hub.data.drawer;

import androidx.annotation.DrawableRes;

import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawerItem implements IDrawerItem, Serializable {

    private final String title;
    /**
     * Null until setChildren is called; getChildren returns it as it is.
     */
    List<IDrawerItem> children;
    IIcon drawerIcon;
    /**
     * Stays 0 for entries created without a resource id.
     */
    @DrawableRes
    int drawerPng;
    private ICommand run;
    private int textColor;

    public DrawerItem(String title) {
        this.title = title;
    }

    public static class Builder {
        public List<DrawerItem> items = new ArrayList<>();

        /**
         * Keeps the title's case when it contains "version" or "Tagcode" (matched
         * case-sensitively) or any digit, and upper-cases it otherwise. For example, "Settings"
         * becomes "SETTINGS", while "Build 2" stays as it is.
         */
        public static DrawerItem drawerItem(String title) {
            return title.contains("version") || title.contains("Tagcode") || title.matches(".*\\d.*")
                    ? new DrawerItem(title)
                    : new DrawerItem(title.toUpperCase());
        }

        /**
         * Unlike the title-only factory, this one and the resource-id one below always upper-case
         * the title.
         */
        public static DrawerItem drawerItem(String title, IIcon icon) {
            return new DrawerItem(title.toUpperCase(), icon);
        }

        public static DrawerItem drawerItem(String title,  @DrawableRes int customResource) {
            return new DrawerItem(title.toUpperCase(), customResource);
        }

        public Builder add(DrawerItem item) {
            if (item == null)
                return this;

            items.add(item);
            return this;
        }

        /**
         * Returns the builder's own list, not a copy, so later add calls also change the list
         * already returned.
         */
        public List<DrawerItem> build() {
            return items;
        }

        public Builder add(List<DrawerItem> drawerItens) {
            if (drawerItens == null)
                return this;

            for (DrawerItem item : drawerItens) {
                add(item);
            }
            return this;
        }
    }

    @Override
    public List<IDrawerItem> getChildren() {
        return children;
    }

    @Override
    public IIcon getDrawerIcon() {
        return drawerIcon;
    }

    @Override
    public int getDrawerPng() {
        return drawerPng;
    }

    @Override
    public ICommand getRun() {
        return run;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public DrawerItem run(ICommand run) {
        this.run = run;
        return this;
    }

    /**
     * Copies the entries into a new ArrayList typed as IDrawerItem, so later changes to the
     * caller's list are not seen through getChildren.
     */
    public void setChildren(List<DrawerItem> children) {
        this.children = new ArrayList<IDrawerItem>(children);
    }

    public DrawerItem(String title, IIcon drawerIcon) {
        this.title = title;
        this.drawerIcon = drawerIcon;
    }

    public DrawerItem(String title, @DrawableRes int  drawerPng) {
        this.title = title;
        this.drawerPng = drawerPng;
    }
}
