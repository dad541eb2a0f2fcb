/*
 * Shows a list of device recommendations. The list combines server recommendations cached in
 * RecommendationPrefs with five checks built on the device from thresholds cached in
 * RecommendationThresholdSharedPrefs. Each resume or selection runs refreshRecommendations, which
 * takes one of two paths. The fault-check path fetches recommendations for the reserved fault. The
 * general path fetches the maximum OS version and then the thresholds. Each reply arrives through
 * a RecommendationObserver callback, which saves it to prefs, rebuilds the list and removes the
 * progress overlay. A failure marks the matching cache stale and offers Retry or Cancel.
 * onCreateView marks both caches stale, so the first refresh after the view is built asks the
 * server, except on the general path when BMP is enabled. The fragment also builds player Plays
 * for the email flow, for recommendation details and for the fault-check return options.
 */
package jaltaria.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.imei.DeviceIDCaptureScene;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.ui.ReturnDevice_HC_Fragment;
import com.fenvilix.healthchecker.faultcheck.ui.ReturnDevice_RA_Fragment;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckReportEventWS;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;
import com.fenvilix.healthchecker.recommendations.model.RecommendationFreeStorage;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.model.RecommendationLastRestart;
import com.fenvilix.healthchecker.recommendations.model.RecommendationOS;
import com.fenvilix.healthchecker.recommendations.model.RecommendationScreenBrightness;
import com.fenvilix.healthchecker.recommendations.model.RecommendationScreenTimeout;
import com.fenvilix.healthchecker.recommendations.state.RecommendationThresholdSharedPrefs;
import com.fenvilix.healthchecker.recommendations.ui.fragments.RecommendationClickCallback;
import com.fenvilix.healthchecker.recommendations.webservices.RecommendationManager;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.ArrayList;
import java.util.List;

import jaltaria.adapter.RecommendationsAdapter;
import jaltaria.prefs.RecommendationPrefs;
import jaltaria.tracking.HealthEventSender;

import retrofit2.Response;

/**
 * Fragment to display a summary of device Recommendations
 */
