/*
 * Asks the user whether the display showed dead pixels and records the answer as the DEVICE_PIXELS
 * result. The positive button publishes PASSED and the negative one FAILED through completeTest(),
 * which disables both answers, shows a pass or fail animation and hands off to goNextWithDelay().
 * The skip button opens a dialog that can still answer the question, or can mark the test
 * INDETERMINATE and move on. isDialogShowing and currentDialog let onResume() bring that dialog
 * back, and setArrowListeners() keeps D-pad focus within the two answers.
 */
package com.fenvilix.healthchecker.ui.fragments.pixeltest;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import jaltaria.tracking.HealthEventSender;

public class PixelQuestionFragment extends TestBaseFragment {

	private Button positiveButton;
	private Button negativeButton;
	private Button retryButton;
	private Button skipButton;
	private TextView captionText;
	private TextView statusTextView;
	private LottieAnimationView statusImageView;
	private AlertDialog currentDialog;
	private boolean isDialogShowing;
	private View view;

	private void selectAnswer(View view) {
		Button button = (Button)view;
		button.setTag("selected");
		boolean isBlanco = context.getResources().getString(R.string.common__brand_id).contains("blancco");

		int primaryDefaultColor = context.getResources().getColor(R.color.primary_color);

		if (FirebaseColor.isCustomisable(context)){
			primaryDefaultColor = FirebaseColor.configValues.getPrimaryColor(); //primary color fetched from firebase.
		}

		double lContrastRatio = FirebaseColor.calculateContrastRatio(context,  primaryDefaultColor, Color.WHITE);

		// The stroke color is text_grey for the matching brand and black for every other brand.
		int defaultStrokeColor = isBlanco ? context.getResources().getColor(R.color.text_grey) : Color.BLACK;
		int defaultTextColor = ContextCompat.getColor(context, R.color.answer_selected_text_color);

		// When the primary color's contrast ratio against white is 4.5 or less, the selected
		// background uses the stroke color instead. For example, a ratio of 3.2 picks the stroke
		// color and a ratio of 7.0 keeps the primary color.
		ColorDrawable default2 =  (lContrastRatio <= 4.5) ? new ColorDrawable(defaultStrokeColor) : new ColorDrawable(primaryDefaultColor);

		double lContrastRatio3 = FirebaseColor.calculateContrastRatio(context,  defaultStrokeColor,  Color.WHITE);

		// Only for the matching brand with a stroke contrast at or below 4.5 does the text turn
		// black; in every other case it keeps answer_selected_text_color.
		if (isBlanco && lContrastRatio3 <= 4.5) {
			// contrast between default bgStroke style for primary colors not pass in compare to the white text so , setting text color to black
			defaultTextColor =  (lContrastRatio3 <= 4.5)  ? Color.BLACK : ContextCompat.getColor(context, R.color.answer_selected_text_color);
		}


		// The background travels through the static FirebaseColor.backgroundDrawable field, which
		// is set just before applyCustomStyle() styles this button.
		FirebaseColor.backgroundDrawable=default2;
		FirebaseColor.applyCustomStyle((Button)view);

		button.setTextColor(defaultTextColor);
	}

	/**
	 * true publishes PASSED and false publishes FAILED. The positive button and the dialog's No
	 * pass true; the negative button and the dialog's Yes pass false.
	 */
	private void completeTest(boolean isDeadPixel) {
		if (skipButton != null) skipButton.setVisibility(View.INVISIBLE);

		if (retryButton != null) retryButton.setVisibility(View.INVISIBLE);

		positiveButton.setEnabled(false);
		negativeButton.setEnabled(false);

		captionText.setText(context.getResources().getString(R.string.health_checker__pixel_test_question));
		if (isDeadPixel) {
			showResultStatusView("PASSED");
			setResult("PASSED");
		} else {
			showResultStatusView("FAILED");
			setResult("FAILED");
		}

		// skipButton is the view handed on, so under TalkBack the hidden skip button is shown
		// again and a tap on it now advances instead of opening the skip dialog.
		goNextWithDelay(skipButton, statusTextView);

	}

	private void setResult(String result) {
		if (TextUtils.isEmpty(result)) return;

		TestResult mTestResult = new TestResult(TestResultType.DEVICE_PIXELS);
		mTestResult.setState(result);
		TestResultBus.onTestResult(mTestResult);
	}

	private void showResultStatusView(String result) {

		if (statusTextView == null || statusImageView == null) return;

		// Any string other than PASSED or FAILED shows the indeterminate icon and text;
		// completeTest() passes only those two.
		switch (result) {
			case "PASSED":
				statusImageView.setAnimation(R.raw.lottie_pass_animation);
				statusTextView.setText(context.getString(R.string.health_checker__nice_work));
				break;
			case "FAILED":
				statusImageView.setAnimation(R.raw.lottie_fail_animation);
				statusTextView.setText(context.getString(R.string.health_checker__test_result_fail));
				break;
			default:
				statusImageView.setImageResource(R.drawable.ic_indeterminate);
				statusTextView.setText(context.getString(R.string.health_checker__inconclusive_result));
				break;
		}
	}

