/*
 * Shows one onboarding intro screen of the registration flow, chosen by the "TITLE" argument: a
 * Markdown intro text, a server image and a looping Lottie animation used when the image can't be
 * loaded. wireView maps the title to text, an image URL template and a raw animation id, kept in
 * fields that loadImageUrl, the Glide listener and onResume read later. When Glide fails, the
 * listener hides the image and plays the animation instead; when it succeeds, the animation is
 * hidden. onPause clears the image and onResume loads it again, with imageCleared recording that a
 * reload is due.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.utils.LottieManager;
import com.fenvilix.core.plugins.GlideApp;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.io.IOException;
import java.io.InputStream;

import org.markdown4j.Markdown4jProcessor;

/**
 * Fragment that turns a feature key into intro text plus either a remote image or a fallback
 * animation, and swaps between the two when the image load succeeds or fails.
 */
public class MiddleRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Feature keys compared against the trimmed "TITLE" argument in wireView's switch; a title
     * matching none of them keeps the placeholder text, a null URL and the default animation.
     */
    public static final String FAULT_CHECK = "FaultCheck";
    public static final String TRADE_IN = "TradeIn";
    public static final String DEVICE_HEALTH = "DeviceHealth";
    public static final String RECOMMENDATIONS = "Recommendations";
    public static final String BATTERY_ANALYSER = "BatteryAnalyzer";
    public static final String MALWARE = "Malware";
    public static final String ANTI_THEFT = "Antitheft";
    public static final String DATA_TRANSFER = "DataTransfer";
    public static final String DATA_BACKUP = "DataBackup";
    public static final String VALIDATION = "Validation";
    public static final String INSURANCE = "Insurance";
    public static final String PRESALES_INSURANCE = "PreSalesInsurance";
    public static final String TRADE_IN_QUESTIONS = "TradeInQuestions";
    public static final String LEASE = "Lease";
    public static final String LIBRARY_ALL_FEATURES = "diagnostics_lib_demo";
    public static final String WIFI_OFFLOAD = "WifiOffload";

    /**
     * URL template built as server URL plus a per-feature path and still holding any "{brandId}"
     * placeholder; it stays null for MALWARE, DATA_BACKUP, WIFI_OFFLOAD and unknown titles unless
     * set earlier, and a null load makes Glide report a failure, so those screens show the
     * animation.
     */
    public String resourceUrl;
    public String title;
    /**
     * Raw Lottie JSON resource played by onLoadFailed and also given to Glide as the error
     * resource.
     */
    public int resourceId;
    public View view;
    public ImageView imageView;
    // Lottie view
    public LottieAnimationView lottieAnimationView;
    /**
     * Set by onPause after the image is cleared, so onResume reloads only once per pause.
     */
    public boolean imageCleared;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and both image views must be bound before wireView, which reads view and
        // reaches loadImageUrl, a no-op while imageView is null.
        view = inflater.inflate(R.layout.middle_registration_fragment, container, false);
        imageView = view.findViewById(R.id.intro_image);
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        resourceId = R.raw.onboarding_animation_faultcheck; //set a default
        wireView();
        return view;

    }

    @SuppressLint("StringFormatInvalid")
    private void wireView() {
        // Left as is when the title matches no case, and then still stripped and rendered like
        // processed Markdown.
        String text = "placeholder intro text";

        TextView tv = view.findViewById(R.id.intro_text);

        try {
            // With no arguments or no title, nothing is rendered or loaded and the layout's own
            // contents stay on screen.
            if (getArguments() == null || getArguments().getString("TITLE") == null) return;
            title = getArguments().getString("TITLE").trim();

            // Markdown4jProcessor.process declares IOException, which is why the whole body sits
            // in a try with that single catch.
            Markdown4jProcessor md = new Markdown4jProcessor();
            SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            String serverUrl = settingsAdapter.getServerUrl();
            String brandId = settingsAdapter.getBrandId();

            // Each case sets the intro text and usually both an image URL and a matching
            // animation; cases without a URL leave resourceUrl untouched.
            switch (title) {
                case TRADE_IN:
                    text = md.process(context.getString(R.string.registration__onboarding_title_tradein));
                    resourceUrl = serverUrl + getResources().getString(R.string.trade_in_image_url);
                    resourceId = R.raw.onboarding_animation_tradein;
                    break;
                case TRADE_IN_QUESTIONS:
                    text = md.process(context.getString(R.string.registration__onboarding_title_tradeinquestions));
                    resourceUrl = serverUrl + getResources().getString(R.string.trade_in_image_url);
                    resourceId = R.raw.onboarding_animation_tradein;
                    break;
                case FAULT_CHECK:
                    text = md.process(context.getString(R.string.registration__onboarding_title_faultcheck));
                    resourceUrl = serverUrl + getResources().getString(R.string.fault_check_image_url);
                    resourceId = R.raw.onboarding_animation_faultcheck;
                    break;
                case BATTERY_ANALYSER:
                    text = md.process(context.getString(R.string.registration__onboarding_title_faultcheck));
                    resourceUrl = serverUrl + getResources().getString(R.string.battery_analyzer_image_url);
                    resourceId = R.raw.onboarding_animation_battery_analyser;
                    break;
                case RECOMMENDATIONS:
                    text = md.process(context.getString(R.string.registration__onboarding_title_recommendations));
                    resourceUrl = serverUrl + getResources().getString(R.string.recommendations_image_url);
                    resourceId = R.raw.onboarding_animation_recommendations;
                    break;
                case DEVICE_HEALTH:
                    text = md.process(context.getString(R.string.registration__onboarding_title_devicehealth));
                    resourceUrl = serverUrl + getResources().getString(R.string.fault_check_image_url);
                    resourceId = R.raw.onboarding_animation_faultcheck;
                    break;
                case LIBRARY_ALL_FEATURES:
                    text = md.process(context.getString(R.string.registration__onboarding_title_diagnostics_lib_demo));
                    resourceUrl = serverUrl + getResources().getString(R.string.library_sdk_image_url);
                    resourceId = R.raw.onboarding_animation_faultcheck;
                    break;
                case MALWARE:
                    text = md.process(context.getString(R.string.registration__onboarding_title__malware));
                    // Only the animation id is set here, and only when the Lottie view was found;
                    // no image URL is assigned.
                    if(lottieAnimationView !=null)
                        resourceId = R.raw.onboarding_animation_malware;
                    break;
                case ANTI_THEFT:
                    text = md.process(context.getString(R.string.registration__onboarding_title_antitheft));
                    resourceUrl = serverUrl + getResources().getString(R.string.anti_theft_image_url);
                    resourceId = R.raw.onboarding_animation_antitheft;
                    break;
                case DATA_TRANSFER:
                    text = md.process(context.getString(R.string.registration__onboarding_title_datatransfer));
                    resourceUrl = serverUrl + getResources().getString(R.string.content_transfer_image_url);
                    resourceId = R.raw.onboarding_animation_datatransfer;
                    break;
                case DATA_BACKUP:
                    text = md.process(context.getString(R.string.registration__onboarding_title_databackup));
                    resourceId = R.raw.onboarding_animation_databackup;
                    break;
                case VALIDATION:
                    text = md.process(context.getString(R.string.registration__onboarding_title_validation));
                    resourceUrl = serverUrl + getResources().getString(R.string.validation_image_url);
                    resourceId = R.raw.onboarding_animation_validation;
                    break;
                case WIFI_OFFLOAD:
                    text = md.process(context.getString(R.string.registration__onboarding_title_wifi));
                    resourceId = R.raw.onboarding_animation_wifi;
                    break;
                // Both insurance keys share one text, image and animation.
                case PRESALES_INSURANCE:
                case INSURANCE:
                    text = md.process(context.getString(R.string.registration__onboarding_title_insurance));
                    resourceUrl = serverUrl + getResources().getString(R.string.pre_sales_image_url);
                    resourceId = R.raw.onboarding_animation_eligible;
                    break;
                case LEASE:
                    // A lease flow type of "return", in any letter case, reuses the fault check
                    // intro text; any other type gets the lease text.
                    if (settingsAdapter.getLeaseFlowType().equalsIgnoreCase("return")) {
                        text = md.process(context.getString(R.string.registration__onboarding_title_faultcheck));
                    } else {
                        text = md.process(context.getString(R.string.registration__onboarding_title_lease));
                    }
                    resourceId = R.raw.onboarding_animation_lease;
                    resourceUrl = serverUrl + getResources().getString(R.string.lease_image_url);

                    break;
            }

            // Removes the paragraph tags Markdown4j wraps around the text, so the intro renders as
            // bare inline HTML.
            text = text.replace("<p>", "").replace("</p>", "");

            // Extra bottom padding reserves room for the page indicator: the circle diameter plus
            // its margin, e.g. a radius of 6 gives 12, plus a margin of 16 adds 28 to the existing
            // bottom padding.
            int circlesTotalHeight = Math.round(getResources().getDimension(R.dimen.default_circle_indicator_radius) * 2);
            int circlesBottomMargin = getResources().getInteger(R.integer.default_circle_bottom_margin);
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom() + circlesTotalHeight + circlesBottomMargin);

            tv.setText(HtmlUtils.fromHtml(context, text));

            // "{brandId}" is replaced only in the value passed on; the field keeps the template,
            // so onResume can substitute a brand id read fresh.
            loadImageUrl(resourceUrl != null ? resourceUrl.replace("{brandId}", brandId) : null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
// To display static images we use the below method
    public final void loadImageUrl(String resourceUrl) {
        // Loads into imageView only once it is bound; memory caching is skipped and every disk
        // cache entry kept, so the reload after onPause comes from disk or network. resourceId is
        // read at call time as the error resource.
        if (imageView != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            GlideApp.with(context)
                    .load(resourceUrl)
                    .apply(requestOptions)
                    .addListener(imageLoadingListener(lottieAnimationView))
                    .error(resourceId)
                    .into(imageView);
        }

    }

    /**
     * Builds a Glide listener that switches which of the two views is shown; the parameter shadows
     * the field of the same name, while imageView and resourceId are read from the fields when a
     * callback runs.
     */
    public final RequestListener<Drawable> imageLoadingListener(LottieAnimationView lottieAnimationView) {

        return new RequestListener<Drawable>() {

            // On failure the image is hidden and the raw animation is read and played in its
            // place.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.VISIBLE);
                String jsonString = null;
                // To display animation when image fails to load properly we use the below method
                try {
                    // The raw resource is read into a buffer sized by available() in one read and
                    // decoded as UTF-8; if anything throws, jsonString stays null and is still
                    // passed to setAnimationFromJson.
                    InputStream inputStream = getResources().openRawResource(resourceId);
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();
                    jsonString = new String(buffer, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The title is read again from the arguments because LottieManager customizes the
                // animation by this key.
                title = requireArguments().getString("TITLE").trim();

                lottieAnimationView.setAnimationFromJson(jsonString, null);

                // Customization runs only when the boolean resource enables it, and before
                // playback starts.
                if(getResources().getBoolean(R.bool.enableLottieCustomization)){
                    LottieManager lottieManager = new LottieManager(context, lottieAnimationView);
                    lottieManager.customizeLottieAnimation(title);
                }

                lottieAnimationView.playAnimation();
                // The repeat count set right after playAnimation makes the animation loop until
                // onResourceReady cancels it.
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);

                // Returning false lets Glide go on and apply its error resource to imageView,
                // which is now hidden.
                return false;
            }

            // On success the animation is stopped and hidden, covering one left running by an
            // earlier failed load, and the image is shown.
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                lottieAnimationView.setVisibility(View.GONE);
                lottieAnimationView.cancelAnimation();
                imageView.setVisibility(View.VISIBLE);
                // Returning false lets Glide set the loaded drawable on imageView itself.
                return false;
            }
        };
    }

    @Override
    public void onResume() {
        // Reloads only after onPause cleared the image, rebuilding the URL from the stored
        // template with the current brand id.
        if(imageCleared) {
            loadImageUrl(resourceUrl != null ? resourceUrl.replace("{brandId}", new SettingsAdapter(context).getBrandId()) : null);
            imageCleared = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing cancels any pending load and releases the drawable while paused; imageCleared
        // then makes the next onResume load it again.
        GlideApp.with(context).clear(imageView);
        imageCleared = true;
        super.onPause();
    }
}
