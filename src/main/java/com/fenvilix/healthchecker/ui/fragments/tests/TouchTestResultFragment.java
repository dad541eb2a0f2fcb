package com.fenvilix.healthchecker.ui.fragments.tests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.stats.TestResultProvider;

/**
 * Tells the result of the touch test in words, for TalkBack users who cannot see the painted
 * screen; the continue button moves on.
 */
public class TouchTestResultFragment extends PlayerBaseFragment {

    private View view;
    private TextView resultText;
    private LottieAnimationView resultImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_touch_test_result, container, false);
        TextView title = view.findViewById(R.id.touch_result_title);
        title.setText(R.string.health_checker__touch_screen_test_title);
        resultText = view.findViewById(R.id.touch_result_text);
        resultImage = view.findViewById(R.id.touch_result_image);
        Button continueButton = view.findViewById(R.id.touch_result_continue_button);
        continueButton.setText(R.string.common__continue);
        continueButton.setOnClickListener(v -> getPlayer().nav().goNext());
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        TestResult result = new TestResultProvider(context).getTestResultByType(TestResultType.DEVICE_TOUCH);
        boolean passed = result != null && "PASSED".equalsIgnoreCase(result.getState());
        resultText.setText(passed ? R.string.health_checker__test_result_pass : R.string.health_checker__test_result_fail);
        resultImage.setAnimation(passed ? com.fenvilix.R.raw.lottie_pass_animation : com.fenvilix.R.raw.lottie_fail_animation);
        resultImage.playAnimation();
        // TalkBack reads the result first.
        resultText.setFocusable(true);
        resultText.requestFocus();
        resultText.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
