package com.fenvilix.healthchecker.ui.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.ui.views.ScratchView;

import jaltaria.tracking.HealthEventSender;

/**
 * The touch screen test ("display-touch"): the screen is covered in colour and the user paints it
 * away with a finger. Clearing (nearly) all of it passes the test; a screen with a dead touch area
 * cannot be cleared and fails when the time runs out. The user may skip. The result goes to the
 * TestResultBus; the next part is the result screen when TalkBack is on.
 */
public class TouchTestFragment extends TestBaseFragment implements ScratchView.IRevealListener {

    /**
     * Time the user has to clear the screen.
     */
    public static final long TIME_LIMIT_MILLIS = 60000;
    private static final int CURSOR_SIZE = 48;

    private View view;
    private ScratchView scratchView;
    private TextView instructions;
    private Button skipButton;
    private CountDownTimer timer;
    private boolean resultSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_touch_test, container, false);
        scratchView = view.findViewById(R.id.touch_test_scratch_view);
        scratchView.setScaledCursor(createCursor());
        scratchView.setEraserMode();
        scratchView.setRevealListener(this);
        instructions = view.findViewById(R.id.touch_test_instructions);
        instructions.setText(R.string.health_checker__touch_test_instructions);
        skipButton = view.findViewById(R.id.touch_test_skip_button);
        skipButton.setText(R.string.health_checker__skip_test);
        skipButton.setOnClickListener(v -> skip());
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        resultSet = false;
        scratchView.mask();
        instructions.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_STARTED);
        ScreenTestUxHelper.hideSystemUI(getActivity());
        startTimer();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        stopTimer();
        if (getActivity() != null) {
            ScreenTestUxHelper.showSystemUI(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onRevealPercentChangedListener(ScratchView sv, float percent) {
        // Painting has begun: the hints would only be in the way.
        if (percent > 0) {
            instructions.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRevealed(ScratchView sv) {
        finishTest("PASSED");
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            instructions.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
        stopTimer();
        timer = new CountDownTimer(TIME_LIMIT_MILLIS, TIME_LIMIT_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finishTest("FAILED");
            }
        };
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void finishTest(String state) {
        if (resultSet || !isAdded()) {
            return;
        }
        resultSet = true;
        stopTimer();
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        result.setState(state);
        TestResultBus.onTestResult(result);
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
        getPlayer().nav().goNext();
    }

    private void skip() {
        if (resultSet) {
            return;
        }
        resultSet = true;
        stopTimer();
        setResultStateOnSkip(context, TestResultType.DEVICE_TOUCH);
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_SKIP);
        getPlayer().nav().goNext();
    }

    /**
     * A ring that marks where the finger is.
     */
    private static Bitmap createCursor() {
        Bitmap cursor = Bitmap.createBitmap(CURSOR_SIZE, CURSOR_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        new Canvas(cursor).drawCircle(CURSOR_SIZE / 2f, CURSOR_SIZE / 2f, CURSOR_SIZE / 2f - 4, paint);
        return cursor;
    }
}