public class RecommendationSummaryFragment extends PlayerBaseFragment implements RecommendationClickCallback,
        RecommendationManager.RecommendationObserver {
    /**
     * Sent as the value of the "options-link-clicked" fault-check report event.
     */
    public static final String TRUE_STRING = "true";
    /**
     * These three keys name the parameters that buildRecommendationPlay attaches to each detail
     * part.
     */
    public static final String RECOMMENDATION_PARAM_KEY = "RECOMMENDATION_PARAM";
    public static final String POINT_KEY_PARAM = "point_key";
    public static final String POINT_INDEX_PARAM = "point_index";
    /**
     * Cleared and refilled on every populateList; the adapter receives this same list instance.
     */
    public final ArrayList<RecommendationInterface> recommendations = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView otherOptionsTextView;
    public boolean progressShowing = false;
    public boolean launchedFromFaultcheck;
    /**
     * Static, so one value is shared by every instance of this class. onResume sets it from the
     * update check and then calls populateList right away.
     */
    public static boolean upToDate = false;

    @Override
    public void onConnectivityFailure(final String errorMessage) {
        hideProgress();
        showErrorDialog(errorMessage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_recommendations_summary, container, false);
        recyclerView = rootView.findViewById(R.id.recommendationsRecyclerView);
        otherOptionsTextView = rootView.findViewById(R.id.otherOptionsTextView);
        // refreshRecommendations shows the link only on the fault-check path and only under its
        // resource flags.
        otherOptionsTextView.setVisibility(View.GONE); // default to hidden until we know which fault check flow we're in

        otherOptionsTextView.setOnClickListener(view -> {
            final Play unsellableOptionsPlay = buildFaultCheckPlay();
            // The current play is replaced rather than a new player being launched, so the
            // return-option part takes the summary's place.
            if (unsellableOptionsPlay.hasParts()) {
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_UNSELLABLE_OPTIONS);
                new FaultCheckReportEventWS(context).sendEvent("options-link-clicked", TRUE_STRING);
                getPlayer().nav().replace(unsellableOptionsPlay);
            }
        });

        assert getArguments() != null;
        // Bundle.getBoolean returns false when the key is absent, so a missing argument means the
        // fragment was not launched from fault check.
        launchedFromFaultcheck = getArguments().getBoolean("launchedFromFaultcheck");
        final AppCompatButton btnEmail = rootView.findViewById(R.id.recommendation_email_button);

        if (btnEmail != null) {
            final FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
            // Without a return code the button is INVISIBLE rather than GONE, so it still takes up
            // its space in the layout.
            if (faultCheckSettings.getReturnCode().isEmpty()) {
                btnEmail.setVisibility(View.INVISIBLE);
            } else {
                btnEmail.setOnClickListener(view -> {
                    SettingsAdapter adapter = new SettingsAdapter(context);
                    // On Android 10 and above, unless IMEI gathering is set to
                    // "skip_imei_gathering", a device identifier is needed first. If both IMEI and
                    // serial are empty, the ID capture scene is launched in place of the email
                    // flow. Below Android 10, or when gathering is skipped, the email play runs
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !adapter.gatherImeiType().equalsIgnoreCase("skip_imei_gathering")) {
                        final String imei = adapter.getImei();
                        final String serial = adapter.getSerialNumber();
                        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(serial)) {
                            getPlayer().nav().launch(DeviceIDCaptureScene.get().getPlay(context));
                        } else {
                            final Play recommendationSendEmailPlay = buildEmailPlay();
                            if (recommendationSendEmailPlay.hasParts()) {
                                PlayerActivity.run(context, recommendationSendEmailPlay);
                            }
                        }
                    } else {
                        final Play recommendationSendEmailPlay = buildEmailPlay();
                        if (recommendationSendEmailPlay.hasParts()) {
                            PlayerActivity.run(context, recommendationSendEmailPlay);
                        }
                    }
                });
            }
        }
        // Both caches are marked stale so the first refresh after the view is built asks the
        // server, as described above.
        new RecommendationPrefs(context).markRefreshNeeded();
        new RecommendationThresholdSharedPrefs(context).markNeedsRefresh();
        return rootView;
    }

    /**
     * The thresholds cache is marked stale, not a separate OS cache, because the maximum OS
     * version is saved in the same prefs and fetched in the same chain.
     */
    @Override
    public void onFailureMaxOSQuery(final Response response) {
        hideProgress();
        final RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
        prefs.markNeedsRefresh();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
    }

    @Override
    public void onFailureRecommendationQuery(final Response response) {
        hideProgress();
        final RecommendationPrefs prefs = new RecommendationPrefs(context);
        // Marking the cache stale makes the Retry button in the error dialog fetch again instead
        // of showing the old list.
        prefs.markRefreshNeeded();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
    }

    @Override
    public void onFailureThresholdQuery(final Response response) {
        hideProgress();
        final RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
        prefs.markNeedsRefresh();
        showErrorDialog(context.getString(R.string.recommendations__getrecommendations_failure));
    }

    @Override
    public void onRecommendationClick(@NonNull final RecommendationInterface recommendation) {
        final Play recommendationPlay = buildRecommendationPlay(recommendation);
        if (recommendationPlay.hasParts()) {
            PlayerActivity.run(context, recommendationPlay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed first and rebuilt again when the update check finishes. A status
        // of 1 sets upToDate to true. A status of -1, or any other value, sets it to false. If the
        // check fails, only a log entry is written and the list stays as the refresh left it.
        refreshRecommendations();
        RecommendationOS.checkAppUpdateAsync(requireContext())
                .addOnSuccessListener(updateStatus -> {
                    if (updateStatus == 1) {
                        upToDate = true;
                        populateList();
                    } else if (updateStatus == -1) {
                        Log.d("Recommendation Summary", "Update available");
                        upToDate = false;
                        populateList();

                    } else {
                        upToDate = false;
                        populateList();
                    }
                })
        .addOnFailureListener(e -> Log.e("Recommendation Summary", "Failed to check update", e));
    }

    @Override
    public void onSuccessMaxOSQuery(@NonNull final RecommendationMaxOSVersionDTO data) {
        final RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
        prefs.setMaxOSVersion(data.getMaxVersion());
        queryThresholds(Hub.getSettings(context).getBrandId());
    }

    @Override
    public void onSuccessRecommendationQuery(@NonNull final List<RecommendationDTO> data) {
        // An empty reply does not overwrite recommendations already saved.
        if (!data.isEmpty()) {
            final RecommendationPrefs recommendationPrefs = new RecommendationPrefs(context);
            recommendationPrefs.saveRecommendations(data);
        }
        final String tagCode = Hub.getSettings(context).getTagCode();
        SettingsAdapter adapter = new SettingsAdapter(context);
        // Without BMP this reply also starts the max-OS-then-thresholds chain, and the overlay
        // stays up. With BMP the list is built right away from the saved data.
        if (!adapter.isBMPEnabled()) {
            fetchRecommendations(tagCode);
        } else {
            populateList();
            hideProgress();
        }
    }

    @Override
    public void onSuccessThresholdQuery(@NonNull final List<RecommendationThresholdDTO> data) {
        final RecommendationThresholdSharedPrefs prefs = new RecommendationThresholdSharedPrefs(context);
        prefs.saveThresholds(data);
        populateList();
        hideProgress();
    }

    @Override
    public void selected() {
        // The observer is registered before super.selected() and the refresh, so replies to the
        // fetches started by onResume reach this fragment.
        RecommendationManager.getInstance(context).addObserver(this);
        super.selected();
        // Runs the same refresh and update check as a lifecycle resume. When onResume comes from
        // the lifecycle while the fragment is not selected, refreshRecommendations does nothing,
        // but the update check still runs.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        RecommendationManager.getInstance(context).removeObserver(this);
    }

    /**
     * Despite the name, this requests only the maximum OS version, which is the first step of the
     * general chain; thresholds follow in onSuccessMaxOSQuery.
     */
    public final void fetchRecommendations(final String tagCode) {
        RecommendationManager.getInstance(context).fetchMaxOSVersion(tagCode);
    }

    public final void fetchRecommendationsForFaultCheck(final String tagCode, final long faultId) {
        RecommendationManager.getInstance(context).fetchRecommendations(tagCode, faultId);
    }

    public final void hideProgress() {
        if (progressShowing) {
            // If remove() throws, the stack trace is printed and progressShowing stays true.
            try {
                ProgressBar.remove();
                progressShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void queryThresholds(final String brandID) {
        RecommendationManager.getInstance(context).fetchThresholds(brandID);
    }

    /**
     * Cached server recommendations come first, then five device checks in a fixed order: last
     * restart, brightness, timeout, OS and free storage. Each check receives its threshold from
     * the cache. The layout manager and the adapter are both recreated on every call.
     */
    public final void populateList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recommendations.clear();

        final RecommendationPrefs recommendationPrefs = new RecommendationPrefs(context);
        final List<RecommendationDTO> loadedRecommendations = recommendationPrefs.loadRecommendations();
        // loadRecommendations may return null, for example when nothing has been saved, and then
        // only the five device checks are listed.
        if (loadedRecommendations != null) {
            recommendations.addAll(loadedRecommendations);
        }

        final RecommendationThresholdSharedPrefs thresholdPrefs = new RecommendationThresholdSharedPrefs(context);
        final RecommendationLastRestart lastRestart = new RecommendationLastRestart(
                thresholdPrefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.LAST_BOOT_DAYS));
        recommendations.add(lastRestart);
        final RecommendationScreenBrightness screenBrightness = new RecommendationScreenBrightness(context,
                thresholdPrefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.SCREEN_BRIGHTNESS_PERCENT));
        recommendations.add(screenBrightness);
        final RecommendationScreenTimeout screenTimeout = new RecommendationScreenTimeout(context,
                thresholdPrefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.SCREEN_TIMEOUT_SECONDS));
        recommendations.add(screenTimeout);
        final RecommendationOS recommendationOS = new RecommendationOS(thresholdPrefs.getMaxOSVersion());
        recommendations.add(recommendationOS);
        final RecommendationFreeStorage recommendationFreeStorage = new RecommendationFreeStorage(
                thresholdPrefs.getThreshold(RecommendationThresholdSharedPrefs.RecommendationThresholdType.STORAGE_AVAILABLE_MB));
        recommendations.add(recommendationFreeStorage);

        final RecommendationsAdapter adapter = new RecommendationsAdapter(recommendations, this);
        recyclerView.setAdapter(adapter);
    }

    public final void refreshRecommendations() {
        // Does nothing unless the fragment is selected. With BMP enabled, a fault counts as
        // reserved when a return code is present. Otherwise it counts as reserved when the fault
        // report id is not -1. For example, with BMP off and an id of -1, the general path runs.
        if (isSelected()) {
            final FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
            final SettingsAdapter settingsAdapter = new SettingsAdapter(context);
            boolean isFaultReserved;
            if (settingsAdapter.isBMPEnabled()) {
                isFaultReserved = !TextUtils.isEmpty(faultCheckSettings.getReturnCode());
            } else {
                isFaultReserved = faultCheckSettings.getFaultReportId() != -1;
            }
            final String tagCode = Hub.getSettings(context).getTagCode();
            if (isFaultReserved) {
                final long faultId = faultCheckSettings.getFaultReportId();
                // the other options link is only shown when launched from fault check
                if (launchedFromFaultcheck) {
                    // The link is visible only when the fragment was launched from fault check,
                    // showProvidersForFaultCheck is true and the channel type is not "home"
                    // (case-insensitive). For example, with providers shown and the channel
                    // "store", the link appears; with the channel "HOME", it stays hidden.
                    if (!context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)
                            && context.getResources().getBoolean(R.bool.isCallCentreFlow)) {
                        otherOptionsTextView.setVisibility(View.GONE);
                    } else if (context.getResources().getBoolean(R.bool.showProvidersForFaultCheck)
                            && !faultCheckSettings.getFaultCheckChannelType().equalsIgnoreCase("home")) {
                        otherOptionsTextView.setVisibility(View.VISIBLE);
                    } else {
                        otherOptionsTextView.setVisibility(View.GONE);
                    }
                } else {
                    otherOptionsTextView.setVisibility(View.GONE);
                }

                final RecommendationPrefs recommendationPrefs = new RecommendationPrefs(context);
                // The fault path checks the RecommendationPrefs flag; the general path below
                // checks the thresholds flag instead.
                if (recommendationPrefs.isRefreshNeeded()) {
                    showProgress();
                    fetchRecommendationsForFaultCheck(tagCode, faultId);
                } else {
                    populateList();
                }
            } else {
                otherOptionsTextView.setVisibility(View.GONE);
                final RecommendationThresholdSharedPrefs thresholdPrefs = new RecommendationThresholdSharedPrefs(context);
                if (thresholdPrefs.isNeedsRefresh()) {
                    SettingsAdapter adapter = new SettingsAdapter(context);
                    if (!adapter.isBMPEnabled()) {
                        showProgress();
                        fetchRecommendations(tagCode);
                    }else{
                        // With BMP enabled no request is made. The list is built from whatever
                        // prefs already hold, and hideProgress does nothing if no overlay is
                        // showing.
                        populateList();
                        hideProgress();
                    }
                } else {
                    populateList();
                }
            }
        }
    }

    public final void showProgress() {
        if (!progressShowing) {
            progressShowing = true;
            // requireActivity() throws IllegalStateException when the fragment is not attached to
            // an activity.
            ProgressBar.add(requireActivity());
        }
    }

    public final void showErrorDialog(final String message) {
        // The dialog cannot be dismissed by tapping outside it. Retry runs the refresh again,
        // which fetches because the failure handler marked the cache stale. Cancel closes the
        // dialog and cancels the player's navigation.
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry),
                        (dialog, id) -> refreshRecommendations())
                .setNegativeButton(context.getString(R.string.common__cancel),
                        (dialog, id) -> {
                            dialog.cancel();
                            getPlayer().nav().cancel();
                        })
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    /**
     * Builds two parts in order: address entry, then confirmation. Back is disabled on the
     * confirmation part, so the user cannot return to a form that was already sent.
     */
    public final Play buildEmailPlay() {
        final PlayBuilder playBuilder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        partListBuilder.add(PartBuilder.Builder()
                .name("SEND_EMAIL_RECOMMENDATION")
                .title(new SettingsAdapter(context).getAppName())
                .fragment(RecommendationSendEmailFragment.class,
                        RecommendationsFeature.ID + "/RecommendationSendEmail")
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .build());

        partListBuilder.add(PartBuilder.Builder()
                .name("SEND_EMAIL_CONFIRMATION")
                .title(new SettingsAdapter(context).getAppName())
                .fragment(EmailConfirmationFragment.class,
                        RecommendationsFeature.ID + "/RecommendationEmailConfirmation")
                .actionBarBack(false)
                .orientation(Orientation.Portrait)
                .build());

        return playBuilder.addParts(partListBuilder.build()).build();
    }

    public final Play buildRecommendationPlay(@NonNull final RecommendationInterface recommendation) {
        final PlayBuilder playBuilder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        // Without extra info, the play has one swipeable detail part per point. Each part carries
        // the recommendation, the point key and the position in x, so three points give indices 0,
        // 1 and 2. The play also gets IndicatorPlugin and an action bar colour. With extra info, a
        // single part uses the extra-info fragment and carries only the recommendation.
        if (recommendation.getExtraInfo(context) == null || recommendation.getExtraInfo(context).isEmpty()) {
            int x = 0;
            for (final RecommendationPointDTO point : recommendation.getPoints(context)) {
                final Part detail = PartBuilder.Builder()
                        .name("RECOMMENDATION_DETAIL")
                        .title(new SettingsAdapter(context).getAppName())
                        .fragment(RecommendationDetailFragment.class,
                                RecommendationsFeature.ID + "/Point")
                        .orientation(Orientation.Portrait)
                        .param(RECOMMENDATION_PARAM_KEY, recommendation)
                        .param(POINT_KEY_PARAM, point.getKey())
                        .param(POINT_INDEX_PARAM, x)
                        .swipeable(true)
                        .actionBarBack(true)
                        .orientation(Orientation.Portrait)
                        .build();
                playBuilder.addPart(detail);
                x++;
            }
            return playBuilder.addExtension(IndicatorPlugin.class)
                    .actionBarColorRes(R.color.action_bar_background).build();
        } else {
            partListBuilder.add(PartBuilder.Builder()
                    .name("RECOMMENDATION_DETAIL")
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(RecommendationDetailWithExtraInfoFragment.class,
                            RecommendationsFeature.ID + "/RecommendationDetail")
                    .param(RECOMMENDATION_PARAM_KEY, recommendation)
                    .swipeable(true)
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .build());
            return playBuilder.addParts(partListBuilder.build()).build();
        }
    }

    public final Play buildFaultCheckPlay() {
        final FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
        // The variable name stands as written but holds faultFound(). When it is false the HC
        // reference part is used, and when it is true the RA reference part is used. Either way
        // the play has one part.
        boolean isFaultCheckChannelHome = faultCheckSettings.faultFound();

        final PlayBuilder builder = new PlayBuilder();
        final PartListBuilder partListBuilder = new PartListBuilder();

        if (!isFaultCheckChannelHome) {
            partListBuilder.add(PartBuilder.Builder()
                    .name("GET_HC_REF")
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(ReturnDevice_HC_Fragment.class,
                            RecommendationsFeature.ID + "/RecommendationGetHCRef")
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .build());
        } else {
            partListBuilder.add(PartBuilder.Builder()
                    .name("GET_RA_REF")
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(ReturnDevice_RA_Fragment.class,
                            RecommendationsFeature.ID + "/RecommendationGetRARef")
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .build());
        }
        return builder.addParts(partListBuilder.build()).build();
    }
}
