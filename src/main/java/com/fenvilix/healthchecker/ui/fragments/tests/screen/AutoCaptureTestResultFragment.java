/*
 * Shows the result of the screen test by reading the shared DiagnosticsSession and picking one of
 * three outcomes: crack detected, image error, or screen fine. Each outcome sets the two text
 * views and the retry button's visibility, then picks an image: server-returned bytes are first
 * written to the server result file, otherwise the local screen-test file is used. After 500 ms
 * the chosen image is loaded into a WebView whose width is set to match the image's aspect ratio.
 * onCreateView must run first, because start() and setArrowListeners() use the views it stores.
 * start() runs from onResume when this part is already selected, and from selected() when it
 * becomes selected later.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;

public class AutoCaptureTestResultFragment extends PlayerBaseFragment implements View.OnClickListener {

    private static final String TAG = "ScreenTestResultFragTag";
    private TextView resultMoreTextView;
    private TextView resultTextView;
    private Button repeatTestButton;
    /**
     * Passed to WebView.setInitialScale once the image is loaded.
     */
    private int webViewScale = 1;
    /**
     * Root view kept so the delayed image task and the key listener can reach it after inflation.
     */
    private View view;

    public int getLayout() {
        return R.layout.fragment_screen_test_result;
    }

    @Override
    public void onClick(View v) {
        // Only the disagree button is given this listener; it is relabelled as retry and sends the
        // player back to the "MIRROR_TEST" part.
        if (v.getId() == R.id.result_disagree_button) {
            // Retry this test
            getPlayer().nav().goPart("MIRROR_TEST");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "LAYOUT" integer in the arguments overrides the default layout; getArguments() must be
        // non-null here.
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);

        resultTextView = view.findViewById(R.id.result_textview);
        resultMoreTextView = view.findViewById(R.id.result_findout_more);

        Button agreeButton = view.findViewById(R.id.result_agree_button);
        // The agree button is hidden, so retry is the only action offered.
        agreeButton.setVisibility(View.GONE);

        repeatTestButton = view.findViewById(R.id.result_disagree_button);
        repeatTestButton.setText(getString(R.string.common__retry));
        if (repeatTestButton != null) {
            repeatTestButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener and focus are set again on every resume.
        setArrowListeners();
        // Each call to start() rewrites the texts, stores the image again and schedules another
        // load.
        if (isSelected()) {
            start();
        }
    }

    @Override
    public void selected() {
        super.selected();
        start();
    }

    private void start() {
        // Show the repeat button on image error
        repeatTestButton.setVisibility(View.VISIBLE);

        File file = null;
        // Cracks are checked before image errors, so a cracked result wins even if an error code
        // is also set.
        if (hasCracks()) {
            resultTextView.setText(getString(R.string.health_checker__screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            Log.d(TAG, "** Screen is Cracked");
            // Retrieve image for presenting to user
            if((DiagnosticsSession.get(this.context).getImageInfo() != null) && (DiagnosticsSession.get(this.context).getImageInfo().getBytesImage() != null)) {
                // The bytes are written to disk first and then read back by path, because the
                // WebView loads the image from a file URL.
                FileUtils.storeServerResult(this.context, DiagnosticsSession.get(this.context).getImageInfo().getBytesImage());
                file = FileUtils.getServerResultFile(this.context);
                Log.d(TAG, "Using image from server");
            } else {
                file = FileUtils.getScreenTestFile(this.context);
                // No server image means the local capture is shown, and the missing server image
                // is reported.
                AnalyticsTracker.sendAnalyticsEvent(this.context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using Local Image");
            }

        }
        else if (hasImageError()) {
            // Codes 100, 101 and 102 each get their own title and detail; any other positive code
            // gets the generic error title with the obstruction detail.
            if (getImageErrorCode() == 100) {
                resultTextView.setText(getString(R.string.health_checker__screen_image_error));
                resultMoreTextView.setText(getString(R.string.health_checker__screen_not_found));
            }
            else if (getImageErrorCode() == 101) {
                resultTextView.setText(getString(R.string.health_checker__multiple_qr_not_detected));
                resultMoreTextView.setText(getString(R.string.health_checker__obstruction_detected));
            }
            else if (getImageErrorCode() == 102) {
                resultTextView.setText(getString(R.string.health_checker__incomplete_image_title));
                resultMoreTextView.setText(getString(R.string.health_checker__screen_cropped));
            } else {
                resultTextView.setText(getString(R.string.health_checker__screen_image_error));
                String region = this.context.getString(R.string.health_checker__obstruction_detected);
                resultMoreTextView.setText(region);
            }

            // Retrieve image for presenting to user
            if((DiagnosticsSession.get(this.context).getImageErrorInfo() != null) && (DiagnosticsSession.get(this.context).getImageErrorInfo().getBytesImage() != null)) {
                FileUtils.storeServerResult(this.context, DiagnosticsSession.get(this.context).getImageErrorInfo().getBytesImage());
                file = FileUtils.getServerResultFile(this.context);
                Log.d(TAG, "Using image from server");
            } else {
                file = FileUtils.getScreenTestFile(this.context);
                AnalyticsTracker.sendAnalyticsEvent(this.context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using Local Image");
            }

            // Sent for every image error, in addition to the missing-image event above.
            AnalyticsTracker.sendAnalyticsEvent(this.context, HealthAnalyticsEvent.MIRROR_IMAGE_POOR_QUALITY, "");
        }
        else {
            Log.d(TAG, "Screen is Fine");
            resultTextView.setText(getString(R.string.health_checker__thanks_for_test_completion));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            // Hidden only in this branch; the other two outcomes keep the retry button shown.
            repeatTestButton.setVisibility(View.GONE);
            if((DiagnosticsSession.get(this.context).getImageInfo() != null) && (DiagnosticsSession.get(this.context).getImageInfo().getBytesImage() != null)) {
                FileUtils.storeServerResult(this.context, DiagnosticsSession.get(this.context).getImageInfo().getBytesImage());
                file = FileUtils.getServerResultFile(this.context);
                Log.d(TAG, "Using image from server");
            } else {
                file = FileUtils.getScreenTestFile(this.context);
                AnalyticsTracker.sendAnalyticsEvent(this.context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using local image");
            }
        }

        // Nothing is loaded if no file was chosen or the file is not on disk.
        if (file != null && file.exists()) {
            final File imageFile = file;
            // Runs on the main thread after 500 ms; if the WebView still has no height by then,
            // the size check below skips loading entirely.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // For example, a 1920-wide, 1080-high bitmap gives 1080 / 1920 = 0.5625.
                    float heightPerWidthRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    WebView webView = view.findViewById(R.id.yourwebview);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new WebViewClient());
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setBuiltInZoomControls(true);
                    webView.setScrollbarFadingEnabled(true);
                    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                    RelativeLayout.LayoutParams layerParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    if (webView.getHeight() > 0) {
                        // Width is the WebView's height divided by the ratio: a height of 900 with
                        // ratio 0.5625 gives a width of 1600, matching the image's shape.
                        layerParams.width = (int) (webView.getHeight() / heightPerWidthRatio);
                        webView.setLayoutParams(layerParams);
                        webView.loadUrl("file://" + imageFile.getAbsolutePath());
                        webView.setInitialScale(webViewScale);
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        }
    }

    /**
     * Returns 0 when there is no error info; hasImageError treats 0 as no error.
     */
    private Integer getImageErrorCode() {
        if(DiagnosticsSession.get(this.context).getImageErrorInfo() != null) {
            return DiagnosticsSession.get(this.context).getImageErrorInfo().getErrorCode();
        } else {
            return 0;
        }
    }

    private boolean hasCracks() {
        // isCracked returns a boxed Boolean, so a null value counts as not cracked rather than
        // failing on unboxing.
        return (DiagnosticsSession.get(this.context).getImageInfo() != null) && (DiagnosticsSession.get(this.context).getImageInfo().isCracked() != null) && DiagnosticsSession.get(this.context).getImageInfo().isCracked();
    }

    private boolean hasImageError() {
        // Only positive codes count as errors; 0 and negative codes fall through to the other
        // outcomes.
        return getImageErrorCode() > 0;
    }

    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The listener returns whatever AccessibilityOverride returns, so that result decides
        // whether the key event is consumed.
        view.setOnKeyListener((v, keyCode, event) -> {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }
}
