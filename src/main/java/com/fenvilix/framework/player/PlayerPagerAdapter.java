/*
 * Supplies a view pager with one fragment per part of an Instance. Each fragment is created by
 * reflection from the part's fragment class, gets the part's params as arguments, and is linked to
 * the player if it implements IPlayFragment. Live fragments are tracked by position. After each
 * pager update, the fragment at instance.position is told once that it is selected, and a screen
 * view is sent. update swaps the instance and makes the pager rebuild the current page.
 */
package com.fenvilix.framework.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvilix.framework.analytics.Analytics;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments currently instantiated, keyed by pager position. Entries are added in
     * instantiateItem and removed in destroyItem or update.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Starts at -1, so the first finishUpdate at position 0 still counts as a change of position.
     */
    private int lastPosition;
    private Instance instance;
    private WeakReference<IPlayer> playerReference;
    private final Context context;

    public PlayerPagerAdapter(FragmentManager fm, Instance instance, PlayerActivity activity) {
        super(fm);

        this.instance = instance;
        this.playerReference = new WeakReference<IPlayer>(activity);
        this.context = activity.getApplicationContext();
        this.lastPosition = -1;
    }

    /**
     * Copies each value by its runtime type. String, Boolean, Integer and Float values use typed
     * puts, and other Serializable values use putSerializable. Any other value, including null, is
     * skipped.
     */
    private Bundle createArguments(HashMap<String, Object> params) {

        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            Object obj = params.get(key);
            if (obj instanceof String) {
                bundle.putString(key, (String) obj);
            } else if (obj instanceof Boolean) {
                bundle.putBoolean(key, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Integer) {
                bundle.putInt(key, ((Integer) obj).intValue());
            } else if (obj instanceof Float) {
                bundle.putFloat(key, ((Float) obj).floatValue());
            } else if (obj instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) obj);
            }
        }
        return bundle;
    }

    /**
     * Needs an accessible no-arg constructor. On any failure the stack trace is printed and null
     * is returned, and getItem then returns null as well.
     */
    private Fragment createFragment(Class<? extends Fragment> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Fragment fragment = fragments.get(instance.position);
        if (fragment != null) {
            // Selection fires only when the position has changed and pageSelected is false.
            // Navigation clears pageSelected before moving, and setting it here stops selected()
            // from running twice.
            if (lastPosition != instance.position) {
                lastPosition = instance.position;
                if (!instance.pageSelected) {
                    instance.pageSelected = true;
                    if (fragment instanceof IPlayFragment) {
                        ((IPlayFragment) fragment).selected();
                    }
                    // The part's screen name is sent only when the instance has no screen name of
                    // its own and the player can still be reached through the weak reference.
                    if (TextUtils.isEmpty(instance.getScreenName())
                            && playerReference.get() != null) {
                        Analytics.getInstance(context).sendScreenView(playerReference.get().getActivity(), instance.getPart().getScreenName());
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return instance.getParts().size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        Part part = instance.getParts().get(position);
        Fragment fragment = createFragment(part.getFragmentClass());
        if (fragment != null) {
            fragment.setArguments(createArguments(part.getParams()));
            if (fragment instanceof IPlayFragment) {
                ((IPlayFragment) fragment).attachPlayer(playerReference.get());
            }
        }
        return fragment;
    }

    /**
     * Tracked fragments keep the base result. Anything else gives POSITION_NONE, which makes
     * notifyDataSetChanged recreate that page.
     */
    @Override
    public int getItemPosition(Object object) {
        for (int index = 0; index < fragments.size(); index++) {
            if (object.equals(fragments.valueAt(index))) {
                return super.getItemPosition(object);
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A positive menu icon id gives a bar followed by the id as the title, so icon 42 gives
        // "|42". Otherwise the part's title is used.
        if (instance.getParts().get(position).getMenuIcon() > 0) {
            return "|" + instance.getParts().get(position).getMenuIcon();
        } else {
            return instance.getParts().get(position).getTitle();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter can return a fragment it already holds without calling getItem, so the
        // player is attached here too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof IPlayFragment) {
            ((IPlayFragment) fragment).attachPlayer(playerReference.get());
        }
        fragments.put(position, fragment);
        return fragment;
    }

    public void update(Instance instance) {
        this.instance = instance;

        // Untracking the current page makes getItemPosition return POSITION_NONE for it, so the
        // pager rebuilds that page from the new instance.
        if (fragments.get(instance.position) != null) {
            fragments.remove(instance.position);
        }
        notifyDataSetChanged();
    }

}
