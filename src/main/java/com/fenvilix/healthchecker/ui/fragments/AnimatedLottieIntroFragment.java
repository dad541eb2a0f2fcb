/*
 * Intro screen that shows a Lottie animation with a title, caption and note, all driven by
 * fragment arguments, plus a button that starts the test through launchTestPlay. onCreateView
 * chooses the layout, binds the views that exist in it and applies the arguments. The base class's
 * selected hook moves focus to the launch button and routes key events on the title, button and
 * animation through AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.FeatureCardLottieManager;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import org.jetbrains.annotations.NotNull;

/***
 *** The type Animated lottie intro fragment
 **/
public class AnimatedLottieIntroFragment extends IntroBaseFragment {

  private TextView introTitleView;
  private TextView introCaptionView;
  private TextView noteView;
  private Button launchButton;
  private LottieAnimationView lottieAnimationView;
  private View view;


  /**
   * The value returned by AccessibilityOverride tells the view whether the key event was consumed;
   * a Tab press is also logged.
   */
  private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_TAB) {
      Log.d("FOCUS", "button");
    }

    return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
  }

  private void setArrowListeners() {
    if (launchButton != null) {
      // Focus goes to the launch button first, so keyboard navigation starts there.
      launchButton.requestFocus();
    }

    if (introTitleView != null) {
      introTitleView.setOnKeyListener(this::handleKeyEvent);
    }

    if (launchButton != null) {
      launchButton.setOnKeyListener(this::handleKeyEvent);
    }

    if (lottieAnimationView != null) {
      lottieAnimationView.setOnKeyListener(this::handleKeyEvent);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Only the camera intro layout is accepted from the LAYOUT argument; any other value,
    // including 0 when the key is missing, falls back to the default intro layout.
    if (requireArguments().getInt("LAYOUT") == R.layout.camera_test_animated_lottie_intro) {
      view = inflater.inflate(requireArguments().getInt("LAYOUT", R.layout.fragment_animated_lottie_intro), container, false);
    } else {
      view = inflater.inflate(R.layout.fragment_animated_lottie_intro, container, false);
    }

    lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
    // Lets Lottie render merge-path shapes in the animation.
    lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
    introTitleView = view.findViewById(R.id.titleTextView);
    introCaptionView = view.findViewById(R.id.captionText);
    noteView = view.findViewById(R.id.noteText);

    // findViewById returns null for views the chosen layout lacks, so the note, button, title and
    // caption are each set only when present.
    if (noteView != null) {
      MarkdownParser parser = new MarkdownParser();
      noteView.setText(parser.getSpannable(context,
              context.getString(R.string.health_checker__camera_fallback_note),
              true));
    }

    launchButton = view.findViewById(R.id.introButton);

    if (launchButton != null) {
      launchButton.setOnClickListener(v -> {
        launchTestPlay();
      });
    }

    // A LOTTIE_ANIMATION_ID of -1 skips loading the animation, branding and content description.
    if (requireArguments().getInt("LOTTIE_ANIMATION_ID") != -1) {
      SettingsAdapter settingsState = new SettingsAdapter(requireContext());
      String brandId = settingsState.getBrandId();
      lottieAnimationView.setAnimation(requireArguments().getInt("LOTTIE_ANIMATION_ID"));

      // Apply branding over the animation for other brands, or when night mode is on
      if (!brandId.contains("blancco") || FirebaseColor.isNightModeOn) {
        FeatureCardLottieManager mgr = new FeatureCardLottieManager(context, lottieAnimationView);
        mgr.customizeLottieAnimation("Touch Test Intro");
      }

      // The title doubles as the animation's accessibility description when it is not empty.
      String lottieTitle = requireArguments().getString("TITLE_TEXT");

      if (!TextUtils.isEmpty(lottieTitle)) {
        lottieAnimationView.setContentDescription(lottieTitle);
      }
    }

    // Title and caption replace the layout's text only when the argument exists and is not empty;
    // otherwise the text from the layout stays.
    if (introTitleView != null && requireArguments().containsKey("TITLE_TEXT")) {
      String title = requireArguments().getString("TITLE_TEXT");

      if (!TextUtils.isEmpty(title)) {
        introTitleView.setText(title);
      }
    }

    if (introCaptionView != null && requireArguments().containsKey("CAPTION")) {
      String subtitle = requireArguments().getString("CAPTION");

      if (!TextUtils.isEmpty(subtitle)) {
        introCaptionView.setText(subtitle);
      }
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void selected() {
    // Runs after onCreateView in normal use; the null checks in setArrowListeners let it run
    // safely if the views are not bound yet.
    super.selected();

    setArrowListeners();
  }
}
