package com.fenvilix.framework.player.data;

import androidx.annotation.LayoutRes;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICard;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builder for the play list. A convenience class to allow the software to follow the builder
 * pattern for constructing Play objects.
 */
@SuppressWarnings("unused")
public class PlayBuilder {

    Play                play;
    PartListBuilder     partListBuilder;

    /**
     * One Play is created per builder. Every setter writes straight into it.
     */
    public PlayBuilder(){
        play = new Play();
        partListBuilder = PartListBuilder.Builder();
        // Config leaves menuItems null. It is created here so addMenuItem() can append.
        play.config.menuItems = new ArrayList<>();
        // Starts as an empty string, not null. play(Play) can still copy in a null.
        play.screenName = "";
    }

    /**
     * Return a new instance of the builder
     * @return  PlayBuilder
     */
    public static PlayBuilder Builder(){
        return new PlayBuilder();
    }

    /**
     * Sets the color to be used as the background for the ActionBar
     *
     * @param actionBarColor the color to be used in the action bar
     * @return  PlayBuilder
     */
    public PlayBuilder actionBarColorRes(int actionBarColor){
        play.getConfig().actionBarColor = actionBarColor;
        return this;
    }

    /**
     * Add an event to the player
     * @param eventType event class to add
     * @return  PlayBuilder - this instance of the PlayBuilder
     */
    public PlayBuilder addEvent( Class<? extends Events.IEventType> eventType ){
        if(eventType != null){
            play.getConfig().events.add(eventType);
        }
        return this;
    }

    /**
     *  Add a list of events
     * @param events event classes to add
     * @return PlayBuilder - this instance of the PlayBuilder
     */
    public PlayBuilder addEvents( ArrayList<Class<? extends Events.IEventType>> events  ) {
        if(events != null) {
            // Unlike addEvent(), null entries in the list are added too. Duplicates are kept.
            for(Class<? extends Events.IEventType> cls : events) play.getConfig().events.add(cls);
        }
        return this;
    }
    /**
     * Adds an extension to the instance
     * @param clazz extension to add
     * @return PlayBuilder  - this instance of the builder
     */
    public PlayBuilder addExtension(Class<? extends IExtension> clazz) {
        if(clazz != null) play.config.extensions.add(clazz);
        return this;
    }

    /**
     * add a menu item to the ActionBar for this play
     *
     * @param name The string name of the menu item
     * @param icon The icon for the menu item
     * @param command The code to execute when the menu item is selected. Uses a lambda
     *                for the execution part.
     *
     * @return PlayBuilder - this instance of the builder
     */
    public PlayBuilder addMenuItem(String name, IIcon icon, MenuEntry.IMenuExecute command ){
        play.config.menuItems.add( new MenuEntry()
                .name(name)
                .icon(icon)
                .command(command));
        return this;
    }

    public PlayBuilder addParam( String key, Object value ) {
        play.getConfig().params.put(key, value);
        return this;
    }

    /**
     * Adds a part to the list of parts to be executed in the play
     * @param part part to add
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addPart( Part part ) {
        partListBuilder.add(part);
        return this;
    }

    /**
     * Adds a list of parts
     * @param parts list of parts to add
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addParts(ArrayList<Part> parts) {
        partListBuilder.add(parts);
        return this;
    }

    /**
     * Adds an array of permissions required to execute the play
     * @param permissions - array permission required to execute the play
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addPermissions(UserPermission[] permissions) {
        // Appends to any earlier permissions without removing duplicates.
        if (permissions != null) play.getConfig().permissions.addAll( Arrays.asList( permissions ));
        return this;
    }

    /**
     * Adds a card (from the CardFactory for instance) to the PlayList for display
     * @param card card to add to the play list
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addView(ICard card ) {
        addView(card, true);
        return this;
    }

    public PlayBuilder appBarLayout(@LayoutRes int appBarLayout ) {
        play.config.appBarLayout = appBarLayout; return this;
    }

    /**
     * Sets the background color
     * @param backgroundColor - color to add as the background
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder backgroundColor(int backgroundColor){
        play.getConfig().backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Builds the play and returns it to the caller
     */
    public Play build(){
        // Hands over the builder's live part list. The returned Play shares it and this builder's
        // Play, so calls made after build() still change it.
        play.parts = partListBuilder.build();
        return this.play;
    }

    public PlayBuilder cancelOnBackPressed(boolean flag){
        play.getConfig().cancelOnBackPressed = flag;
        return this;
    }

