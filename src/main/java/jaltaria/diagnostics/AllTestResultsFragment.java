/*
 * Shows the summary of diagnostic results for the current session, lets the user reopen single
 * tests from that list, and uploads every test result that TestResultBus delivers while the view
 * exists. View creation subscribes to the bus and builds the recycler. Resume, and page selection
 * through selected(), re-checks a licence PIN when the showLicenceKeyScreen resource is true and
 * refreshes the list. Each incoming result flows from onTestResult to uploadResult, which may
 * first send a screen-test session id, and then to uploadTestResults. That method either posts a
 * BMP report, updates an existing test session, or uploads everything to obtain a session id. The
 * resultsSubmitted and retryCount fields are shared by these asynchronous callbacks and decide
 * whether an upload starts and how often a failed non-BMP upload is retried.
 */
package jaltaria.diagnostics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.deviceinfo.utils.DeviceDetailsPlay;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.ui.SingleAutoTestFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCReportDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.session.bmp.BmpTestResult;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.RootedCheck;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.TestUploadResponseDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TestResultBus.TestResultInterface so that results published on the bus arrive in
 * onTestResult, but only between the subscribe in onCreateView and the unsubscribe in
 * onDestroyView.
 */
public class AllTestResultsFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    public static final String TAG = "AllTestResultsFragment";

    /**
     * Chevron clicks look up their item in this list by adapter position, so it must follow the
     * adapter's order. onResume replaces it with a freshly reordered summary.
     */
    public ArrayList<EvaluationItem> evaluationItems = new ArrayList<>();
    public ConditionRecyclerAdapter conditionAdapter;
    public RecyclerView conditionRecyclerView;
    public SettingsAdapter settingsAdapter;
    /**
     * When set, this event is subscribed to the player's events just before a test is launched
     * from the list; while null, nothing is subscribed.
     */
    public ICompleteEvent completeEvent;
    /**
     * Counts consecutive failed non-BMP uploads. The retryCount <= 2 check allows three delayed
     * retries, and only a successful updateResults call sets it back to zero.
     */
    public int retryCount = 0;
    /**
     * Marks that an upload for the current result has already been started, so the fallback at the
     * end of uploadResult does not start a second one. The upload-all callbacks clear it again on
     * failure.
     */
    public boolean resultsSubmitted=false;

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Subscribing here and unsubscribing in onDestroyView ties result uploads to the view's
        // lifetime.
        TestResultBus.subscribeToTestResults(this);
        View view = inflater.inflate(getLayoutResId(), container, false);

        final TextView title = view.findViewById(R.id.title_text);
        title.setText(context.getString(R.string.health_checker__complete_check_card_title));

        final TextView summary = view.findViewById(R.id.subtitle_text);
        summary.setText(getString(R.string.health_checker__library_summary_subtitle));

        final Button button = view.findViewById(R.id.tradeInDeviceButton);
        button.setText(context.getString(R.string.common__view_device_details));
        // The rooted check runs on each click, when the device-details play is built, not once at
        // view creation.
        button.setOnClickListener(v -> getPlayer().nav()
            .launch(new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context)));


        // Must exist before setupRecycler, which reads the licence state through it to decide
        // whether clicks are wired.
        settingsAdapter = new SettingsAdapter(context);
        conditionRecyclerView = view.findViewById(R.id.condition_recycler_view);
        // Needs conditionRecyclerView from the line above; calling it earlier would fail on a null
        // view.
        setupRecycler();

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override public void onResume() {
        super.onResume();

        // A new adapter is created on every resume, and both the licence checks below and any
        // setupRecycler call read through this instance.
        settingsAdapter = new SettingsAdapter(context);
        // Only the page the player currently shows runs the licence check and the refresh, so
        // pages kept alive in the background stay idle.
        if (isSelected()) {
            if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
                if (!settingsAdapter.isLicenceKeyValid()) {
                    // An invalid key leads to server verification. On success, its callback
                    // rebuilds the recycler, so the list is not rebuilt here.
                    verifyLicencePin();
                } else {
                    setupRecycler();
                }
            }

            // The adapter is null until setupRecycler has run. Posting to the main looper delivers
            // the new items on the UI thread after the current message finishes.
            if (conditionAdapter != null) {
                evaluationItems = getSummaryItems();
                new Handler(Looper.getMainLooper()).post(() -> conditionAdapter.onNewResults(evaluationItems));
            }
        }
    }

    /**
     * Page selection inside the player runs the same licence check and refresh as a real resume.
     */
    @Override public void selected() {
        super.selected();
        onResume();
    }

    /**
     * The layout returned must contain title_text, subtitle_text, tradeInDeviceButton and
     * condition_recycler_view, because onCreateView looks all four up by id.
     */
    public int getLayoutResId() {
        return R.layout.fragment_device_condition;
    }

    /**
     * Replaces the adapter with a new one on every call. The click listener is attached only when
     * the licence screen is switched off or the key is already valid, so an unlicensed list shows
     * results without launching tests.
     */
    public final void setupRecycler() {
        ArrayList<EvaluationItem> evaluationItems = getSummaryItems();

        conditionAdapter = new ConditionRecyclerAdapter(context, evaluationItems);
        if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen)) {
            if (settingsAdapter.isLicenceKeyValid()) {
                conditionAdapter.setItemClickListener(createItemClickListener());
            }
        } else {
            conditionAdapter.setItemClickListener(createItemClickListener());
        }

        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // setupRecycler can run again after a PIN is verified; this check keeps the divider
        // decoration from being added once per call.
        if (conditionRecyclerView.getItemDecorationCount() == 0) {
            conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        }
        conditionRecyclerView.setAdapter(conditionAdapter);
    }

    /**
     * Fetches the summary twice from a new session manager. One copy is walked in its original
     * order while the other is reordered, so removals do not shift the loop index.
     */
    public final ArrayList<EvaluationItem> getSummaryItems() {

        ITestSessionManager sessionManager = new DiagnosticsSessionManager(context);
        ArrayList<EvaluationItem> items = sessionManager.getResultSummaryItems();

        // Bluetooth and SIM items are moved to the end of the list
        ArrayList<EvaluationItem> itemsPort = sessionManager.getResultSummaryItems();
        // Each match is removed and re-appended in the order it is met. For example, [Bluetooth,
        // Wi-Fi, SIM card detected, Camera] becomes [Wi-Fi, SIM card detected, Camera, Bluetooth]
        // at i=0 and then [Wi-Fi, Camera, Bluetooth, SIM card detected] at i=2, when remove finds
        // the matching element.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).title.equalsIgnoreCase("Bluetooth") || items.get(i).title.equalsIgnoreCase("SIM card detected")) {
                itemsPort.remove(items.get(i));
                itemsPort.add(items.get(i));
            }
        }
        return itemsPort;
    }

    /**
     * Contacts the server only when BMP is disabled, a PIN is stored, and the key is not yet
     * valid. In every other case, including BMP enabled or an empty PIN, the key is marked invalid
     * and the PIN-required dialog is shown.
     */
    public final void verifyLicencePin() {

        String pin = settingsAdapter.getLicensePin();
        if ((!settingsAdapter.isBMPEnabled() && !TextUtils.isEmpty(pin)) && !settingsAdapter.isLicenceKeyValid()) {

            // The progress overlay added here is removed at the start of both callbacks, before
            // any dialog appears.
            ProgressBar.add(requireActivity());
            SubscriptionCodeVerifyService svc = new SubscriptionCodeVerifyService(context);
            svc.verifySubscriptionCode(pin).enqueue(new Callback<SubscriptionCodeDTO>() {
                @Override public void onResponse(
                        @NotNull Call<SubscriptionCodeDTO> call,
                        @NotNull Response<SubscriptionCodeDTO> response
                ) {
                    ProgressBar.remove();

                    //<editor-fold desc="Verification Result">
                    if (response.isSuccessful() && response.code() == 200) {
                        //store the reponse verfication data
                        Gson gson = new Gson();
                        // The whole response body is stored as JSON before its PIN is checked, so
                        // it is saved even when the key turns out invalid.
                        String authResponse = gson.toJson(response.body());

                        settingsAdapter.setLicenceResponse(authResponse);

                        assert response.body() != null;
                        // A non-null PIN in the body is the only test of success. A valid key
                        // rebuilds the recycler so that the click listener gets attached.
                        if (response.body().getPin() != null) {
                            settingsAdapter.setIsLicenceKeyValid(true);
                            AllTestResultsFragment.this.setupRecycler();
                        } else {
                            settingsAdapter.setIsLicenceKeyValid(false);
                            showPinRequiredDialog(context.getString(R.string.common__error),
                                settingsAdapter.fetchLicenceErrorResponse());
                        }
                    } else {
                        // Any response that is not exactly 200 lands here; a 201, for example, is
                        // treated the same as a wrong PIN.
                        settingsAdapter.setIsLicenceKeyValid(false);
                        showPinRequiredDialog(context.getString(
                                com.fenvilix.R.string.registration__pin_required),
                            context.getString(
                                com.fenvilix.R.string.registration__wrong_pin_error_message));
                    }
                    //</editor-fold>
                }

                @Override public void onFailure(@NotNull Call<SubscriptionCodeDTO> call,
                                                @NotNull Throwable throwable) {
                    ProgressBar.remove();

                    //<editor-fold desc="Network Error">
                    String message = ErrorUtils.getErrorMessage(context,throwable);
                    // A network failure shows the error but leaves the stored key validity
                    // unchanged, unlike the two branches above.
                    showPinRequiredDialog(context.getString(R.string.common__error),
                        message);
                    //</editor-fold>
                }
            });
        } else {
            //<editor-fold desc="Input Error">
            settingsAdapter.setIsLicenceKeyValid(false);
            showPinRequiredDialog(context.getString(
                    com.fenvilix.R.string.registration__pin_required),
                context.getString(
                    R.string.fault_check__pin_required));
            //</editor-fold>
        }
    }

    /**
     * Maps each item id to the play or intro that reruns that test. Ids not listed in the switch
     * are ignored silently.
     */
    public ItemClickListener createItemClickListener() {
        return new ItemClickListener() {
            @Override public void onChevronClicked(int position, String id) {
                // An empty list ignores the click. The position must be a valid index into
                // evaluationItems, not into a different list.
                if (!evaluationItems.isEmpty() && evaluationItems.get(position) != null) {

                    if (completeEvent != null) {
                        // The subscription is made before the play starts, so a completion event
                        // fired by the launched test can reach it.
                        getPlayer().getEvents().subscribe(completeEvent);
                    }

                    EvaluationItem evaluationItem = evaluationItems.get(position);

                    try {
                        switch (evaluationItem.id) {

                            case "DEVICE_BUTTON_ALL":
                                // The four button tests run as consecutive parts of a single play,
                                // in the order they are added.
                                final Play buttons = PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME))
                                        .build();
                                PlayerActivity.run(context, buttons);
                                break;

                            case "DEVICE_POWERS_UP":
                                // The battery-condition part is paired with its completion event
                                // class, which PlayBuilder registers on the play.
                                final Play battery =
                                    PlayBuilder.Builder().addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class).build();
                                PlayerActivity.run(context, battery);
                                break;

                            case "DEVICE_BATTERY_HEALTH":
                            // Both battery ids open the same battery-status test.
                            case "DEVICE_BATTERY_TEMPERATURE":
                                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                                break;
                            //<editor-fold desc="Screen Checks">
                            case "DEVICE_GLASS":
                            case "DISPLAY_LCD_BLACK_INK_SPOTS":
                            case "DISPLAY_LCD_GHOST_IMAGES":
                            case "DISPLAY_LCD_PURPLE_INK_STAIN":
                            case "DISPLAY_LCD_VERTICAL_LINES":
                                // The mirror-test flag is stored before the intro launches, and
                                // all five glass and LCD ids share it.
                                new DiagnosticsSettingsAdapter(context).setMirrorTestEnabled(
                                        true);
                                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                                break;

                            case "DEVICE_PIXEL":
                                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                                break;

                            //</editor-fold>

                            //<editor-fold desc="Audio Checks">
                            case "AUDIO_SPEAKER":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_SPEAKER);
                                break;
                            case "MICROPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                                break;

                            case "AUDIO_EARPIECE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_EARPIECE);
                                break;
                            case "AUDIO_HEADPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_HEADPHONE);
                                break;
                            //</editor-fold>

                            //<editor-fold desc="Camera Checks">
                            case "CAMERA_FRONT":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT);
                                break;

                            case "CAMERA_BACK":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK);
                                break;

                            case "CAMERA_FRONT_FLASH":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
                                break;

                            case "CAMERA_BACK_FLASH":
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                                break;
                            //</editor-fold>

                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;

                            case "GYROSCOPE":
                            case "ACCELEROMETER":
                            case "MAGNETOMETER":
                            case "DETECT_BLUETOOTH":
                            case "DEVICE_WIFI":
                            case "DETECT_SIM":
                            case "DEVICE_CELL_DATA":
                                // Sensor and connectivity ids reopen SingleAutoTestFragment in
                                // portrait. The clicked item and the IS_FROM_RESULTS flag are
                                // passed as part parameters.
                                final PlayBuilder builder = new PlayBuilder();

                                builder.addPart(PartBuilder.Builder()
                                        .name("AutoTestsFragment")
                                        .param("TEST_ITEM", evaluationItem)
                                        .param("IS_FROM_RESULTS", true)
                                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                        .actionBarBack(true)
                                        .title(new SettingsAdapter(context).getAppName())
                                        .orientation(Orientation.Portrait)
                                        .build());

                                final Play sensors = builder.build();
                                PlayerActivity.run(context, sensors);

                                break;
                            case "DEVICE_BATTERY_DRAIN":
                                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                                break;

                            case "DEVICE_BATTERY_CHARGING":
                            // Both charging ids share one intro.
                            case "BATTERYCHARGE":
                                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                                break;

                            case "IMEI_CAPTURE":
                                IntroLauncher.launch(context, IntroType.DEVICE_IMEI_CAPTURE);
                                break;
                        }
                    } catch (NotAvailableException e) {
                        Toast.makeText(context, evaluationItem.id + " not available",
                            Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Row clicks do nothing; only the chevron starts a test.
            @Override public void onItemClicked(int position) {
            }
        };
    }

    /**
     * Takes effect only for chevron clicks made after this call, since the event is subscribed at
     * click time.
     */
    public void setCompleteEvent(ICompleteEvent completeEvent) {
        this.completeEvent = completeEvent;
    }

    /**
     * Each result published on the bus is uploaded by itself, as a one-element list.
     */
    @Override
    public void onTestResult(TestResult testResult) {
        uploadResult(testResult);
    }

    /**
     * Decides whether an upload starts for this result. Screen results that carry a session id
     * send that id first and then chain the results upload from either callback; every other
     * result goes straight to uploadTestResults.
     */
    private void uploadResult(TestResult testResult) {
        List<TestResult> testResults = new ArrayList<>();
        testResults.add(testResult);

        // requireNonNull throws if the player has no activity at this point. A second overlay is
        // added in uploadTestResults.
        ProgressBar.add(Objects.requireNonNull(getPlayer().getActivity()));

        final ITestSessionManager testManager = DiagnosticsSession.get(context).getTestSessionManager();
        // This local DiagnosticsSettingsAdapter supplies the tag code below, while the BMP check
        // uses the field through this.settingsAdapter.
        final SettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        // Until the session id is known, only the first result's upload may create the session;
        // a result arriving meanwhile is left to the queued upload. BMP uploads need no session.
        if (testManager.getTestSessionId() != -1L || this.settingsAdapter.isBMPEnabled()) {
            resultsSubmitted = false;
        }

        //Upload screen session id
        for (TestResult result : testResults) {
            // Only a DEVICE_SCREEN result with a non-empty session id takes the two-step path, and
            // break stops after the first match.
            if (result.getTestResultType() == TestResultType.DEVICE_SCREEN && !TextUtils.isEmpty(result.getSessionId())) {
                Log.d(TAG, "OnComplete() -> uploadSessionId");
                new TestResultUploadWS(context).uploadMirrorTestSessionId(settingsAdapter.getTagCode(),
                    result.getSessionId())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override public void onResponse(@NotNull Call<ResponseBody> call,
                                                         @NotNull Response<ResponseBody> response) {
                            Log.d(TAG, "OnComplete(): uploaded SessionId");
                            resultsSubmitted = true;
                            // The results upload runs whether the session-id upload succeeded or
                            // failed, so one failed step does not hold back the other.
                            uploadTestResults(testResult, testResults, testManager);
                        }

                        @Override public void onFailure(@NotNull Call<ResponseBody> call,
                                                       @NotNull Throwable t) {
                            Log.e(TAG, "OnComplete() -> onFailure()");

                            resultsSubmitted = true;
                            uploadTestResults(testResult, testResults, testManager);
                        }
                    });
                // Set synchronously so the check below skips the direct upload; the queued
                // callback performs it instead.
                resultsSubmitted = true;
                break;
            }
        }

        if(!resultsSubmitted) {
            uploadTestResults(testResult, testResults, testManager);
            resultsSubmitted=true;
        }
    }

    /**
     * Chooses one of three uploads: a BMP report when BMP is enabled, an update of the known
     * session, or an upload of all results that creates a session and stores its id.
     */
    public final void uploadTestResults(TestResult testResult, List<TestResult> testResults,
                                   ITestSessionManager sessionManager) {

        ProgressBar.add(Objects.requireNonNull(getPlayer().getActivity()));

        if (settingsAdapter.isBMPEnabled()) {
            Log.d(TAG, "do Bmp /report-upload for test results");
            
            //<editor-fold desc="Upload BMP report Results">
            final BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
            final List<BmpTestResult> bmpTestResultList = new ArrayList<>();
            final List<String> testList = new ArrayList<>();

            for (TestResult item : testResults) {
                // Results named display-lcd-crack are left out of both the BMP result list and the
                // test-name list.
                if (!item.getName().equalsIgnoreCase("display-lcd-crack")) {
                    final BmpTestResult bmpTestResult = new BmpTestResult();
                    bmpTestResult.setName(item.getName());
                    bmpTestResult.setResult(item.getState());
                    bmpTestResultList.add(bmpTestResult);
                    testList.add(item.getName());
                }
            }

            bmpTestResultDto.setTestResultList(bmpTestResultList);
            // The asset id and journey id tie the BMP report to the stored device and journey
            // settings.
            bmpTestResultDto.setBlanccoAssetId(settingsAdapter.getBlanccoAssetId());
            //BMP - Set Journey Id
            bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());

            final ReportDetailsDto reportDetailsDto = new ReportDetailsDto();

            // Fault-check details are attached only when the manager is a FaultCheckTestManager;
            // otherwise an empty ReportDetailsDto is sent.
            if (sessionManager instanceof FaultCheckTestManager) {
                final List<FCReportDTO> fcreportDTOList = new ArrayList<>();
                FCReportDTO fcReportDTO = new FCReportDTO();
                FaultCheckSettings fcSettings = new FaultCheckSettings(context);

                fcReportDTO.setTests(testList);
                fcReportDTO.setFaultCode(fcSettings.getSelectedCode());
                fcReportDTO.setDescription(fcSettings.getFaultDescription());

                // A trailing Z is appended after formatting each date. The expiration is
                // DateUtils.addOneDay applied to the stored purchase time.
                fcReportDTO.setPurchaseDate(DateUtils.formatMillisToUTC(fcSettings.getPurchaseDate()) + "Z");
                fcReportDTO.setReportDate(DateUtils.formatMillisToUTC(fcSettings.getPurchaseDate()) + "Z");
                fcReportDTO.setReferenceCodeExpiration(DateUtils.addOneDay(fcSettings.getPurchaseDate()) + "Z");

                fcreportDTOList.add(fcReportDTO);
                reportDetailsDto.setFcReportDTO(fcreportDTOList);
            }

            bmpTestResultDto.setReportDetailsDto(reportDetailsDto);

            uploadBmpResults(bmpTestResultDto, sessionManager);
            //</editor-fold>
        } else {
            // No Bmp enabled so just do regular report upload
            if (conditionAdapter != null && sessionManager.getTestSessionId() != -1L) {
                // Runs only when the adapter exists and a session id is known; otherwise the else
                // branch uploads everything and creates the session.
                new TestResultUploadWS(context).updateResults(sessionManager.getTestSessionId(),
                    testResults).enqueue(new Callback<TestUploadResponseDTO>() {

                    @Override public void onResponse(
                        @NotNull Call<TestUploadResponseDTO> call,
                        @NotNull Response<TestUploadResponseDTO> response
                    ) {
                        ProgressBar.remove();
                        // Success resets the retry budget. A response that is not successful
                        // neither retries nor shows an error and only removes the overlay.
                        if (response.isSuccessful()) {
                            retryCount=0;
                            Log.d(TAG,"after success "+retryCount);
                            Log.d(TAG, "OnComplete results usageSummary updateResults");
                        }
                    }

                    @Override public void onFailure(@NotNull Call<TestUploadResponseDTO> call,
                        @NotNull Throwable t) {
                        // Starting from zero, the counter goes 0→1, 1→2, 2→3 across three retries,
                        // and the fourth failure shows the error dialog. The overlay stays up
                        // while a retry waits.
                        if (retryCount <= 2) {
                            retryCount++;
                            Log.d(TAG," "+retryCount);
                            // Each retry re-enters uploadResult three seconds later, so a screen
                            // result may send its session id again before re-uploading.
                            new Handler().postDelayed(() -> {
                                uploadResult(testResult);
                            }, 3000L);
                            return;
                        }
                        ProgressBar.remove();
                        showErrorDialog( ErrorUtils.getErrorMessage(context,t));
                        Log.e(TAG, "onFailure()");
                    }
                });
            } else {
                // The response carries the new session id, which later results need to take the
                // updateResults path.
                Log.d(TAG, "OnComplete() no test session id, upload all test results.");
                TestResultUploadWS testUploadWS = new TestResultUploadWS(context);
                testUploadWS.uploadAll(testResults).enqueue(new Callback<TestUploadResponseDTO>() {
                    @Override public void onResponse(@NotNull Call<TestUploadResponseDTO> call,
                        @NotNull Response<TestUploadResponseDTO> response
                    ) {
                        TestUploadResponseDTO testUploadResponseDTO = response.body();
                        if (!response.isSuccessful() || testUploadResponseDTO == null) {
                            Log.e(TAG, "uploadAll() onResponse() unsuccessful: " + response.code());
                            // An unusable response clears the flag so the next result can try
                            // again to create the session.
                            resultsSubmitted = false;
                            ProgressBar.remove();
                            return;
                        }
                        // The id is stored both in settings and in the live session manager, which
                        // later checks of getTestSessionId read.
                        new DiagnosticsSettingsAdapter(context).setTestSessionId(
                            testUploadResponseDTO.getTestSessionId());
                        DiagnosticsSession.get(context)
                            .getTestSessionManager()
                            .setTestSessionId(testUploadResponseDTO.getTestSessionId());
                        ProgressBar.remove();
                    }

                    @Override public void onFailure(@NotNull Call<TestUploadResponseDTO> call,
                        @NotNull Throwable t) {
                        if (retryCount <= 2) {
                            retryCount++;
                            new Handler().postDelayed(() -> {
                                // With no session id and BMP off, uploadResult would not clear the
                                // flag itself, so clearing it here is what lets the retry reach
                                // the upload.
                                resultsSubmitted = false;
                                uploadResult(testResult);
                            }, 3000L);
                            return;
                        }
                        // After the last retry fails, the flag is cleared so that a later result
                        // can start the session upload afresh.
                        resultsSubmitted = false;
                        ProgressBar.remove();
                        showErrorDialog( ErrorUtils.getErrorMessage(context,t));
                        Log.e(TAG, "onFailure()");
                    }
                });
            }
        }
    }

    /**
     * Sends the BMP report once, with no retry. Both callbacks remove the overlay first, and an
     * error dialog appears only while the fragment is attached.
     */
    public final void uploadBmpResults(BmpTestResultDto bmpTestResultDto, ITestSessionManager sessionManager) {
        TestResultUploadWS testResultUploadWS = new TestResultUploadWS(context);
        testResultUploadWS.uploadBmpTestResults(true,bmpTestResultDto).enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(@NonNull Call<ResponseBody> call,
                    @NonNull retrofit2.Response<ResponseBody> response) {
                ProgressBar.remove();

                if (response.isSuccessful()) {
                    Log.d(TAG, "doBmpUploadResults() onResponse() success");
                } else {
                    Log.e(TAG, "doBmpUploadResults() onResponse() unsuccessful: "+response.code());

                    // The callback can arrive after the fragment has been detached, and
                    // showErrorDialog needs requireActivity, which would throw then.
                    if (isAdded() && getActivity() != null) {
                        showErrorDialog( ErrorUtils.getFailureMessage(context,response));
                    }
                }
            }

            @Override public void onFailure(@NonNull Call<ResponseBody> call,
                    @NonNull Throwable t) {
                ProgressBar.remove();
                Log.e(TAG, "doBmpUploadResults() onFailure() message: "+t.getMessage());
                if (isAdded() && getActivity() != null) {
                    showErrorDialog( ErrorUtils.getErrorMessage(context,t));
                }
            }
        });
    }

    /**
     * A non-cancelable dialog. Its positive button, labelled Cancel, leaves the page with goBack,
     * and the neutral Enter PIN button opens the licence PIN screen as a new play.
     */
    public final void showPinRequiredDialog(String title, String message) {
        final AlertDialog alertDialog =
            new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().goBack();
                })
                .setNeutralButton(context.getText(R.string.common__enter_pin), (dialog, which) -> {
                    dialog.dismiss();

                    //enter the license pin again
                    final PlayBuilder builder = new PlayBuilder();

                    // The PIN part uses no transition and is kept off the back stack.
                    builder.addPart(PartBuilder.Builder()
                        .fragment(LicensePinFragment.class, "/LibraryCodeVerifyScreen")
                        .title(new SettingsAdapter(context).getAppName())
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .actionBarBack(true)
                        .backStack(false)
                        .build()).build();
                    final Play licenseVerifyPlay = builder.build();
                    PlayerActivity.run(context, licenseVerifyPlay);
                })
                .create();

        alertDialog.show();

        // Colours are applied after show, once the dialog has created its buttons.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * OK only dismisses the dialog. Cancel also calls cancel on the player's navigation, which
     * leaves the flow.
     */
    private void showErrorDialog(String message) {
        final AlertDialog alertDialog =
            new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(
                context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok),
                    (dialog, which) -> dialog.dismiss())
                .setNegativeButton(
                    context.getString(R.string.common__cancel), (dialog, which) -> {
                        dialog.dismiss();
                        getPlayer().nav().cancel();
                    })
                .create();

        alertDialog.show();
        // Called after show, as in showPinRequiredDialog, so that the buttons exist when they are
        // coloured.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }
}