	@Override
	public void goNextWithDelay(View view, View focusView) {
		// The completion event is sent on every call, whether or not TalkBack is on.
		HealthEventSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_COMPLETE);

		if (AccessibilityOverride.isTalkBackEnabled(context)) {
			view.setVisibility(View.VISIBLE);
		}

		super.goNextWithDelay(view, focusView);

	}

	private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
		return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
	}

	private void showSkipDialog() {
		if (getActivity() == null) return;

		// Set before the dialog is shown so onResume() can show it again; each dialog button
		// clears it.
		isDialogShowing = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		AlertDialog alertDialog = builder.setTitle(context.getString(R.string.health_checker__incomplete_review))
				.setMessage(context.getString(R.string.health_checker__see_any_defects))
				.setPositiveButton(context.getString(R.string.common__yes), (dialog, which) -> {
					isDialogShowing = false;
					completeTest(false);
				})
				.setNegativeButton(context.getString(R.string.common__no), (dialog, which) -> {
					isDialogShowing = false;
					completeTest(true);
				})
				.setNeutralButton(getString(R.string.health_checker__skip_test), (dialog, which) -> {
					// Skip changes the result to INDETERMINATE only if no pass or fail is stored
					// yet. It then advances at once, without the delay used after an answer.
					setResultStateOnSkip(context, TestResultType.DEVICE_PIXELS);
					HealthEventSender.sendEvent(context, HealthAnalyticsEvent.DEAD_PIXEL_TEST_SKIP);
					isDialogShowing = false;
					dialog.dismiss();
					getPlayer().nav().goNext();
		}).create();

		alertDialog.setCanceledOnTouchOutside(false);

		currentDialog = alertDialog;
		alertDialog.show();

		FirebaseColor.applyColorToAlertButtons(alertDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset on each creation, so a new instance starts with no dialog to restore.
		currentDialog = null;
		isDialogShowing = false;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pixel_question, container, false);
		positiveButton = view.findViewById(R.id.positiveBtn);
		negativeButton = view.findViewById(R.id.negativeBtn);
		retryButton = view.findViewById(R.id.retryTestBtn);
		skipButton = view.findViewById(R.id.skipButton);
		captionText = view.findViewById(R.id.captionText);
		statusTextView = view.findViewById(R.id.statusTextView);
		statusImageView = view.findViewById(R.id.statusImage);

		if (skipButton != null) {
			skipButton.setOnClickListener((view) -> showSkipDialog());
		}

		if (positiveButton != null) {
			positiveButton.setOnClickListener((view) -> {
				if (retryButton != null) retryButton.setVisibility(View.INVISIBLE);

				// When the isSdk flag is set, the button gets the fixed selected_button drawable.
				// Otherwise selectAnswer() picks its colors by contrast.
				if (context.getResources().getBoolean(R.bool.isSdk)) {
					positiveButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
					positiveButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
				} else {
					selectAnswer(positiveButton);
				}
				completeTest(true);
			});
		}

		if (negativeButton != null) {
			negativeButton.setOnClickListener((view) -> {
				if (retryButton != null) retryButton.setVisibility(View.INVISIBLE);

				if (context.getResources().getBoolean(R.bool.isSdk)) {
					negativeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
					negativeButton.setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
				} else {
					selectAnswer(negativeButton);
				}

				completeTest(false);
			});
		}

		if (retryButton != null) {
			retryButton.setOnClickListener((view) -> {
				getPlayer().nav().getStack().first();
			});
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A dialog that was still open is dismissed and shown again with its button colors
		// reapplied.
		if (isDialogShowing && currentDialog != null) {
			FirebaseColor.applyColorToAlertButtons(currentDialog);
			currentDialog.dismiss();
			currentDialog.show();
		}

		setArrowListeners();
	}

	@Override
	public void selected() {
		super.selected();
		// Selecting this step records that the dead pixel test ran, before any answer is given.
		TestStateStorage testStateStorage = new TestStateStorage(context);
		testStateStorage.setDeadPixelTestRan(true);
	}

	/**
	 * Left on the positive button and right on the negative one are consumed, so focus stays
	 * within the pair. The other views pass their key events to AccessibilityOverride.
	 */
	public void setArrowListeners() {
		skipButton.requestFocus();
		skipButton.setOnKeyListener(this::handleKeyEvent);

		positiveButton.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)  {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				negativeButton.requestFocus();
				return true;
			}

			return false;
		});

		negativeButton.setOnKeyListener((v, keyCode, event) ->{
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				positiveButton.requestFocus();
				return true;
			}

			return false;
		});

		retryButton.setOnKeyListener(this::handleKeyEvent);
		statusTextView.setOnKeyListener(this::handleKeyEvent);
		statusImageView.setOnKeyListener(this::handleKeyEvent);
	}
}
