/*
 * Builds a Part by chaining setters that write straight into one Part instance, then returns that
 * same instance from build. The constructor gives the Part an empty params map and an empty menu
 * list, which param and addMenuItem need. part(Part) swaps in an existing Part so it can be edited
 * in place, as PlayBuilder.getPart does; that Part keeps whatever params and menuItems it already
 * had. No copy is made, so calling setters after build still changes the returned Part.
 */
package com.fenvilix.framework.player.data;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvilix.framework.player.components.CardWrapperFragment;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class PartBuilder {
    protected Part part;

    public PartBuilder() {
        this.part = new Part();
        this.part.params = new HashMap<>();
        this.part.menuItems = new ArrayList<>();
    }

    public static PartBuilder Builder() {
        return new PartBuilder();
    }

    public PartBuilder actionBarBack( boolean actionBarBack) {
        part.actionBarBack = actionBarBack;
        return this;
    }

    public PartBuilder actionBarClose(boolean actionBarClose) {
        part.actionBarClose = actionBarClose;
        return this;
    }

    @Deprecated
    public PartBuilder add( Class<? extends Fragment> fragmentClass){
        part.fragmentClass = fragmentClass;
        return this;
    }

    public PartBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command){
        // Uses group 2, the same value MenuEntry starts with.
        return addMenuItem(name, icon, command, 2);
    }

    public PartBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command, int groupId ){
        part.menuItems.add( new MenuEntry()
            .name(name)
            .icon(icon)
            .command(command)
            .action(groupId));
        return this;
    }

    public PartBuilder backStack(boolean backStack) {
        part.backStack = backStack;
        return this;
    }

    public Part build(){
        // TextUtils.isEmpty treats null and "" alike. fragmentClass must already be set through
        // fragment, add or view, or getSimpleName throws NullPointerException. For example,
        // fragment on a class named HomeFragment with no name set gives the name "HomeFragment".
        if(TextUtils.isEmpty(part.name)) part.name = part.fragmentClass.getSimpleName();
        return this.part;
    }

    /**
     * Adds an extension class to this Part
     * @param clazz extension class to add
     */
    public PartBuilder extension( Class<? extends IExtension> clazz){
        // A null class is ignored; adding the same class twice keeps both entries.
        if(clazz != null) part.extensions.add(clazz);
        return this;
    }

    /**
     * Defines the fragment class and its screen name
     */
    public PartBuilder fragment( @NonNull Class<? extends Fragment> clazz, @Nullable String screenName ){
        // screenName may be null; the fragment class replaces any class set earlier by add or
        // view.
        this.part.fragmentClass = clazz;
        this.part.screenName = screenName;
        return this;
    }

    public PartBuilder menuIcon(@DrawableRes int menuIcon){
        part.menuIcon = menuIcon;
        return this;
    }

    public PartBuilder name( String name) {
        part.name = name;
        return this;
    }

    public PartBuilder orientation( Orientation orientation){
        part.orientation = orientation;
        return this;
    }

    public PartBuilder padActionBar( boolean padActionBar ){
        part.padActionBar = padActionBar;
        return this;
    }

    public PartBuilder param( String key, Object value ){
        // A repeated key overwrites the earlier value. This needs params to be non-null, which
        // holds for the builder's own Part but not for a Part made with new Part() and passed to
        // part().
        part.params.put(key, value);
        return this;
    }

    public PartBuilder part(Part part) {
        // Replaces the target Part; the Part the constructor created is dropped along with
        // anything already set on it.
        this.part = part;
        return this;
    }

    public PartBuilder screenName(String screenName) {
        part.screenName = screenName;
        return this;
    }

    public PartBuilder swipeable( boolean swipeable ){
        part.swipeable = swipeable;
        return this;
    }

    public PartBuilder title(String title) {
        part.title = title;
        return this;
    }

    public PartBuilder transition( PagerTransition transition){
        part.transition = transition;
        return this;
    }

    public PartBuilder view( ICard card ){
        // The card is stored under the key "CARD" in params. Unless a name is set, build names
        // this part "CardWrapperFragment".
        part.fragmentClass = CardWrapperFragment.class;
        param("CARD", card);
        return this;
    }
}
