/*
 * Shows the intro screen of a manual camera test and, once camera permission is granted, launches
 * the fallback camera test for the lens facing a subclass chooses. onCreateView inflates the
 * layout, and wireViews fills in the title, instructions, animation and a markdown note rendered
 * as HTML. Tapping the start button either launches the tests at once or asks for the permission;
 * onRequestPermissionsResult then launches them when the grant arrives. After each resume or
 * selection, key events on the root view are handed to AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.GlassTestSelectorFragment;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.Objects;

public abstract class CameraTestManualBaseFragment extends TestBaseFragment implements View.OnClickListener, FaceDetection.OnFaceDetectionListener {

    private MarkdownParser markdown4jProcessor;
    private TextView testInstructions;
    private AppCompatButton testStart;
    private View view;

    /**
     * Subclasses supply the facing passed to TestLauncher.getFallbackCameraTest, plus the strings
     * and the Lottie animation resource shown on the intro screen.
     */
    public abstract int getCameraFacing();

    public abstract String getInstructionString();

    public abstract String getTestTitle();

    public abstract int getCameraImageResourceId();

    /**
     * Launches the tests straight away when camera permission is already held; otherwise the
     * outcome of the request arrives in onRequestPermissionsResult, which does the launching.
     */
    private void requestPermissions() {
        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
        } else {
            startTests();
        }
    }

    private void startPreviewOnceCameraPermissionAllowed() {
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            testStart.setVisibility(View.GONE);
        } else {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_test_start) {
            startPreviewOnceCameraPermissionAllowed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera_manual_test_intro, container, false);

        wireViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts the tests for each listed permission that is granted and for which no rationale
        // is to be shown.
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Objects.requireNonNull(getActivity()), permission) && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                startTests();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
    }

    private void startTests() {
        // Builds a play from the fallback camera test parts for this facing, replaces its events
        // with the single GlassLaunchComplete event, and hands it to the player's navigator.
        PlayBuilder builder = new PlayBuilder();
        int cameraType = getCameraFacing();
        builder.addParts(TestLauncher.getFallbackCameraTest(context, cameraType)).clearEvents().addEvent(GlassTestSelectorFragment.GlassLaunchComplete.class);
        getPlayer().nav().launch(builder.build());
    }

    private void wireViews(View view) {

        markdown4jProcessor = new MarkdownParser();
        TextView cameraUserInstructionText = view.findViewById(R.id.note_text);
        testInstructions = view.findViewById(R.id.test_instructions);
        testInstructions.setText(getInstructionString());

        // The note string is markdown; it is converted to HTML and then to styled text before
        // display.
        String cameraTestNote = context.getString(R.string.health_checker__camera_fallback_note);
        String htmlText = markdown4jProcessor.getHTMLFromMarkdown(cameraTestNote);
        cameraUserInstructionText.setText(HtmlUtils.fromHtml(context, htmlText));

        testStart = view.findViewById(R.id.camera_test_start);
        // A tap goes through the permission check, so it launches the tests directly when
        // permission already exists.
        testStart.setOnClickListener(v -> requestPermissions());

        TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(getTestTitle());

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        // Lottie skips merge paths unless they are enabled, so animations that use them would
        // otherwise render incompletely.
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
        lottieAnimationView.setAnimation(getCameraImageResourceId());
    }

    @Override
    public void selected() {
        super.selected();
        // Re-runs onResume so the key listener is attached again whenever this page becomes
        // selected.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }

    public void setArrowListeners() {
        // The root view must be focusable and focused for its key listener to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }
}
