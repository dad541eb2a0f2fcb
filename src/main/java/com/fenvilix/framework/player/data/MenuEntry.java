/*
 * One menu entry, built by chaining setters: a name, an icon, an action group code and a command.
 * The nested listener runs that command against a player when the item is clicked. Entries are
 * Serializable, so the command interface extends Serializable too; a lambda command serializes
 * only if everything it captures does.
 */
package com.fenvilix.framework.player.data;

import android.view.MenuItem;

import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class MenuEntry implements Serializable {

    private int                 action;
    private IMenuExecute        command;
    private IIcon               icon;
    private String              name;

    public MenuEntry(){

        // The group code defaults to 2, the same value PartBuilder.addMenuItem passes when no
        // group is given. Entries made without calling action keep this 2.
        action = 2;
    }

    public MenuEntry action(int action){
        this.action = action;
        return this;
    }

    public MenuEntry command( IMenuExecute command){
        this.command = command;
        return this;
    }

    public int getAction() {
        return action;
    }

    public IMenuExecute getCommand() {
        return command;
    }

    public IIcon getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public MenuEntry icon( IIcon icon ){
        this.icon = icon;
        return this;
    }

    public MenuEntry name( String name ){
        this.name = name;
        return this;
    }

    public interface IMenuExecute extends Serializable {
        void execute(IPlayer player);
    }

    public static class OnClickListener implements MenuItem.OnMenuItemClickListener {
        /**
         * A weak reference keeps the listener from holding the player in memory. Once the player
         * is collected, clicks return false, which tells the menu the click was not handled. The
         * command is not checked for null before it runs.
         */
        WeakReference<IPlayer> player;
        IMenuExecute command;

        public OnClickListener(final IPlayer player, final IMenuExecute command) {
            this.player = new WeakReference<>(player);
            this.command = command;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            IPlayer player = this.player.get();
            if (player != null) {
                command.execute(player);
                return true;
            }
            return false;
        }
    }
}
