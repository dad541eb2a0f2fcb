/*
 * Offers a choice between a mirror glass test and a buddy-device glass test, and shows each button
 * only when its setting is enabled. A click launches a play holding the matching intro, with
 * GlassLaunchComplete as its completion event. On success that event pops the navigation stack and
 * advances; on failure it cancels. onResume also advances the player when the scratch pad holds
 * "GO_NEXT".
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class GlassTestSelectorFragment extends PlayerBaseFragment implements View.OnClickListener {

  private View view;

  /**
   * A missing button id is silently ignored.
   */
  private void attachOnClick(View parent, @IdRes int resId) {
    Button btn = parent.findViewById(resId);
    if (btn != null) {
      btn.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();

    if (id == R.id.mirror_test_button) {
      launchIntro(IntroType.DEVICE_MIRROR);
    } else if (id == R.id.device_test_button) {
      launchIntro(IntroType.DEVICE_BUDDY_TARGET);
    }
  }

  /**
   * clearEvents runs before addEvent so that GlassLaunchComplete is the play's only completion
   * event. When the intro is not available, the exception is only logged and nothing launches.
   */
  private void launchIntro(IntroType type) {
    try {
      PlayBuilder pB = new PlayBuilder();
      pB.addPart(IntroLauncher.getIntro(context, type))
              .clearEvents().addEvent(GlassLaunchComplete.class);
      getPlayer().nav().launch(pB.build());
    } catch (NotAvailableException e) {
      e.printStackTrace();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_glass_test_selector, container, false);
    DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
    if (settings.isMirrorTestEnabled()) {
      attachOnClick(view, R.id.mirror_test_button);
    } else {
      Button btn = view.findViewById(R.id.mirror_test_button);
      if (btn != null) {
        btn.setVisibility(View.GONE);
      }
    }
    if (settings.isBuddyEnabled()) {
      attachOnClick(view, R.id.device_test_button);
    } else {
      Button btn = view.findViewById(R.id.device_test_button);
      if (btn != null) {
        btn.setVisibility(View.GONE);
      }
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    setArrowListeners();
    // The key is removed before goNext, so it advances the player only once per set key.
    if (getPlayer().getScratchPad().containsKey("GO_NEXT")) {
      getPlayer().getScratchPad().removeKey("GO_NEXT");
      getPlayer().goNext();
    }
  }

  public void setArrowListeners() {
    // Making the view focusable in touch mode and requesting focus lets it receive the key events
    // that the listener handles.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener((view, keyCode, keyEvent) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent));
  }

  public static class GlassLaunchComplete implements ICompleteEvent {
    @Override
    public void onEvent(Context context, IPlayer player, boolean success) {
      if (success) {
        //next test
        Log.d("HealthChecker", "GlassLaunchComplete");
        player.nav().getStack().pop().goNext();
      } else {
        player.nav().cancel();
      }
    }
  }
}
