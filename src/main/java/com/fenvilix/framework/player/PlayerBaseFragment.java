package com.fenvilix.framework.player;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.LocaleHelper;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;

/**
 * Fragments being placed into the pager or hosted within a play should extend this fragment.
 */
public abstract class PlayerBaseFragment extends Fragment implements IPlayFragment {

    protected Context context;

    /**
     * Key used for tracking instances selected state
     */
    private final String SELECTED_STATE = "PLAYER_SELECTED_";

    /**
     * Key used for remembering the retain instance state while the fragment is selected.
     */
    private final String RETAINED_STATE = "PLAYER_RETAINED_";

    /**
     * Weak reference of the player host.
     */
    WeakReference<IPlayer> playerReference;

    /**
     * Attaches the player host and applies the locale to its application context.
     *
     * @param player the player host.
     */
    @Override
    public void attachPlayer(IPlayer player) {
        // Held weakly so this fragment does not keep the player host alive.
        playerReference = new WeakReference<>(player);
        context = player.getApplicationContext();
        LocaleHelper.setLocale(context);
    }

    /**
     * Retrieves an IPlayer implementation. A service class that allows caller to perform play related operations.
     *
     * @return IPlayer.
     */
    public IPlayer getPlayer() {
        // attachPlayer must be called first. Once the host has been collected this returns null.
        return playerReference.get();
    }

    /**
     * Retrieves the scratch pad of the attached player so data can be shared between fragments in a play.
     *
     * @return The scratchpad data to read and write from, or null if no player is attached.
     */
    public ScratchPad getScratchPad() {
        IPlayer player = playerReference.get();
        if (player == null) {
            return null;
        }
        return player.getScratchPad();
    }

    /**
     * Queries for a boolean if this fragment is the current fragment being displayed.
     *
     * @return true of the fragment is being displayed.
     */
    public boolean isSelected() {
        ScratchPad pad = getScratchPad();
        // The key carries this object's hash code, so each fragment has its own entry in the
        // scratch pad shared by the whole play. Requires an attached player, since getScratchPad
        // returns null without one.
        String key = SELECTED_STATE + this.hashCode();
        return pad.containsKey(key);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume as well as on view creation.
        FirebaseColor.detectViews(requireActivity());
    }

    /**
     * Overrides the fonts defined in the fragments view to use ones provided by the application
     * and lets FirebaseColor detect the views of the hosting activity.
     *
     * @param view               The Fragments view to apply application fonts too.
     * @param savedInstanceState resumable state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FontUtils.updateView(view);
        FirebaseColor.detectViews(requireActivity());
    }

    /**
     * Called when a part is selected to be displayed. Use this to prep the fragment for display.
     * <p/>
     * Be extra careful and when overriding this be sure to make the code only run once.
     */
    @Override
    @CallSuper
    public void selected() {
        ScratchPad pad = getScratchPad();
        String key = SELECTED_STATE + this.hashCode();
        pad.put(key, true);

        // The fragment's own retain-instance flag is saved before being forced to true. This lets
        // unSelected put it back when the part is hidden.
        key = RETAINED_STATE + this.hashCode();
        pad.put(key, getRetainInstance());
        setRetainInstance(true);
    }

    /**
     * Called when the part is being hidden by the player.
     * <p/>
     * Be extra careful when overriding this.
     * Make sure to invoke the super method so the selected state is cleared and the previous retain instance state is restored.
     */
    @Override
    @CallSuper
    public void unSelected() {
        ScratchPad pad = getScratchPad();
        String key = SELECTED_STATE + this.hashCode();
        // After this, isSelected returns false for this fragment.
        pad.removeKey(key);

        key = RETAINED_STATE + this.hashCode();
        // The flag is restored only if selected() stored it. Otherwise the retain-instance state
        // is left as it is.
        if (pad.containsKey(key)) {
            setRetainInstance(((Boolean) pad.get(key)));
        }
    }

    @Override
    public boolean goBack() {
        return true;
    }

}
