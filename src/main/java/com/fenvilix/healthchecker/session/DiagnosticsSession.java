/*
 * Process-wide singleton that holds the device's diagnostic usage summary, merges each incoming
 * test result into it, saves it and passes results on for upload. The summary is stored as JSON in
 * OutcomeDao under a key pair chosen from the session manager's feature in use, and is also kept
 * in a generic slot that serves as the default. TestResultBus delivers results to onTestResult,
 * which reloads the stored summary, overlays the converted result's non-null fields, writes both
 * slots, then uploads either a full BMP batch or a single result through ResultsIntentService.
 * Trade-in details are cached in a DeviceTradeInfo rebuilt from the summary. Callers reach the
 * instance only through get(), whose first call loads the stored summary and subscribes to the
 * bus.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.state.GsonDateAdapter;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.bmp.BmpTestResult;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultConverter;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.ImageErrorInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResponse;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the application context so the instance itself can be handed to DAOs, settings adapters,
 * intents and Gson-backed storage as a Context.
 */
public class DiagnosticsSession extends ContextWrapper implements TestResultBus.TestResultInterface {
    private final String TAG = DiagnosticsSession.class.getSimpleName();

    /**
     * Each pair names the Outcome feature used as the DAO item key, and the value key inside that
     * Outcome under which the summary JSON is kept; the plain pair is the generic slot used for
     * features without their own pair.
     */
    private static final String STORED_USAGE_SUMMARY = "STORED_USAGE_SUMMARY";
    private static final String STORED_USAGE_SUMMARY_OBJ = "STORED_USAGE_SUMMARY_OBJ";
    private static final String STORED_TRADE_USAGE_SUMMARY = "STORED_TRADE_USAGE_SUMMARY", STORED_TRADE_USAGE_SUMMARY_OBJ = "STORED_TRADE_USAGE_SUMMARY_OBJ";
    private static final String STORED_INSURANCE_USAGE_SUMMARY = "STORED_INSURANCE_USAGE_SUMMARY", STORED_INSURANCE_USAGE_SUMMARY_OBJ = "STORED_INSURANCE_USAGE_SUMMARY_OBJ";
    private static final String STORED_VALIDATION_USAGE_SUMMARY = "STORED_VALIDATION_USAGE_SUMMARY", STORED_VALIDATION_USAGE_SUMMARY_OBJ = "STORED_VALIDATION_USAGE_SUMMARY_OBJ";
    private static final String STORED_FAULT_CHECK_USAGE_SUMMARY = "STORED_FAULT_CHECK_USAGE_SUMMARY", STORED_FAULT_CHECK_USAGE_SUMMARY_OBJ = "STORED_FAULT_CHECK_USAGE_SUMMARY_OBJ";
    private static final String STORED_LEASE_USAGE_SUMMARY = "STORED_LEASE_USAGE_SUMMARY", STORED_LEASE_USAGE_SUMMARY_OBJ = "STORED_LEASE_USAGE_SUMMARY_OBJ";
    private static final String STORED_ALL_TESTS_LIB_USAGE_SUMMARY = "STORED_ALL_TESTS_LIB_USAGE_SUMMARY", STORED_ALL_TESTS_LIB_USAGE_SUMMARY_OBJ = "STORED_ALL_TESTS_LIB_USAGE_SUMMARY_OBJ";

    private ImageInfo imageInfo;
    private ImageErrorInfo imageErrorInfo;
    private DeviceTradeInfo deviceTradeInfo;
    private NeuralNetResponse neuralNetInfo;
    private ITestSessionManager testSessionManager;
    /**
     * In-memory copy of the summary; most paths overwrite it by reloading from storage, so changes
     * not saved through the store methods do not survive the next reload.
     */
    private UsageSummary usageResults = new UsageSummary();
    /**
     * Volatile so the double-checked locking in get() never publishes a partly built instance to
     * another thread.
     */
    private static volatile DiagnosticsSession instance;

    /**
     * Plain flags that are only read and written through their accessors; nothing in this class
     * acts on them.
     */
    private boolean waitingForPowerButton, hasReceivedPowerButton, hasReceivedHomeButton;

    private DiagnosticsSession(Context context) {
        super(context);
    }

