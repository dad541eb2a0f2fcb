/*
 * Shows a thank-you step whose text is drawn flipped horizontally, then moves the player on to the
 * next step three seconds after the step is selected. onCreateView inflates the layout and shows
 * the image only when the MIRROR_TEST_VERSION integer resource equals 2. selected() posts the
 * delayed goNext on a shared main-looper handler, and unSelected() clears that handler, so the two
 * calls work as a pair. onResume makes the root view take focus and routes its key presses through
 * AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class GreenScreenFragment extends TestBaseFragment {
    private ImageView thankYouImage;
    private View      view;
    /**
     * Bound to the main looper so the delayed goNext runs on the UI thread; selected and
     * unSelected use this one instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_image_upload, container, false);
        thankYouImage = view.findViewById(R.id.thankYou_Image);
        int MIRROR_TEST_VERSION = context.getResources().getInteger(R.integer.MIRROR_TEST_VERSION);
        // Any value other than 2 hides the image with GONE, so it also takes no layout space.
        if(MIRROR_TEST_VERSION ==2 ) {
            thankYouImage.setVisibility(View.VISIBLE);

        } else
            thankYouImage.setVisibility(View.GONE);

        TextView thankYouTV = view.findViewById(R.id.thankYou_Text);
        thankYouTV.setText(this.getString(R.string.health_checker__thank_you));
        // Flip the text horizontally
        thankYouTV.setScaleX(-1);
        return view;
    }

    @Override
    public void onResume () {
        super.onResume();
        setArrowListeners();
    }

    @Override
    public void selected () {
        super.selected();
        // Move on to the next step after three seconds
        handler.postDelayed(()->{
                getPlayer().nav().goNext();
        },3000);
    }

    @Override
    public void unSelected () {
        super.unSelected();
        // Leaving the step within the three seconds drops the pending move on
        handler.removeCallbacksAndMessages(null);
    }

    public void setArrowListeners () {
        // The root view must be focusable in touch mode and hold focus, otherwise the key listener
        // set below receives no key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view, keyCode, event) -> {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }
}
