/*
 * Serializable description of one page in a play: the fragment class to show, its name, screen
 * name and title, action bar flags, menu icon and entries, parameters, extensions, orientation and
 * pager transition. PartBuilder in the same package writes the package-private fields directly,
 * while the chain methods here set a subset and return this. The constructor fills only
 * extensions, orientation, transition and backStack. params, menuItems, name, title and
 * fragmentClass stay null until PartBuilder or a caller sets them.
 */
package com.fenvilix.framework.player.data;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Define the details of a single item in a play list
 */
@SuppressWarnings("unused")
public class Part implements Serializable {

    boolean                             actionBarBack;
    boolean                             actionBarClose;
    /**
     * Private, unlike its neighbours, so only actionBarIcon(boolean) can set it; PartBuilder has
     * no method that writes it.
     */
    private boolean                     actionBarIcon;
    boolean                             backStack;
    @DrawableRes
    int                                 menuIcon;
    ArrayList<MenuEntry>                menuItems;
    String                              name;
    /**
     * A boxed Boolean, so it can be null as well as true or false. getPadActionBar returns null
     * when it was never set, and unboxing that result without a check throws NullPointerException.
     */
    Boolean                             padActionBar;
    HashMap<String, Object>             params;
    String                              screenName;
    String                              title;
    Class<? extends Fragment>           fragmentClass;
    boolean                             swipeable;

    ArrayList<Class<? extends IExtension>> extensions;
    Orientation orientation;
    PagerTransition transition;

    public Part(){

        extensions = new ArrayList<>();
        orientation = Orientation.Default;
        transition = PagerTransition.None;
        // backStack is the only boolean flag that starts true; actionBarBack, actionBarClose,
        // actionBarIcon and swipeable start false.
        backStack = true;
    }

    public Part actionBarBack( boolean actionBarBack) {
        this.actionBarBack = actionBarBack;
        return this;
    }

    public Part actionBarClose(boolean actionBarClose) {
        this.actionBarClose = actionBarClose;
        return this;
    }

    public Part actionBarIcon(boolean actionBarIcon) {
        this.actionBarIcon = actionBarIcon;
        return this;
    }

    public Part backStack( boolean backStack ){
        this.backStack = backStack;
        return this;
    }

    public boolean getActionBarBack() {
        return actionBarBack;
    }

    public boolean getActionBarClose() {
        return actionBarClose;
    }

    public boolean getBackStack(){
        return backStack;
    }

    public ArrayList<Class<? extends IExtension>> getExtensions() {
        return extensions;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public @DrawableRes int getMenuIcon() {
        return menuIcon;
    }

    public ArrayList<MenuEntry> getMenuItems() {
        return menuItems;
    }

    /**
     * Null unless set. PartBuilder.build fills it from the fragment class's simple name when it is
     * empty.
     */
    public String getName() {
        return name;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Boolean getPadActionBar() {
        return padActionBar;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTitle() {
        return title;
    }

    public PagerTransition getTransition() {
        return transition;
    }

    public boolean hasActionBarIcon() {
        return actionBarIcon;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public Part menuIcon(@DrawableRes int menuIcon) {
        this.menuIcon = menuIcon;
        return this;
    }

    public Part orientation(Orientation orientation){
        this.orientation = orientation;
        return this;
    }

    public Part padActionBar( Boolean padActionBar){
        this.padActionBar = padActionBar;
        return this;
    }

    public Part swipeable( boolean swipeable){
        this.swipeable = swipeable;
        return this;
    }

    public Part title(String title) {
        this.title = title;
        return this;
    }

}