    /**
     * Builds a fresh trade snapshot from the summary; each getUsageResults() call here reloads it
     * from storage. Missing Boolean values get fixed defaults: override and charge-broken become
     * "FALSE", holding-charge becomes "TRUE", and screen-cracked becomes "INDETERMINATE", so a
     * summary with every flag null yields FALSE, INDETERMINATE, FALSE, TRUE.
     */
    private DeviceTradeInfo createDeviceTradeInfo() {
        DeviceTradeInfo deviceTradeInfo = new DeviceTradeInfo();

        final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(this);
        deviceTradeInfo.setDeviceColour(adapter.getSelectedDeviceColour());
        deviceTradeInfo.wifiBroken = getUsageResults().getWifiBroken();
        if (getUsageResults().getBatteryHoldingCharge_Override() != null)
            deviceTradeInfo.batteryHoldingCharge_Override = getUsageResults().getBatteryHoldingCharge_Override() ? "TRUE" : "FALSE";
        else
            deviceTradeInfo.batteryHoldingCharge_Override = "FALSE";

        if (getUsageResults().isScreenCracked() != null)
            deviceTradeInfo.screenCracked = getUsageResults().isScreenCracked() ? "TRUE" : "FALSE";
        else
            deviceTradeInfo.screenCracked = "INDETERMINATE";

        deviceTradeInfo.lcdBroken = getUsageResults().getLcdBroken();
        deviceTradeInfo.cellDataBroken = getUsageResults().getCellDataBroken();
        if (getUsageResults().getBatteryChargeBroken() != null)
            deviceTradeInfo.batteryChargeBroken = getUsageResults().getBatteryChargeBroken() ? "TRUE" : "FALSE";
        else
            deviceTradeInfo.batteryChargeBroken = "FALSE";
        if (getUsageResults().getBatteryHoldingCharge() != null)
            deviceTradeInfo.batteryHoldingCharge = getUsageResults().getBatteryHoldingCharge() ? "TRUE" : "FALSE";
        else
            deviceTradeInfo.batteryHoldingCharge = "TRUE";
        deviceTradeInfo.accelerometer = getUsageResults().getAccelerometeFunctional();
        deviceTradeInfo.gyroscope = getUsageResults().getGyroscopeFunctional();
        deviceTradeInfo.magnetometer = getUsageResults().getMagnetometerFunctional();
        deviceTradeInfo.volumeUpButton = getUsageResults().getVolumeUpButtonFunctional();
        deviceTradeInfo.volumeDownButton = getUsageResults().getVolumeDownButtonFunctional();
        deviceTradeInfo.powerButton = getUsageResults().getPowerButtonFunctional();
        deviceTradeInfo.homeButton = getUsageResults().getHomeButtonFunctional();

        // Carries the questionnaire over from the previously cached snapshot so refreshes keep it;
        // a new one is built through TradeManager only when none exists yet.
        if (this.deviceTradeInfo != null && this.deviceTradeInfo.completedQuestionnaire != null) {
            deviceTradeInfo.completedQuestionnaire = this.deviceTradeInfo.completedQuestionnaire;
        } else {
            deviceTradeInfo.completedQuestionnaire = TradeManager.get(getApplicationContext()).buildQuestionnaire();
        }

        return deviceTradeInfo;
    }

