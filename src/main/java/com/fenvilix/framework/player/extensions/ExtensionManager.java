/*
 * Keeps the player's extensions in a headless fragment that is retained across configuration
 * changes and forwards player calls to them. There are two sets of holders. Play extensions are
 * created once from the config and kept across parts. Part extensions are rebuilt from each part's
 * list by addPartExtensions. `create` finds or adds the fragment by tag. The add methods
 * instantiate the extension classes and call `add` on each. `getHooks` returns one composite
 * IHooks that fans activity callbacks out to every extension. `remove` tears down only the part
 * extensions, while `removeAll` tears down both sets and resets the manager to empty.
 */
package com.fenvilix.framework.player.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;

import java.util.HashSet;
import java.util.List;

/**
 * A fragment that manages extensions
 */

public class ExtensionManager extends Fragment {
    /**
     * Pairs an extension with its flags. ExtensionHolder overrides neither equals nor hashCode, so
     * the sets compare holders by identity, and two holders of the same class both stay. `isAdded`
     * is set by addPlayExtensions and initPartPlugins and is never cleared in this class.
     */
    public class ExtensionHolder {
        public IExtension extension;
        public boolean isPlayExtension;
        public boolean isAdded;
    }

    /**
     * The tag under which `create` adds the fragment and later looks it up again.
     */
    static final String FRAGMENT_TAG = "EXTENSION_MANAGER";
    /**
     * A value of -1 means no part is loaded. It is copied from `instance.position` by
     * addPartExtensions and reset to -1 by removeAll.
     */
    private int position;
    
    /**
     * Hooks that forward the player's calls to every extension:
     *  - Activity lifecycle
     *  - Permission management
     *  - menu management
     */
    IExtension.IHooks hooks;

    /**
     * The play and part extensions are separated
     */
    HashSet<ExtensionHolder> playExtensions = null;
    /**
     * This set is replaced wholesale by each addPartExtensions. `remove` reaches only the holders
     * currently in it, so it must run before the next part is set for the old extensions to get
     * `remove` and `onStop`.
     */
    HashSet<ExtensionHolder> partExtensions = null;

    /**
     * Fragments need a public no-argument constructor for re-creation. Both sets start empty, so
     * the loops and getAllExtensions work before anything is added.
     */
    public ExtensionManager() {
        playExtensions = new HashSet<ExtensionHolder>();
        partExtensions = new HashSet<ExtensionHolder>();
        position = -1;
    }

    /**
     * Finds the fragment or creates a manager fragment if one doesn't exist
     *
     * @param fragmentManager the manager to use
     * @return the manager fragment
     */
    public static ExtensionManager create(FragmentManager fragmentManager) {
        ExtensionManager fragment = (ExtensionManager) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ExtensionManager();
            // `commit` schedules the transaction rather than running it. The returned object is
            // still usable at once, because its fields are set in the constructor.
            fragmentManager.beginTransaction()
                    .add(fragment, FRAGMENT_TAG)
                    .commit();
        }

