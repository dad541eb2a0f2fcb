/*
 * Turns one battery reading into two test results, a health verdict and a temperature verdict,
 * posts them to the result bus and shows each in its own result row with an icon, a text and a
 * screen-reader description. Selecting the page records that the tests ran, takes the reading,
 * sends start events and builds both results. setViews then renders from the shared reading and
 * result fields, so it needs selected() to have run first and does nothing before that. onResume
 * re-renders and attaches key listeners. The continue button sends completion events and moves the
 * player to the next page.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.util.Locale;

import jaltaria.tracking.HealthEventSender;

public class BatteryStatusTestFragment extends PlayerBaseFragment {

    /**
     * Suffixes appended to the formatted number, each with a leading space, giving a label such as
     * "86.0" followed by the symbol.
     */
    public static final String DEGREE_CELCIUS = " \u2103";
    public static final String DEGREE_FAHRENHEIT = " \u2109";
    /**
     * Compared without regard to case against the configured temperature unit; any other value
     * makes setViews show Celsius.
     */
    private static final String FAHRENHEIT = "FAHRENHEIT";
    /**
     * Built in setAndUploadResults; setViews reads the temperature state to pick the pass or fail
     * wording, so these must be set before rendering.
     */
    TestResult batteryTempResult;
    TestResult batteryHealthResult;
    private LottieAnimationView lottieAnimationView;
    /**
     * Label chosen in setViews and read by setFailViews, setPassViews and setIndeterminateViews
     * when they build the row description, so it must be assigned before any of them is called.
     */
    private String healthStatus;
    private Button continueBtn;

    private TextView titleText;

    /**
     * Null until the page is first selected; setViews returns early while it is null.
     */
    private PowerUtils.Reading reading;
    private View healthResultView;
    private View tempResultView;

    private TextView healthTextView;
    private TextView healthStatusView;
    private ImageView healthTestResultIcon;
    private ImageView tempTestResultIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters and the
        // fragment framework adds the view.
        View v = inflater.inflate(com.fenvilix.healthchecker.R.layout.fragment_battery_status_test, container, false);

        titleText = v.findViewById(com.fenvilix.healthchecker.R.id.title_text);

        continueBtn = v.findViewById(com.fenvilix.healthchecker.R.id.continue_button);
        if (continueBtn != null) {
            // Disabling on the first tap keeps a second tap from sending the completion events
            // again and navigating twice; onResume and selected() enable it again.
            continueBtn.setOnClickListener(view -> {
                continueBtn.setEnabled(false);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_HEALTH_TEST_COMPLETE);
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_TEMP_TEST_COMPLETE);
                getPlayer().nav().goNext();
            });
        }

        lottieAnimationView = v.findViewById(com.fenvilix.healthchecker.R.id.lottieAnimationView);
        // Lottie draws merge-path shapes only after this is switched on.
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);

        healthResultView = v.findViewById(com.fenvilix.healthchecker.R.id.health_result_view);
        tempResultView = v.findViewById(com.fenvilix.healthchecker.R.id.temp_result_view);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button is enabled again only when this page is the selected one, so a resume of a
        // page that is not current leaves it as it was.
        if (isSelected()) {
            if (continueBtn != null) {
                continueBtn.setEnabled(true);
            }
        }

        // Renders again from the reading kept by the last selection; no new reading is taken on
        // resume.
        setViews();
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
        // Records that the battery tests ran before any result is produced.
        new TestStateStorage(context).setBatteryStatusTestsRan(true);
        // One reading per selection; every later render, including those from onResume, shows this
        // same reading until the page is selected again.
        reading = new PowerUtils().getBatteryReading(context);

        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_HEALTH_TEST_STARTED);
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.BATTERY_TEMP_TEST_STARTED);

        if (continueBtn != null) {
            continueBtn.setEnabled(true);
        }

        // Results must exist before setViews, because the temperature row reads
        // batteryTempResult's state.
        setAndUploadResults();
        setViews();
    }

    /**
     * Health: empty gives INDETERMINATE, "GOOD" in any case gives PASSED, and any other value
     * gives FAILED. Temperature: null gives INDETERMINATE; otherwise it passes only when strictly
     * below the configured upper limit. For example, with a limit of 45, a reading of 44 passes
     * and a reading of 45 fails. Each result goes to the bus as soon as its state is set.
     */
    private void setAndUploadResults() {
        batteryTempResult = new TestResult(TestResultType.DEVICE_BATTERY_TEMPERATURE);
        batteryHealthResult = new TestResult(TestResultType.DEVICE_BATTERY_HEALTH_STATUS);
        if (TextUtils.isEmpty(reading.health)) {
            batteryHealthResult.setState("INDETERMINATE");
        } else {
            if (reading.health.equalsIgnoreCase("GOOD")) {
                batteryHealthResult.setState("PASSED");
            } else {
                batteryHealthResult.setState("FAILED");
            }
        }
        TestResultBus.onTestResult(batteryHealthResult);

        if (reading.temp == null) {
            batteryTempResult.setState("INDETERMINATE");
        } else {
            int batteryUpperLimit = DiagnosticsSession.get(context).getTestSessionManager().getBatteryConfigValueStorage().getBatteryTempUpperLimit();
            if (reading.temp < batteryUpperLimit) {
                batteryTempResult.setState("PASSED");
            } else {
                batteryTempResult.setState("FAILED");
            }
        }
        TestResultBus.onTestResult(batteryTempResult);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void setViews() {
        if (reading == null) {
            return;
        }

        // Both rows use the same item layout and child ids, so each lookup is scoped to its row
        // view; the health row below does the same under healthResultView.
        TextView title = tempResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_title);
        title.setText(context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_temperature));

        TextView textView = tempResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_text);

        tempTestResultIcon =  tempResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_icon);

        if (reading.temp == null) {
            textView.setText(context.getString(com.fenvilix.healthchecker.R.string.health_checker__unknown));
            tempTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indeterminate_fill));
            // The title's description joins the row name, the value and the verdict on separate
            // lines, so a screen reader reads the whole row as one item.
            title.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_temperature) + "\n" +
                    this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__unknown) + "\n" +
                    this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__inconclusive_result));
        } else {
            String temp;
            String degree;
            double temperature;
            DiagnosticsSettingsAdapter properties = new DiagnosticsSettingsAdapter(context);
            // Conversion example: a reading of 30 gives 30 * 9 / 5 + 32 = 86.0 with the Fahrenheit
            // suffix; other units keep the raw value with the Celsius suffix.
            if (properties.getTemperatureUnit().equalsIgnoreCase(FAHRENHEIT)) {
                temperature = reading.temp * 9.0 / 5.0 + 32.0;
                degree = DEGREE_FAHRENHEIT;
            } else {
                temperature = reading.temp;
                degree = DEGREE_CELCIUS;
            }

            // One decimal place in the device locale, so the decimal separator follows the user's
            // settings; 86 becomes "86.0".
            temp = String.format(Locale.getDefault(),"%.1f", temperature);

            // Wording follows the stored verdict rather than comparing against the limit again, so
            // the row always agrees with the result posted to the bus.
            if (batteryTempResult.getState().equalsIgnoreCase("PASSED")) {
                textView.setText(String.format(context.getString(com.fenvilix.healthchecker.R.string.health_checker__pass_value_formatted),temp + degree));
                tempTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_green_fill));
                title.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_temperature) + "\n" +
                        String.format(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__pass_value_formatted),temp + degree) + "\n" +
                        this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_pass));
            } else {
                textView.setText(String.format(context.getString(com.fenvilix.healthchecker.R.string.health_checker__fail_value_formatted),temp + degree));
                tempTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_x_red_fill));
                title.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_temperature) + "\n" +
                        String.format(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__fail_value_formatted),temp + degree) + "\n" +
                        this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_fail));
            }
        }

        healthTextView = healthResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_title);
        healthTextView.setText(context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status));

        healthStatusView = healthResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_text);

        healthTestResultIcon =  healthResultView.findViewById(com.fenvilix.healthchecker.R.id.test_result_icon);

        // The switch matches exact uppercase values: GOOD shows as a pass, the five named failure
        // values show as failures, and any other text shows as unknown and indeterminate.
        if (TextUtils.isEmpty(reading.health)) {
            healthStatus = context.getString(com.fenvilix.healthchecker.R.string.health_checker__unknown);
            healthStatusView.setText(healthStatus);
            setIndeterminateViews();
        } else {
            switch(reading.health) {
                case "DEAD":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_dead);
                    setFailViews();
                    break;
                case "OVERHEAT":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_over_heat);
                    setFailViews();
                    break;
                case "OVER_VOLTAGE":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_over_voltage);
                    setFailViews();
                    break;
                case "UNSPECIFIED_FAILURE":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_failure);
                    setFailViews();
                    break;
                case "COLD":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_cold);
                    setFailViews();
                    break;
                case "GOOD":
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status_good);
                    setPassViews();
                    break;
                default:
                    healthStatus =  context.getString(com.fenvilix.healthchecker.R.string.health_checker__unknown);
                    setIndeterminateViews();
                    break;
            }

            // Set once after the switch, because the helper methods only set the icon and
            // descriptions.
            healthStatusView.setText(healthStatus);
        }

        // Called last, after both rows have their final text and icons.
        FirebaseColor.detectViews(requireActivity());
    }

    /**
     * Needs healthTextView, healthTestResultIcon and healthStatus to have been set by setViews;
     * shows the red cross and ends the row description with the fail wording.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setFailViews() {
        healthTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_x_red_fill));
        healthTextView.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status) + "\n" +
                healthStatus + "\n" +
                this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_fail));
    }

    /**
     * Unlike the pass and fail helpers, this also gives the icon its own description with the
     * inconclusive wording, besides the row description.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setIndeterminateViews() {
        healthTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indeterminate_fill));
        healthTestResultIcon.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__inconclusive_result));
        healthTextView.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status) + "\n" +
                healthStatus + "\n" +
                this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__inconclusive_result));

    }

    /**
     * Same preconditions as setFailViews; shows the green tick and ends the row description with
     * the pass wording.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setPassViews() {
        healthTestResultIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_green_fill));
        healthTextView.setContentDescription(this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__battery_status) + "\n" +
                healthStatus + "\n" +
                this.context.getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_pass));
    }

    /**
     * The returned value follows the OnKeyListener contract: true marks the key as consumed, and
     * false lets normal focus handling go on.
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent keyEvent) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent);
    }

    /**
     * Runs on each resume; a View holds only one key listener, so each call replaces the earlier
     * listener instead of adding another.
     */
    public void setArrowListeners() {
        healthResultView.setOnKeyListener(this::handleKeyEvent);
        tempResultView.setOnKeyListener(this::handleKeyEvent);
        titleText.setOnKeyListener(this::handleKeyEvent);
        continueBtn.setOnKeyListener(this::handleKeyEvent);
        lottieAnimationView.setOnKeyListener(this::handleKeyEvent);
    }
}