    private void doBmpUploadResults(BmpTestResultDto testResultDto) {
        // Sends the batch asynchronously through Retrofit's enqueue; on a 2xx response it
        // broadcasts the SENDTESTRESULTS action, while HTTP errors and transport failures are only
        // logged and not retried.
        new TestResultUploadWS(getBaseContext()).uploadBmpTestResults(true, testResultDto).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Intent startResultIntent = new Intent();
                    startResultIntent.setAction("com.fenvilix.healthchecker.SENDTESTRESULTS");
                    getApplicationContext().sendBroadcast(startResultIntent);
                } else {
                    Log.e(TAG, "doBmpUploadResults() DiagnosticSession unsuccessful: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "doBmpUploadResults() DiagnosticSession message: " + t.getMessage());
                Log.e(TAG, "onFailure()");
            }

        });
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing callers from
     * each building an instance. The application context is stored instead of the caller's
     * context, and instance is assigned only after init() has returned.
     */
    public static DiagnosticsSession get(Context context) {
        if (instance == null) {
            synchronized (DiagnosticsSession.class) {
                if (instance == null) {
                    instance = new DiagnosticsSession(context.getApplicationContext()).init();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when no Outcome exists for the feature key; otherwise parses the stored value
     * as JSON with the same Date adapter used when writing, so both sides must keep matching Gson
     * setup.
     */
    private UsageSummary getSpecificStoredUsageSummary(String feature, String featurePrefKey) {
        UsageSummary usageSummary = null;
        Gson g = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(feature);
        if (outcome != null) {
            Object obj = outcome.getValue(featurePrefKey);
            usageSummary = g.fromJson(obj.toString(), UsageSummary.class);
        }
        return usageSummary;
    }

    /**
     * Picks the storage slot from the session manager's feature in use: the six listed features
     * each have their own key pair, and every other feature reads the generic slot.
     */
    private UsageSummary getStoredUsageSummary() {
        UsageSummary usageSummary;

        ITestSessionManager testSessionManager = getTestSessionManager();
        ConfigFeature featureInUse = testSessionManager.getFeatureInUse();
        switch (featureInUse) {
            case TradeIn:
                usageSummary = getSpecificStoredUsageSummary(STORED_TRADE_USAGE_SUMMARY, STORED_TRADE_USAGE_SUMMARY_OBJ);
                break;
            case Insurance:
                usageSummary = getSpecificStoredUsageSummary(STORED_INSURANCE_USAGE_SUMMARY, STORED_INSURANCE_USAGE_SUMMARY_OBJ);
                break;
            case Validation:
                usageSummary = getSpecificStoredUsageSummary(STORED_VALIDATION_USAGE_SUMMARY, STORED_VALIDATION_USAGE_SUMMARY_OBJ);
                break;
            case FaultCheck:
                usageSummary = getSpecificStoredUsageSummary(STORED_FAULT_CHECK_USAGE_SUMMARY, STORED_FAULT_CHECK_USAGE_SUMMARY_OBJ);
                break;
            case diagnostics_lib_demo:
                usageSummary = getSpecificStoredUsageSummary(STORED_ALL_TESTS_LIB_USAGE_SUMMARY, STORED_ALL_TESTS_LIB_USAGE_SUMMARY_OBJ);
                break;
            case Lease:
                usageSummary = getSpecificStoredUsageSummary(STORED_LEASE_USAGE_SUMMARY, STORED_LEASE_USAGE_SUMMARY_OBJ);
                break;

            default:
                usageSummary = getSpecificStoredUsageSummary(STORED_USAGE_SUMMARY, STORED_USAGE_SUMMARY_OBJ);
                break;
        }

        return usageSummary;
    }


    /**
     * Reads only the generic slot, whatever feature is in use.
     */
    private UsageSummary getDefaultStoredUsageSummary() {
        UsageSummary usageSummary = null;
        Gson g = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_USAGE_SUMMARY);
        if (outcome != null) {
            Object ob = outcome.getValue(STORED_USAGE_SUMMARY_OBJ);
            usageSummary = g.fromJson(ob.toString(), UsageSummary.class);
        }
        return usageSummary;
    }

    /**
     * getStoredUsageSummary() already creates the session manager lazily through
     * getTestSessionManager(), so the assignment below keeps the same object. If nothing is
     * stored, a new summary from UsageSummaryManager is used. Subscribing here ties onTestResult
     * to the bus for the life of the singleton.
     */
    private DiagnosticsSession init() {
        usageResults = getStoredUsageSummary();
        if (usageResults == null)
            usageResults = new UsageSummaryManager().create(this);

        TestResultBus.subscribeToTestResults(this);
        testSessionManager = getTestSessionManager();
        return this;
    }

    /**
     * Writes to the same slot getStoredUsageSummary reads for the six listed features; with no
     * default branch, any other feature writes nothing here and relies on the generic slot written
     * by storeUsageSummary.
     */
    private void storeFeatureSpecificUsageResults(UsageSummary usageResults) {
        ITestSessionManager testSessionManager = getTestSessionManager();
        ConfigFeature featureInUse = testSessionManager.getFeatureInUse();
        switch (featureInUse) {
            case TradeIn:
                storeSpecificUsageSummary(STORED_TRADE_USAGE_SUMMARY, STORED_TRADE_USAGE_SUMMARY_OBJ, usageResults);
                break;
            case Insurance:
                storeSpecificUsageSummary(STORED_INSURANCE_USAGE_SUMMARY, STORED_INSURANCE_USAGE_SUMMARY_OBJ, usageResults);
                break;
            case Validation:
                storeSpecificUsageSummary(STORED_VALIDATION_USAGE_SUMMARY, STORED_VALIDATION_USAGE_SUMMARY_OBJ, usageResults);
                break;
            case FaultCheck:
                storeSpecificUsageSummary(STORED_FAULT_CHECK_USAGE_SUMMARY, STORED_FAULT_CHECK_USAGE_SUMMARY_OBJ, usageResults);
                break;
            case diagnostics_lib_demo:
                storeSpecificUsageSummary(STORED_ALL_TESTS_LIB_USAGE_SUMMARY, STORED_ALL_TESTS_LIB_USAGE_SUMMARY_OBJ, usageResults);
                break;
            case Lease:
                storeSpecificUsageSummary(STORED_LEASE_USAGE_SUMMARY, STORED_LEASE_USAGE_SUMMARY_OBJ, usageResults);
                break;
        }
    }

    /**
     * Saves the summary as JSON in a SUCCESS Outcome through OutcomeEvent, using the same Gson
     * setup as the reader.
     */
    private void storeSpecificUsageSummary(String feature, String featurePrefKey, UsageSummary usageResults) {
        Gson g = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();

        Outcome outcome = new Outcome();
        outcome.feature = feature;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(featurePrefKey, g.toJson(usageResults));
        OutcomeEvent.storeOutcome(this, outcome);
    }

    /**
     * Same as storeSpecificUsageSummary with the generic key pair, so the generic slot always
     * holds the latest merged summary whatever feature is in use.
     */
    private void storeUsageSummary(UsageSummary usageResults) {
        Gson g = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();

        Outcome outcome = new Outcome();
        outcome.feature = STORED_USAGE_SUMMARY;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(STORED_USAGE_SUMMARY_OBJ, g.toJson(usageResults));
        OutcomeEvent.storeOutcome(this, outcome);
    }

    /**
     * Turns every stored result into a name/state pair for one batch upload. "display-lcd-crack"
     * is left out entirely, while "display-crack" is kept and also triggers screen crack report
     * details. For example, results display-crack, display-lcd-crack and wifi give a two-entry
     * batch (display-crack, wifi) with report details filled in.
     */
    private void uploadBMPResults(List<TestResult> resultList) {
        Log.d(TAG, "uploadResults");

        BmpTestResultDto testResultDto = new BmpTestResultDto();
        List<BmpTestResult> bmpTestResultList = new ArrayList<>();
        ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
        // Starts with an empty questions list so the report sent without a crack result still
        // carries a non-null list.
        reportDetailsDto.setQuestions(new ArrayList<>());
        TestResult screenCrackResult = null;

        for (TestResult result : resultList) {
            if (result.getName().equalsIgnoreCase("display-lcd-crack")) {
                continue;
            } else if (result.getName().equalsIgnoreCase("display-crack")) {
                screenCrackResult = result;
            }

            BmpTestResult bmpTestResult = new BmpTestResult();
            bmpTestResult.setName(result.getName());
            bmpTestResult.setResult(result.getState());
            bmpTestResultList.add(bmpTestResult);
        }

        if (screenCrackResult != null) {
            // The crack details replace the report object with the one returned by SdkUtils, built
            // from the empty-question report passed in.
            reportDetailsDto = new SdkUtils(getBaseContext()).getScreenCrackResultsForISDK(reportDetailsDto);
        }

        testResultDto.setTestResultList(bmpTestResultList);
        testResultDto.setBlanccoAssetId(new SettingsAdapter(getBaseContext()).getBlanccoAssetId());
        testResultDto.setJourneyId(Hub.getSettings(getBaseContext()).getJourneyId());
        testResultDto.setReportDetailsDto(reportDetailsDto);

        doBmpUploadResults(testResultDto);
    }

    /**
     * With BMP enabled, finishing any test except the four listed display tests re-uploads the
     * whole result set from TestResultProvider, not just this test. Otherwise only tests that
     * TestConfigParser reports as enabled are queued, one at a time, to ResultsIntentService.
     */
    private void uploadTestResults(TestResultType testResultTypeDone, String testResultState) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(this);
        if (settingsAdapter.isBMPEnabled()) {
            if (!testResultTypeDone.getTestName().equalsIgnoreCase("display-ghost-images")
                    && !testResultTypeDone.getTestName().equalsIgnoreCase("display-purple-ink-stain")
                    && !testResultTypeDone.getTestName().equalsIgnoreCase("display-black-ink-spots")
                    && !testResultTypeDone.getTestName().equalsIgnoreCase("display-coloured-vertical-lines")) {
                TestResultProvider testResultProvider = new TestResultProvider(getBaseContext());
                uploadBMPResults(testResultProvider.testResults());
            }
        } else {
            TestConfigParser testConfigParser = new TestConfigParser();
            if (testConfigParser.isTestEnabled(getBaseContext(), testResultTypeDone.getTestName())) {
                Intent intent = new Intent(this, ResultsIntentService.class);
                // Builds a new TestResult from the type and applies the given state, so the queued
                // item carries the state passed in by onTestResult.
                TestResult testResult = new TestResult(testResultTypeDone);
                testResult.setState(testResultState);
                ArrayList<TestResult> resultList = new ArrayList<>();
                resultList.add(testResult);
                intent.putExtra("ResultList", resultList);
                ResultsIntentService.enqueue(getApplicationContext(), intent);
            }
        }
    }

    /**
     * Resets the in-memory summary and deletes the generic slot; returns true when nothing was
     * stored, otherwise the DAO's delete result. The reset copy is replaced on the next reload, so
     * it matters only until then. The other delete methods below follow the same pattern for their
     * own feature slot and leave the generic slot in place.
     */
    public boolean deleteAllStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    public boolean deleteAllTestsStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_ALL_TESTS_LIB_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    public boolean deleteFaultCheckStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_FAULT_CHECK_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    public boolean deleteInsuranceStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_INSURANCE_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    public boolean deleteTradeStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_TRADE_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    public boolean deleteValidationStoredResults() {
        boolean retVal = true;
        usageResults = new UsageSummaryManager().create(this);

        OutcomeDao dao = new OutcomeDao(this);
        Outcome outcome = dao.getItem(STORED_VALIDATION_USAGE_SUMMARY);
        if (outcome != null)
            retVal = dao.delete(outcome.feature);

        return retVal;
    }

    /**
     * Builds the trade snapshot on first use and caches it; getDeviceTradeInfo() below returns
     * only the cache, which is null until this method or refreshDeviceTradeInfo has run.
     */
    public DeviceTradeInfo getCurrentOrStoredDeviceTradeInfo() {
        if (this.deviceTradeInfo == null) {
            this.deviceTradeInfo = createDeviceTradeInfo();
        }
        return this.deviceTradeInfo;
    }

    public DeviceTradeInfo getDeviceTradeInfo() {
        return this.deviceTradeInfo;
    }

    public ImageErrorInfo getImageErrorInfo() {
        return imageErrorInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public NeuralNetResponse getNeuralNetInfo() {
        return neuralNetInfo;
    }

    /**
     * Uses the field directly rather than the lazy getter; init() sets it, so it is non-null after
     * get() unless setTestSessionManager(null) was called.
     */
    public ArrayList<EvaluationItem> getResultSummaryList() {
        return testSessionManager.getResultSummaryItems();
    }

    /**
     * Falls back to a StandardTestManager on the application context when none was set; whichever
     * manager is held decides the feature, and so the storage slot used by the read and store
     * methods.
     */
    public ITestSessionManager getTestSessionManager() {
        if (testSessionManager == null)
            testSessionManager = new StandardTestManager(getApplicationContext());

        return testSessionManager;
    }

    /**
     * Reloads from storage on every call and replaces the cached copy, creating a fresh summary
     * when nothing is stored, so the result is never null.
     */
    public UsageSummary getUsageResults() {
        usageResults = getStoredUsageSummary();
        if (usageResults == null)
            usageResults = new UsageSummaryManager().create(this);
        return usageResults;
    }

    public boolean hasReceivedHomeButton() {
        return hasReceivedHomeButton;
    }

    public boolean hasReceivedPowerButton() {
        return hasReceivedPowerButton;
    }

    public boolean isWaitingForPowerButton() {
        return waitingForPowerButton;
    }

    /**
     * Called by TestResultBus for each finished test; a null result is ignored.
     */
    @Override
    public void onTestResult(TestResult testResult) {
        if (testResult == null)
            return;

        UsageSummary tempUsageResults = TestResultConverter.convertToUsageSummary(testResult);

        // Reloads first so the merge applies to the latest saved state rather than an older
        // in-memory copy.
        usageResults = getStoredUsageSummary();
        if (usageResults == null)
            usageResults = new UsageSummaryManager().create(this);

        // copy every non-null field of the converted result onto the stored summary
        for (Field field : tempUsageResults.getClass().getDeclaredFields()) {
            field.setAccessible(true);

            try {
                Object value = field.get(tempUsageResults);

                // Null fields in the converted result leave stored values untouched; if the
                // converted summary only sets wifiBroken, only that field changes. Only fields
                // declared on the runtime class are visited, not inherited ones.
                if (value != null) {
                    // Looks up the target field by name on the stored object's class; a missing or
                    // inaccessible field is printed and skipped, and the loop goes on with the
                    // rest.
                    Field fieldToSet = usageResults.getClass().getDeclaredField(field.getName());
                    fieldToSet.setAccessible(true);
                    fieldToSet.set(usageResults, value);
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // Saves the merged summary to both the generic slot and the feature slot, so either read
        // path sees the same data.
        storeUsageSummary(usageResults);
        storeFeatureSpecificUsageResults(usageResults);

        // Uploads use the incoming result's own type and state, not the merged summary.
        uploadTestResults(testResult.getTestResultType(), testResult.getState());

        // For trade-in, rebuilds the cached snapshot so it reflects the summary just saved,
        // keeping any existing questionnaire.
        if (getTestSessionManager().getFeatureInUse().equals(ConfigFeature.TradeIn)) {
            refreshDeviceTradeInfo();
        }
    }

    /**
     * Passes the raw stored summary, which is null when nothing is saved for the current feature,
     * to populateSummary; the result is saved to both slots and cached.
     */
    public void refreshBackgroundTestResults() {
        UsageSummary existingUsageResults = getStoredUsageSummary();
        UsageSummary usageResults = new UsageSummaryManager().populateSummary(this, existingUsageResults);
        storeUsageSummary(usageResults);
        storeFeatureSpecificUsageResults(usageResults);
        this.usageResults = usageResults;
    }

    /**
     * Unlike refreshBackgroundTestResults, starts from getUsageResults(), so a fresh summary is
     * used when none is stored before the lock state is filled in and saved.
     */
    public void refreshDeviceLockState() {
        UsageSummary existingUsageResults = getUsageResults();
        UsageSummary usageResults = new UsageSummaryManager().populateLockState(this, existingUsageResults);
        storeUsageSummary(usageResults);
        storeFeatureSpecificUsageResults(usageResults);
        this.usageResults = usageResults;
    }

    /**
     * Replaces the cached snapshot with a new one; createDeviceTradeInfo reads the old cache's
     * questionnaire before this assignment, so the questionnaire survives.
     */
    public void refreshDeviceTradeInfo() {
        this.deviceTradeInfo = createDeviceTradeInfo();
    }

    public void setHasReceivedHomeButton(boolean hasReceivedHomeButton) {
        this.hasReceivedHomeButton = hasReceivedHomeButton;
    }

    public void setHasReceivedPowerButton(boolean hasReceivedPowerButton) {
        this.hasReceivedPowerButton = hasReceivedPowerButton;
    }

    public void setImageErrorInfo(ImageErrorInfo imageErrorInfo) {
        this.imageErrorInfo = imageErrorInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setNeuralNetInfo(NeuralNetResponse neuralNetInfo) {
        this.neuralNetInfo = neuralNetInfo;
    }

    /**
     * Changing the manager can change the feature in use, which switches the storage slot used by
     * later reads and writes.
     */
    public void setTestSessionManager(ITestSessionManager testSessionManager) {
        this.testSessionManager = testSessionManager;
    }

    public void setWaitingForPowerButton(boolean waitingForPowerButton) {
        this.waitingForPowerButton = waitingForPowerButton;
    }
}
