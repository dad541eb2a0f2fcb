/*
 * Asks whether the battery holds its charge, showing the current charge percentage as the
 * subtitle. The Yes and No buttons highlight the chosen answer, store it as an override on the
 * session's UsageSummary and move the player on, while Continue moves on without changing the
 * answer. On creation the highlight reflects any answer stored earlier.
 * BatteryConditionCompleteEvent moves forward on success and cancels otherwise.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class BatteryConditionFragment extends PlayerBaseFragment implements View.OnClickListener {
  View view = null;
  Button yesButton = null, noButton = null;
  UsageSummary usageSummary = null;

  private void displayBatteryCurrentLevel() {
    // One-shot receiver: reads the sticky battery broadcast once, then unregisters itself
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        String batteryPct = null;
        if(intent != null) {
          int level = intent.getIntExtra("level", -1);
          int scale = intent.getIntExtra("scale", -1);
          // Integer percentage of level over scale: level 37 with scale 50 gives 3700 / 50 = 74; a
          // missing level or a non-positive scale gives -1.
          batteryPct = Integer.toString((level >= 0 && scale > 0) ? (level * 100)/scale : -1);
        } else {
          // With no intent, the percentage is taken from the session's stored usage results.
          batteryPct = usageSummary.getBatteryCurrentPercent().toString();
        }

        String batteryPercent = String.format(getResources().getText(R.string.health_checker__battery_info_within_limits).toString(), batteryPct);
        TextView tv = view.findViewById(R.id.questionSubTxt);
        tv.setText(batteryPercent);
      }
    };

    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    context.registerReceiver(batteryReceiver, filter);
  }

  /**
   * The chosen button gets the selected colors and the other is reset to the outlined background
   * and dark text, so only one button looks selected.
   */
  private void selectButton(BatteryConditionFragment.YesNoAnswer whichButton) {
    if(whichButton == YesNoAnswer.YES) {
      yesButton.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
      yesButton.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
      noButton.setBackgroundResource(R.drawable.rectangle_alt);
      noButton.setTextColor(ContextCompat.getColor(context,R.color.default_theme_text_color_dark));
    } else {
      noButton.setBackgroundColor(ContextCompat.getColor(context,R.color.answer_selected_btn_color));
      noButton.setTextColor(ContextCompat.getColor(context,R.color.answer_selected_text_color));
      yesButton.setBackgroundResource(R.drawable.rectangle_alt);
      yesButton.setTextColor(ContextCompat.getColor(context,R.color.default_theme_text_color_dark));
    }
  }

  @Override
  public void onClick(View view) {
    // Each answer is highlighted and stored before advancing; Continue advances without storing
    // anything.
    int id = view.getId();
    if (id == R.id.continue_button) {
      getPlayer().nav().goNext();
    }
    if (id == R.id.batteryConditionOverrideYesButton) {
      selectButton(YesNoAnswer.YES);
      usageSummary.setBatteryHoldingCharge_Override(true);
      getPlayer().goNext();
    }
    if (id == R.id.batteryConditionOverrideNoButton) {
      selectButton(YesNoAnswer.NO);
      usageSummary.setBatteryHoldingCharge_Override(false);
      getPlayer().nav().goNext();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_battery_condition_view, container, false);

    // Reading the battery here means the subtitle is updated once, when the broadcast arrives.
    displayBatteryCurrentLevel();

    DiagnosticsSettingsAdapter settingsState = new DiagnosticsSettingsAdapter(context);
    settingsState.getBatteryPercentageCutoff();
    settingsState.getBatteryUptimeCutoff();
    usageSummary = DiagnosticsSession.get(context).getUsageResults();

    yesButton = view.findViewById(R.id.batteryConditionOverrideYesButton);
    yesButton.setOnClickListener(this);
    noButton = view.findViewById(R.id.batteryConditionOverrideNoButton);
    noButton.setOnClickListener(this);

    // The override is a Boolean that may be null when no answer was stored; null and false both
    // highlight No, and only a stored true highlights Yes.
    if(usageSummary.getBatteryHoldingCharge_Override() != null && usageSummary.getBatteryHoldingCharge_Override()) {
      selectButton(YesNoAnswer.YES);
    } else {
      selectButton(YesNoAnswer.NO);
    }

    AppCompatButton continueBtn = view.findViewById(R.id.continue_button);
    continueBtn.setOnClickListener(this);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The key listener is attached again on each resume.
    setArrowListeners();
  }

  public void setArrowListeners() {
    // Key events on the root view are passed to AccessibilityOverride, whose result decides
    // whether the event is consumed.
    view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
  }

  /**
   * Completion handler: a successful result advances the player and any other result cancels the
   * flow.
   */
  public static class BatteryConditionCompleteEvent implements ICompleteEvent {
    @Override
    public void onEvent(Context context, IPlayer player, boolean resultsSuccess) {
      if (resultsSuccess) {
        player.nav().goNext();
      } else {
        player.nav().cancel();
      }
    }
  }

  public enum YesNoAnswer {
    YES,
    NO;

    /**
     * Returns a new array on each call, in the order YES, NO.
     */
    public static YesNoAnswer[] all() {
      return new YesNoAnswer[] {YES, NO};
    }
  }
}