        return fragment;
    }

    /**
     * Instantiates each class through its no-argument constructor. A class that throws, for
     * example because it is abstract or has no accessible constructor, is logged and skipped. The
     * result can therefore hold fewer holders than the list has classes, and an empty list gives
     * an empty set.
     */
    private HashSet<ExtensionHolder> createExtensions(List<Class<? extends IExtension>> classes, boolean isPlayExtension) {
        HashSet<ExtensionHolder> hashSet = new HashSet<ExtensionHolder>();
        for (Class<? extends IExtension> clazz : classes) {
            try {
                ExtensionHolder holder = new ExtensionHolder();
                holder.extension = clazz.newInstance();
                holder.isPlayExtension = isPlayExtension;
                hashSet.add(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hashSet;
    }

    /**
     * Adds Part specific extensions to the ExtensionManager
     *
     * @param instance the running part's instance
     * @return the ExtensionManager for a fluent interface
     */
    public ExtensionManager addPartExtensions(Instance instance) {
        partExtensions = createExtensions(instance.getPart().getExtensions(), false);
        position = instance.position;
        return this;
    }

    /**
     * This creates the Play's extensions if none have been initialised before and adds them to the activity.
     *
     * @param activity: must be of PlayerActivity so plugins can add their own views to the layout
     * @param instance: this is required so that plugins can access the prior/current/future parts
     * @return this: so that the calling user can continue calling methods on the extension manager
     */
    public ExtensionManager addPlayExtensions(PlayerActivity activity, Instance instance) {
        // Play extensions are built only on the first call; later calls reuse the same objects and
        // call `add` on them again. Because the fragment is retained, this re-inserts them into a
        // re-created activity. After removeAll clears the set, they are rebuilt from the config.
        if (playExtensions.size() == 0) {
            playExtensions = createExtensions(instance.getConfig().getExtensions(), true);
        }
        // HashSet iteration order is unspecified, so extensions are added in no fixed order.
        for (ExtensionHolder holder : playExtensions) {
            holder.extension.add(activity, instance);
            holder.isAdded = true;
        }
        return this;
    }

    /**
     * Calls `bind` on every holder in both sets, whether or not `add` has run for it.
     */
    public ExtensionManager bind(PlayerActivity activity, Instance instance) {
        for (ExtensionHolder holder : getAllExtensions()) {
            holder.extension.bind(activity, instance);
        }
        return this;
    }

    /**
     * Builds a new set on each call, so callers can change it without touching the fields. Holders
     * are compared by identity, so the union never merges a play holder with a part holder.
     */
    public HashSet<ExtensionHolder> getAllExtensions() {
        HashSet<ExtensionHolder> allExtensions = new HashSet<ExtensionHolder>();
        allExtensions.addAll(playExtensions);
        allExtensions.addAll(partExtensions);
        return allExtensions;
    }

    /**
     * Returns the hooks that forward calls to the extensions, creating them on first use.
     *
     * @return the hooks interface
     */
    public IExtension.IHooks getHooks() {
        // The composite is built once and then reused. Each forwarding method calls
        // getAllExtensions, so it always sees the current contents of the sets.
        if (hooks != null) {
            return hooks;
        }
        return hooks = new IExtension.IHooks() {
            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                // The first extension that returns true consumes the selection, and the rest are
                // not asked. Which extension is first depends on HashSet order.
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    // Extensions whose getHooks returns null are skipped in every forwarding
                    // method.
                    if (extensionHooks != null && extensionHooks.onOptionsItemSelected(activity, item)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onCreateOptionsMenu(activity, menu);
                    }
                }
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    }
                }
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onActivityResult(activity, requestCode, resultCode, data);
                    }
                }
            }

            @Override
            public void onResume(PlayerActivity activity) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onResume(activity);
                    }
                }
            }

            @Override
            public void onPause(PlayerActivity activity) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onPause(activity);
                    }
                }
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                // Returns false as soon as any extension returns false and skips the remaining
                // ones. The result is true only when every extension returns true or none has
                // hooks; the drawer plugin, for example, always returns true.
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        if (!extensionHooks.onBackPressed(activity)) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {
                for (ExtensionHolder holder : getAllExtensions()) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onSaveInstanceState(activity, outState);
                    }
                }
            }

            @Override
            public void onStart(PlayerActivity activity) {
                // Unlike the other forwarded callbacks, and unlike the manager's own onStart and
                // onStop methods, this hook and onStop below reach only the part extensions.
                for (ExtensionHolder holder : partExtensions) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onStart(activity);
                    }
                }
            }

            @Override
            public void onStop(PlayerActivity activity) {
                for (ExtensionHolder holder : partExtensions) {
                    IExtension.IHooks extensionHooks = holder.extension.getHooks();
                    if (extensionHooks != null) {
                        extensionHooks.onStop(activity);
                    }
                }
            }
        };
    }

    public int getPosition () {
        return position;
    }

    /**
     * Adds the Part specific plugins to the activity
     *
     * @return the extension manager
     */
    public ExtensionManager initPartPlugins(PlayerActivity activity, Instance instance) {
        // Iterates the current part set. Without a prior addPartExtensions it does nothing on the
        // empty initial set, or it re-adds the previous part's extensions.
        for (ExtensionHolder holder : partExtensions) {
            holder.extension.add(activity, instance);
            holder.isAdded = true;
        }
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps both sets and `position` alive when the activity is
        // re-created.
        this.setRetainInstance(true);
    }

    /**
     * Does the same fan-out as the hook's onResume, but returns the manager so calls can be
     * chained.
     */
    public ExtensionManager onResume(PlayerActivity activity) {
        for (ExtensionHolder holder : getAllExtensions()) {
            IExtension.IHooks extensionHooks = holder.extension.getHooks();
            if (extensionHooks != null) {
                extensionHooks.onResume(activity);
            }
        }
        return this;
    }

    /**
     * Unlike the hook's onStart, this reaches both play and part extensions.
     */
    public ExtensionManager onStart(PlayerActivity activity) {
        for (ExtensionHolder holder : getAllExtensions()) {
            IExtension.IHooks extensionHooks = holder.extension.getHooks();
            if (extensionHooks != null) {
                extensionHooks.onStart(activity);
            }
        }
        return this;
    }

    public ExtensionManager onStop(PlayerActivity activity) {
        for (ExtensionHolder holder : getAllExtensions()) {
            IExtension.IHooks extensionHooks = holder.extension.getHooks();
            if (extensionHooks != null) {
                extensionHooks.onStop(activity);
            }
        }
        return this;
    }

    /**
     * Removes the part specific extensions from the activity
     * @param activity to remove the specific extensions from
     * @return the extension
     */
    public ExtensionManager remove(PlayerActivity activity) {
        // Calls `remove` and then `onStop` on each part extension. The set is not cleared, so its
        // holders stay until addPartExtensions replaces them.
        for (ExtensionHolder holder : partExtensions) {
            holder.extension.remove(activity);
            if (holder.extension.getHooks() != null) {
                holder.extension.getHooks().onStop(activity);
            }
        }
        return this;
    }

    /**
     * After the sets are cleared, the next addPlayExtensions sees size 0 and builds new play
     * extensions from the config.
     */
    public ExtensionManager removeAll(PlayerActivity activity) {
        for (ExtensionHolder holder : getAllExtensions()) {
            holder.extension.remove(activity);
            if (holder.extension.getHooks() != null) {
                holder.extension.getHooks().onStop(activity);
            }
        }
        partExtensions.clear();
        playExtensions.clear();
        position = -1;
        return this;
    }
}
