/*
 * Shows the screen-test picture stored on disk and lets the user continue or go back to repeat the
 * test. onCreateView finds the views, wires the agree button to goNext and the disagree button to
 * goBack, and shows the system UI. Both selected() and onResume() load the picture through
 * showPreview, but onResume does so only while this step is selected. onResume also sends key
 * events from the image and both buttons through AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;

public class ImagePreviewFragment extends PlayerBaseFragment {
    private ImageView imageView;
    private Button    continueButton;
    private Button    repeatTestButton;
    private View      view;

    private static final String LOG_TAG = "ImagePreview";

    /**
     * Used as the key listener for the image and both buttons; the returned value tells the view
     * whether the event was consumed.
     */
    private boolean handleKeyEvent (View v, int keyCode, KeyEvent event) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    private void showPreview () {
        File file = FileUtils.getScreenTestFile(context);
        // A missing file is only logged, and the image view keeps whatever it showed before.
        if (file.exists()) {

            try {
                // decodeFile returns null rather than throwing when the file cannot be decoded, so
                // that case does not reach the catch block.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                imageView.setImageBitmap(bitmap);

            }catch (Exception e){
                Log.e(LOG_TAG, e.toString());
            }
        } else {
            Log.e(LOG_TAG, "File does not exist");
        }
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_image_preview, container, false);

        imageView = view.findViewById(R.id.image);
        continueButton = view.findViewById(R.id.result_agree_button);
        repeatTestButton = view.findViewById(R.id.result_disagree_button);


        // Click handlers are attached only when the layout provides each button.
        if (continueButton != null) {
            continueButton.setOnClickListener(v -> {
                getPlayer().nav().goNext();
            });
        }
        if (repeatTestButton != null) {
            repeatTestButton.setOnClickListener(v -> {
                getPlayer().nav().goBack();
            });
        }
        ScreenTestUxHelper.showSystemUI(getActivity());
        return view;
    }

    @Override
    public void onResume () {
        super.onResume();
        // Without this early return, a step that is not the current one would take focus and read
        // the file whenever it resumes.
        if (!isSelected()) {
            return;
        }

        setArrowListeners();
        showPreview();
    }

    @Override
    public void selected () {
        super.selected();
        // The toolbar is shown only when the fragment is attached to an activity whose layout
        // contains one.
        if (getActivity() != null && getActivity().findViewById(R.id.toolbar) != null) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        showPreview();
    }

    public void setArrowListeners () {
        imageView.setOnKeyListener(this::handleKeyEvent);
        continueButton.setOnKeyListener(this::handleKeyEvent);
        // Initial focus goes to the continue button, so key navigation starts there.
        continueButton.requestFocus();
        repeatTestButton.setOnKeyListener(this::handleKeyEvent);
    }
}
