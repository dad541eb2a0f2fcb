/*
 * Shows the outcome of the device identifier capture and closes the test flow. On creation it
 * inserts the device's marketing name into the subtitle in black, bold, 1.2 times larger text. It
 * then reads the stored IMEI from SettingsAdapter; a non-empty value is displayed and reported to
 * TestResultBus. The continue button broadcasts the TESTS_COMPLETE action and completes the
 * player.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class ImeiCaptureResultFragment extends PlayerBaseFragment
{
    private View view;

    public ImeiCaptureResultFragment()
    {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_imei_capture_result, container, false);

        // Announces the root view as a heading to accessibility services.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
                info.setRoleDescription(context.getString(R.string.common__heading));
            }
        });

        Button button = view.findViewById(R.id.continue_button);
        TextView backup_button_text = view.findViewById(R.id.health_checker__result_imei_capture_subtitle);
        TextView IMEI_number_text = view.findViewById(R.id.result_imei_capture);
        backup_button_text.setText(styleProtectDeviceText(context));
        String imeiResult = new SettingsAdapter(context).getImei();
        // A null or empty IMEI records no result and leaves the number view with its layout text.
        if (!TextUtils.isEmpty(imeiResult)) {
            setTestResult();
            IMEI_number_text.setText(imeiResult);
        }

        button.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Any receiver registered for this action is notified before the player's complete
            // step runs.
            intent.setAction("com.fenvilix.healthchecker.TESTS_COMPLETE");
            context.getApplicationContext().sendBroadcast(intent);
            getPlayer().nav().complete();
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setArrowListeners();

    }

    /**
     * Records a DEVICE_IMEI_CAPTURE result in the PASSED state.
     */
    private void setTestResult(){
        //skip logic and just record test results as passed
        TestResult test = new TestResult(TestResultType.DEVICE_IMEI_CAPTURE);
        test.setState("PASSED");
        // Called only when an IMEI is present, so a missing IMEI produces no result at all rather
        // than a failed one.
        TestResultBus.onTestResult(test);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setArrowListeners()
    {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The root view takes focus and hands its key events to AccessibilityOverride.
        view.setOnKeyListener((v, keyCode, event) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }

    /**
     * Substitutes the marketing name into the subtitle string and colors that range black; for the
     * text Back up your ZX now with name ZX, indexOf gives 13 and the span covers 13 to 15.
     */
    private static Spanned styleProtectDeviceText(Context context) {
        String marketingName = Hub.getSettings(context).getMarketingName();
        String text = String.format(context.getString(R.string.health_checker__result_imei_capture_subtitle), marketingName);
        Spannable ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), com.fenvilix.R.color.black, null)),
                text.indexOf(marketingName),
                text.indexOf(marketingName) + marketingName.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Bold and size spans are added over the same range on the same Spannable.
        return updateFontSizeAndEmbolden(context, text, ss);
    }

    /**
     * Reads the marketing name again and styles only its first occurrence, and only when the text
     * contains it; otherwise the spannable is returned unchanged.
     */
    private static Spannable updateFontSizeAndEmbolden(Context context, String text, Spannable spannable) {
        String marketingName = Hub.getSettings(context).getMarketingName();
        if (!TextUtils.isEmpty(text) && text.contains(marketingName)) {
            int startIndex = text.indexOf(marketingName);
            int endIndex = text.indexOf(marketingName) + marketingName.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // 1.2F draws the name at 120% of the surrounding text size; INCLUSIVE_INCLUSIVE lets
            // the spans grow over text inserted at either edge.
            spannable.setSpan(new RelativeSizeSpan(1.2F), startIndex, endIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }
}
