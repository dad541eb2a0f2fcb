/*
 * Extends the drawer plugin and wraps the parent's lifecycle hooks in its own hook object. Each
 * forwarded callback first checks that the parent supplied hooks. Pause and resume also forward to
 * the GL surface when the field holds one. Activity results and permission results are handled by
 * empty methods, and back press returns true without consulting the parent.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.fenvilix.core.R;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

public class OgDrawerPlugin extends DrawerPlugin
{
    /**
     * An optional GL view driven by the pause and resume hooks; while it is null, those hooks only
     * forward to the parent.
     */
    GLSurfaceView glSurface;

    @Override
    public void add(final PlayerActivity playerActivity, Instance instance)
    {
        super.add(playerActivity, instance);

        NavigationView nav = playerActivity.findViewById(R.id.drawer_control);
    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        super.remove(playerActivity);
        // Clearing the reference after parent teardown stops later pause or resume hooks from
        // reaching the surface.
        glSurface = null;
    }

    @Override
    public IExtension.IHooks getHooks()
    {
        // Captured once per getHooks call and closed over by the anonymous class, so the parent's
        // hooks are fixed when the wrapper is made.
        final IExtension.IHooks hook = super.getHooks();

        return new IExtension.IHooks() {
            @Override
            public void onStop(PlayerActivity playerActivity)
            {
                if(hook != null)
                {
                    hook.onStop(playerActivity);
                }
            }

            @Override
            public void onStart(PlayerActivity playerActivity)
            {
                if(hook != null)
                {
                    hook.onStart(playerActivity);
                }
            }

            @Override
            public void onPause(PlayerActivity playerActivity)
            {
                if(hook != null)
                {
                    hook.onPause(playerActivity);
                }

                // A GLSurfaceView must be told when the activity pauses so its render thread
                // stops; this runs after the parent's hook, so the parent pauses first.
                if(glSurface != null)
                {
                    glSurface.onPause();
                }
            }

            @Override
            public void onResume(PlayerActivity playerActivity)
            {
                if(hook != null)
                {
                    hook.onResume(playerActivity);
                }

                if(glSurface != null)
                {
                    // Rendering resumes after the parent's resume, matching the order used in
                    // onPause.
                    glSurface.onResume();
                }
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState)
            {
                if(hook != null)
                {
                    hook.onSaveInstanceState(playerActivity, outState);
                }
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data)
            {
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
            {
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu)
            {
                if(hook != null)
                {
                    hook.onCreateOptionsMenu(playerActivity, menu);
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item)
            {
                if(hook != null)
                {
                    // The parent's answer is returned as is; without parent hooks the item is
                    // reported as not handled.
                    return hook.onOptionsItemSelected(playerActivity, item);
                }
                return false;
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity)
            {
                // Returns true without calling the parent hook, whatever the parent would decide.
                return true;
            }
        };
    }
}
