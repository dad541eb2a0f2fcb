/*
 * Runs a full-screen colour test that steps the whole view through solid colours. When selected,
 * it hides the system UI, sets brightness to 0.8 and waits 1.5 s. It then starts a self-reposting
 * runnable that paints green, blue and white, 1.5 s apart. After that it resets the view to red,
 * navigates to the next screen and restores the normal window flags. While the view is shown,
 * left, right and tab keys are swallowed, and unSelected restores the system UI and brightness.
 */
package com.fenvilix.healthchecker.ui.fragments.pixeltest;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;

import jaltaria.tracking.HealthEventSender;

public class PixelTestFragment extends PlayerBaseFragment {
    private View view;
    private FrameLayout parentLayout;
    /**
     * Gap between colour steps, and also the pause before the runnable finishes after the last
     * colour.
     */
    private final long delayInMillis = 1500;
    private final int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

    private void runColorChanges() {
        Runnable changeColorRunnable = new Runnable() {
            // Each runColorChanges call builds a fresh runnable, so the count restarts at 1. Index
            // 0 (red) is never painted here, only by completeSequence. With four colours: t0
            // green, +1.5 s blue, +3 s white, +4.5 s index 4 ends the sequence.
            int colorIndex = 1;

            @Override
            public void run() {
                // Returning without reposting ends the chain, so a destroyed view or detached
                // fragment stops the cycle for good.
                if (null == view || !isAdded()) {
                    return;
                }

                if (colorIndex >= colors.length) {
                    completeSequence();
                    return;
                }

                view.setBackgroundColor(colors[colorIndex]);
                colorIndex++;

                // Reposting on the view keeps every step on the UI thread.
                view.postDelayed(this, delayInMillis);
            }
        };
        // Needs onCreateView to have set view first.
        this.view.post(changeColorRunnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dead_pixel_test, container, false);
        parentLayout = view.findViewById(R.id.parent_layout);
        // Enters full screen by adding FLAG_FULLSCREEN and clearing the force-not-fullscreen flag
        // that makeNextScreenTransient adds.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Display cutout modes exist only from API 28. Short-edges mode lets the colour reach into
        // the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = requireActivity().getWindow().getAttributes();
            params.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ lets content draw behind the system bars. makeNextScreenTransient turns this
            // back on.
            requireActivity().getWindow().setDecorFitsSystemWindows(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key listeners are reinstalled on every resume.
        setArrowListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always restores the normal window, even if the sequence never
        // completed.
        makeNextScreenTransient();
    }

    /**
     * Each setSystemUiVisibility call replaces the whole flag set, so only the last call takes
     * effect. That is the light navigation bar, or the light status bar when the secondary colour
     * is opaque white.
     */
    private void makeNextScreenTransient() {
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        SettingsAdapter settingsAdapter = new SettingsAdapter(requireActivity().getBaseContext());
        // The stored colour must match the eight-digit ARGB string exactly, ignoring case.
        if (settingsAdapter.getSecondaryColor().equalsIgnoreCase("#FFFFFFFF")) {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        WindowCompat.setDecorFitsSystemWindows(requireActivity().getWindow(), true);
    }

    /**
     * Called once, from the runnable's final step. It resets to the first colour, advances the
     * player and restores the window.
     */
    private void completeSequence() {
        if (view != null) {
            view.setBackgroundColor(colors[0]);
        }
        PixelTestFragment.this.getPlayer().nav().goNext();
        makeNextScreenTransient();
        view.invalidate();
    }

    @Override
    public void selected() {
        super.selected();

        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_STARTED);

        ScreenTestUxHelper.hideSystemUI(getActivity());
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), 0.8f);

        // Handler() binds to the calling thread's looper. The 1500 ms wait matches delayInMillis
        // but is written separately.
        new Handler().postDelayed(() -> {
            // The fragment may have been removed during the wait.
            if (!isAdded()) {
                return;
            }
            runColorChanges();
        }, 1500);
    }

    public void setArrowListeners() {
        view.setFocusableInTouchMode(false);
        view.requestFocus();
        // Returning true consumes the key, so focus cannot move off the test view. Any other key
        // returns false and is passed on.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_TAB;
        });
        // The parent layout gets the same filter, in case it holds focus instead of the view.
        parentLayout.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_TAB;
        });
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // The activity can already be gone when the player deselects this page.
        if (getActivity() != null) {
            ScreenTestUxHelper.showSystemUI(getActivity());
            ScreenTestUxHelper.restoreScreenBrightness(getActivity());
        }
    }

}
