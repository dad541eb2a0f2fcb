/*
 * Shows a single instruction screen whose start button advances player navigation. On each resume,
 * focus goes to the title, and key events from the title, subtitle and button are routed through
 * AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class HoldDeviceInstructionFragment extends PlayerBaseFragment {

  private Button button;
  private TextView titleText;
  private TextView subTitle;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_hold_device_instruction_view, container, false);
    titleText = view.findViewById(R.id.checkTitleTxt);
    subTitle = view.findViewById(R.id.subtitle_text);
    button = view.findViewById(R.id.startTestBtn);
    // The start button is optional in the layout; when present, a tap moves to the next part of
    // the play.
    if (button != null) {
      button.setOnClickListener((v) -> {
        getPlayer().nav().goNext();
      });
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    setArrowListeners();
  }

  private boolean handleKeyEvent(View v, int keyCode, KeyEvent keyEvent) {
    return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent);
  }

  private void setArrowListeners() {
    // Focus starts on the title, so key navigation begins at the top of the screen.
    titleText.requestFocus();
    titleText.setOnKeyListener(this::handleKeyEvent);
    subTitle.setOnKeyListener(this::handleKeyEvent);
    button.setOnKeyListener(this::handleKeyEvent);
  }
}
