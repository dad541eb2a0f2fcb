package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

import java.io.Serializable;

/**
 * An interface to insert functionality into the playerActivity
 *
 * an interface that must be implemented to add plugin functionality to parts or the playerActivity
 */
public interface IExtension extends Serializable {
    /**
     * an interface to add hooks into the playerActivity
     * it is setup so that the child class can capture and modify any methods required.
     */
    interface IHooks extends Serializable {
        /**
         * ExtensionManager forwards these to every extension whose getHooks() is not null.
         */
        void onStart(PlayerActivity activity);

        void onResume(PlayerActivity activity);

        void onPause(PlayerActivity activity);

        void onStop(PlayerActivity activity);

        /**
         * Returning false blocks back for the whole player, because ExtensionManager combines
         * results and the first false wins.
         */
        boolean onBackPressed(PlayerActivity activity);

        void onSaveInstanceState(PlayerActivity activity, Bundle outState);

        /**
         * Return true only when the item was handled. That stops the other extensions from seeing
         * it.
         */
        boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item);

        void onCreateOptionsMenu(PlayerActivity activity, Menu menu);

        void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults);
        void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data);
    }
    
    /**
     * May return null for no hooks. It is called on every dispatch, so it may return a new object
     * each time. Implementations are created by reflection and need a public no-argument
     * constructor.
     */
    IHooks getHooks();

    /**
     * Must be overloaded with the extensions functionality.
     * @param activity The PlayerActivity is used so the extension can alter the view
     * @param instance This parameter is passed in to provide the extension inormation about the PlayerActivity
     */
    void add(PlayerActivity activity, Instance instance);

    /**
     * This can be overloaded to remove any changes made by the add
     * @param activity The PlayerActivity is used so the extension can alter the view
     */
    void remove(PlayerActivity activity);

    /**
     * Binding the extension to a player
     */
    public void bind(PlayerActivity activity, Instance instance);
}