    public PlayBuilder clearEvents() {
        play.getConfig().clearEvents();
        return this;
    }

    public PlayBuilder closeIcon(GoogleMaterial.Icon icon){
        play.getConfig().closeIcon = icon;
        return this;
    }

    /**
     * Retrieve a part builder from a list of parts the play uses
     * @param partName name of the part to find
     * @return part builder
     */
    public PartBuilder getPart( String partName ) {
        Part part = partListBuilder.get(partName);
        // The returned builder edits the part already in the play list. Its build() returns that
        // same Part, so no re-adding is needed. Returns null when no part has that name.
        if(part != null) return PartBuilder.Builder().part(part);
        return null;
    }

    public PlayBuilder hasActionBarIcon(boolean hasActionBarIcon) {
        play.getConfig().hasActionBarIcon = hasActionBarIcon;
        return this;
    }

    /**
     * Checks if parts have already been loaded into the player
     * @return - true if parts exist, false if none are loaded
     */
    public boolean hasParts() {
        return partListBuilder.parts.size() > 0;
    }

    /**
     * Set the color to use for the ActionBar's icons
     * @param iconColor the resourceId for the color to use
     * @return the current PlayBuilder instance
     */
    public PlayBuilder iconColorRes(int iconColor){
        play.getConfig().iconColor = iconColor;
        return this;
    }

    /**
     * Set the off screen pages for the pager
     * @param offScreenPages the number of off screen pages
     * @return the current PlayBuilder instance
     */
    public PlayBuilder offScreenPages(int offScreenPages){
        play.getConfig().offScreenPages = offScreenPages;
        return this;
    }

    /**
     * Sets whether the view should be padded for the Action Bar
     * @param padActionBar - true if you wish to pad, false if not
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder padActionBar(boolean padActionBar) {
        play.config.padActionBar = padActionBar;
        return this;
    }

    /**
     * Replaces the current play with the provided one
     * @param play the play to be used
     * @return PlayBuilder  - this instance of the builder
     */
    public PlayBuilder play(Play play) {
        if(play != null) {
            // Shares the other play's Config object rather than copying it, so later setters here
            // also change that play's config.
            this.setConfig(play.getConfig());
            this.play.screenName = play.getScreenName();
            // Clears before adding so the parts replace the current ones instead of appending. The
            // Part objects are shared with the source play.
            partListBuilder.clear().add(play);
        }
        return this;
    }

    /**
     * Removes a named part from the play
     */
    public PlayBuilder remove( String partName ) {
        if(hasParts()) {
            partListBuilder.remove(partName);
        }

        return this;
    }

    public PlayBuilder screenName(String screenName) {
        play.screenName = screenName;
        return this;
    }

    /**
     * Replaces the Config wholesale. A null config makes later setters throw. A Config not made by
     * PlayBuilder has null menuItems, so addMenuItem() would throw.
     */
    public PlayBuilder setConfig(Config config) {
        this.play.config = config;
        return this;
    }

    /**
     * Sets whether the actionbar will display any arbitrary icons
     * @param hasActionBarIcon true if the icon will be used, false if not.
     * @return PlayBuilder - this instance of the builder
     */
    public PlayBuilder setHasActionBarIcon(boolean hasActionBarIcon) {
        play.getConfig().hasActionBarIcon = hasActionBarIcon;
        return this;
    }

    /**
     * Sets the starting page (part) for the play
     * @param startAt page to display first when the play loads
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder startAt( String startAt ) {
        play.getConfig().startAt = startAt;
        return this;
    }

    /**
     * Sets the title for the play
     * @param title - title of the play to be displayed
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder title(String title) {
        play.getConfig().title = title;
        return this;
    }

    public PlayBuilder addPart(Part part, boolean include) {
        partListBuilder.add(part, include);
        return this;
    }

    /**
     * Adds the parts from another play to this one
     * @param play play to add
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addParts( Play play) {
        // Appends the parts while keeping this builder's config and screen name, unlike
        // play(Play). A null part list is ignored.
        if(play != null) partListBuilder.add(play.getParts());
        return this;
    }

    /**
     * Adds a card (from the CardFactory for instance) to the PlayList for display
     * @param card card to add to the play list
     * @param flag true or false to define if the card should be added to the PlayList
     * @return this instance of the PlayBuilder
     */
    public PlayBuilder addView(ICard card, boolean flag ) {
        if(card != null && flag) partListBuilder.add(card);
        return this;
    }
}
