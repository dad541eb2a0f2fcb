/*
 * Shows the diagnostic result summary as a list and lets the user reopen a test, intro or question
 * for any entry. The fragment listens on the test result bus and for answer-updated events from
 * trade questions. Each result or answer refreshes the list and, the first time, registers
 * TradeInCompleteEvent with the player, which submits the trade-in info when the player completes.
 * When BMP is enabled, a "display-lcd-crack" result also builds an upload payload with screen
 * crack details and sends it asynchronously, showing a progress bar until the call returns. The
 * adapter must exist, created in onCreateView, before refreshes have any effect.
 */
package jaltaria.tradein2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.deviceinfo.utils.DeviceDetailsPlay;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.SingleAutoTestFragment;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.bmp.BmpTestResult;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.trade.ui.DeviceConditionView;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.healthchecker.utils.RootedCheck;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceConditionFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    /**
     * Kept so setupKeyListener can attach the key listener on every resume.
     */
    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Stays null until setupRecycler runs; refreshResults checks for null so it does nothing
     * before the view is created.
     */
    public ConditionRecyclerAdapter adapter;
    /**
     * Makes sure TradeInCompleteEvent is registered at most once per fragment instance, however
     * many results or answers arrive; it is set only after the subscribe call returns without
     * throwing.
     */
    public boolean eventSubscribed;
    /**
     * Backs the adapter, and click positions index into it, so it must be replaced together with
     * the adapter's data whenever results are refreshed.
     */
    public ArrayList<EvaluationItem> evaluationItems = new ArrayList<>();
    /**
     * Held in a field so that selected() subscribes one stable instance; an answer update
     * refreshes the list and may register the completion event.
     */
    public final TradeQuestionEvents.IAnswerUpdatedEvent answerUpdatedListener = context -> subscribeCompletionEvent();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unsubscribe in onDestroyView, so results are only delivered while this
        // fragment has a view.
        TestResultBus.subscribeToTestResults(this);

        rootView = inflater.inflate(R.layout.fragment_device_condition, container, false);
        recyclerView = rootView.findViewById(R.id.condition_recycler_view);
        AppCompatButton tradeInAppDeviceButton = rootView.findViewById(R.id.tradeInDeviceButton);

        // A resource flag picks the button's role: open the device details play, built with the
        // current rooted-check result, or complete the player flow with backStack(false).
        if (getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled)) {
            tradeInAppDeviceButton.setText(context.getString(R.string.common__view_device_details));
            tradeInAppDeviceButton.setOnClickListener(v -> {
                Play play = new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context);
                getPlayer().nav().launch(play);
            });
        } else {
            tradeInAppDeviceButton.setOnClickListener(v -> getPlayer().nav().backStack(false).complete());
        }

        // Must run before the first onResume, because refreshResults skips its work while the
        // adapter is null.
        setupRecycler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attached on each resume so the root view always routes key events through
        // AccessibilityOverride.
        setupKeyListener();
        refreshResults();

        // In the store trade-in flow, the summary dialog appears on every resume, not just the
        // first one.
        if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow)) {
            showResultsSummaryDialog();
        }
    }

    @Override
    public void onTestResult(TestResult result) {
        // Only the crack test is uploaded, and only when BMP is enabled in settings. The name
        // match ignores case, and every other result just refreshes the list.
        if (new SettingsAdapter(this.context).isBMPEnabled() && result.getName().equalsIgnoreCase("display-lcd-crack")) {
            submitBmpTestResult(result);
        }

        subscribeCompletionEvent();
    }

    @Override
    public void selected() {
        super.selected();
        // The same field instance is subscribed each time the fragment is selected.
        TradeQuestionEvents.getInstance(context).subscribe(answerUpdatedListener);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // Unsubscribes by listener type, not by the instance subscribed in selected().
        TradeQuestionEvents.getInstance(context).unsubscribe(TradeQuestionEvents.IAnswerUpdatedEvent.class);
    }

    // Moves the Bluetooth and SIM entries to the end of the summary list.
    public final ArrayList<EvaluationItem> getSortedResultSummaryList() {
        ArrayList<EvaluationItem> replacementList = DiagnosticsSession.get(context).getResultSummaryList();
        ArrayList<EvaluationItem> tempList = DiagnosticsSession.get(context).getResultSummaryList();
        // The loop reads replacementList while removing from and appending to tempList, and
        // tempList is what gets returned. Titles are matched without regard to case, and the moved
        // entries keep the order they had in replacementList.
        for (int i = 0; i < replacementList.size(); i++) {
            if (replacementList.get(i).title.equalsIgnoreCase("Bluetooth") || replacementList.get(i).title.equalsIgnoreCase("SIM card detected")) {
                tempList.remove(replacementList.get(i));
                tempList.add(replacementList.get(i));
            }
        }

        return tempList;
    }

    public void setupKeyListener() {
        rootView.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    public final void showResultsSummaryDialog() {
        // Cannot be cancelled, so the user has to press OK to close it; button colours are applied
        // after show().
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(new SettingsAdapter(context).getAppName())
                .setMessage(context.getString(R.string.health_checker__results_summary_dialog_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper), (dialog, i) -> dialog.dismiss()).create();

        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    public final void subscribeCompletionEvent() {
        // The list is refreshed on every call, even when the completion event is already
        // registered.
        refreshResults();
        try {
            if (!eventSubscribed) {
                // The event is created by reflection, so TradeInCompleteEvent needs an accessible
                // no-argument constructor. Any exception is printed and swallowed, and
                // eventSubscribed stays false, so the next result or answer tries again.
                getPlayer().getEvents().subscribe((TradeInCompleteEvent.class.newInstance()));
                eventSubscribed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshResults() {
        if (adapter != null) {
            // Both the field and the adapter get the new list, which keeps click positions matched
            // to the rows on screen.
            evaluationItems = getSortedResultSummaryList();
            adapter.onNewResults(evaluationItems);
        }
    }

    private void setupRecycler() {
        evaluationItems = getSortedResultSummaryList();
        adapter = new ConditionRecyclerAdapter(context, evaluationItems);
        // The listener reads the evaluationItems field when a click happens, so it sees lists
        // swapped in later by refreshResults.
        adapter.setItemClickListener(createItemClickListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SimpleLineDecoration(context));
        recyclerView.setAdapter(adapter);
    }

    private ItemClickListener createItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onChevronClicked(int position, String itemId) {
                // The position comes from the adapter. The item's id string, matched exactly,
                // picks an intro screen, a test play or a question play.
                if (evaluationItems.get(position) != null) {
                    EvaluationItem item = evaluationItems.get(position);
                    try {
                        switch (item.id) {
                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;
                            case "DEVICE_PIXEL":
                                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                                break;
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
                            case "AUDIO_HEADPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_HEADPHONE);
                                break;
                            case "AUDIO_EARPIECE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_EARPIECE);
                                break;
                            case "AUDIO_SPEAKER":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_SPEAKER);
                                break;
                            case "MICROPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                                break;
                            // All these display-defect ids and DEVICE_GLASS open the same mirror
                            // intro.
                            case "DISPLAY_LCD_BLACK_INK_SPOTS":
                            case "DISPLAY_LCD_PINK":
                            case "DISPLAY_LCD_VERTICAL_LINES":
                            case "DISPLAY_LCD_PURPLE_INK_STAIN":
                            case "DISPLAY_LCD_GHOST_IMAGES":
                            case "DISPLAY_LCD_STAR":
                            case "DEVICE_GLASS":
                                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                                break;
                            case "DEVICE_BUTTON_ALL":
                                PlayerActivity.run(context,ButtonTestsScene.get(context));
                                break;

                            case "DEVICE_POWERS_UP":
                                // The battery condition test runs in a new play that carries its
                                // own completion event.
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class).build());
                                break;
                            case "DETECT_BLUETOOTH":
                            case "DETECT_SIM":
                            case "DEVICE_WIFI":
                            case "DEVICE_CELL_DATA":
                            case "MAGNETOMETER":
                            case "GYROSCOPE":
                            case "ACCELEROMETER":
                                // Each automated-check id opens a single-test screen and passes
                                // the item along with a flag saying it was opened from the results
                                // list.
                                PlayBuilder autoTestBuilder = new PlayBuilder();
                                autoTestBuilder.addPart(PartBuilder.Builder()
                                        .name("AutoTestsFragment")
                                        .param("TEST_ITEM", item).param("IS_FROM_RESULTS", Boolean.TRUE)
                                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                        .actionBarBack(true).title(context.getString(R.string.health_checker__automated_tests_screen_title))
                                        .orientation(Orientation.Portrait)
                                        .build());
                                Play autoTestPlay = autoTestBuilder.build();

                                PlayerActivity.run(context, autoTestPlay);
                                break;
                            case "DEVICE_BATTERY_HEALTH":
                            case "DEVICE_BATTERY_TEMPERATURE":
                                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                                break;
                            case "DEVICE_BATTERY_CHARGING":
                                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                                break;
                            case "DEVICE_BATTERY_DRAIN":
                                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                                break;
                            default:
                                // Any id not listed above is treated as a trade question id.
                                // Nothing launches when no question matches, because
                                // buildQuestionPlay returns null, or when the play has no parts.
                                Play play = buildQuestionPlay(item.id);
                                if (play != null && play.hasParts()) {
                                    PlayerActivity.run(context, play);
                                }
                                break;
                        }

                    } catch (NotAvailableException e) {
                        // Any launcher in the switch may throw this; the user sees the item id
                        // followed by "not available".
                        Toast.makeText(context, item.id + " not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onItemClicked(int position) {
            }
        };
    }

    public void submitBmpTestResult(TestResult testResult) {
        // Shown here and removed in both upload callbacks, so it stays visible until the request
        // either succeeds or fails.
        ProgressBar.add(requireActivity());
        SettingsAdapter settingsAdapter = new SettingsAdapter(this.context);
        BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
        List<BmpTestResult> bmpResultList = new ArrayList<>();

        // For "display-lcd-crack", the only name onTestResult sends here, the result list stays
        // empty and testResult stays non-null, so the screen crack report is attached. Any other
        // name adds one entry with its name and state and nulls testResult, so no crack details go
        // with it.
        if (!testResult.getName().equalsIgnoreCase("display-lcd-crack")) {
            BmpTestResult bmpTestResult = new BmpTestResult();
            bmpTestResult.setName(testResult.getName());
            bmpTestResult.setResult(testResult.getState());
            bmpResultList.add(bmpTestResult);
            testResult = null;
        }
        bmpTestResultDto.setTestResultList(bmpResultList);
        // The asset id comes from settings and the journey id from the hub settings.
        bmpTestResultDto.setBlanccoAssetId(settingsAdapter.getBlanccoAssetId());
        bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());
        ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
        // Screen crack details are only attached for the crack test itself
        if (testResult != null) {
            SdkUtils sdkUtils = new SdkUtils(context);
            reportDetailsDto = sdkUtils.getScreenCrackResultsForISDK(reportDetailsDto);
        }
        bmpTestResultDto.setReportDetailsDto(reportDetailsDto);
        uploadBmpResults(bmpTestResultDto);
    }

    public final Play buildQuestionPlay(String questionId) {
        PlayComposer playComposer = new PlayComposer(context);
        ConditionQuestionUtils questionUtils = new ConditionQuestionUtils(context);
        // The first question whose id equals questionId exactly gives a one-part play with the
        // questions-complete event; null is returned when none match.
        for (Question question : questionUtils.getQuestionsForDisplay()) {
            if (question.getQuestionId().equals(questionId)) {
                playComposer.addPart(DeviceConditionView.Builder(context, ConditionQuestionsFragment.class).setQuestion(question).build().backStack(true));
                return playComposer.buildWithEvent(DeviceConditionScene.QuestionsCompleteEvent.class);
            }
        }

        return null;
    }

    public final void uploadBmpResults(BmpTestResultDto bmpTestResultDto) {
        TestResultUploadWS testResultUploadWS = new TestResultUploadWS(context);
        Call<ResponseBody> call = testResultUploadWS.uploadBmpTestResults(true, bmpTestResultDto);
        // The call runs asynchronously, so the callbacks may fire after the fragment has been
        // detached.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                ProgressBar.remove();
                // The error dialog uses requireActivity(), which throws when the fragment is not
                // attached, so the error is shown only while the fragment is added and has an
                // activity.
                if (DeviceConditionFragment.this.isAdded() && DeviceConditionFragment.this.getActivity() != null) {
                    showErrorDialog(ErrorUtils.getErrorMessage(context, t));
                }
            }

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                ProgressBar.remove();
                // A successful response needs nothing more than removing the progress bar. A
                // non-2xx response shows the failure message, under the same attached check as
                // onFailure.
                if (!response.isSuccessful() && DeviceConditionFragment.this.isAdded() && DeviceConditionFragment.this.getActivity() != null) {
                    showErrorDialog(ErrorUtils.getFailureMessage(context, response));
                }

            }
        });
    }

    private void showErrorDialog(String errorMessage) {
        // Cannot be cancelled, so the user must choose: OK just closes the dialog, and Cancel also
        // cancels the player's navigation.
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, i) -> dialog.dismiss())
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, i) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                })
                .create();
        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Registered with the player from subscribeCompletionEvent and created by reflection there, so
     * it keeps the implicit public no-argument constructor.
     */
    public static class TradeInCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean cancelled) {
            // Trade info is submitted whether or not the player was cancelled, using the current
            // trade info or the stored one from the diagnostics session.
            TradeManager.get(context).submitTradeInfo(player.getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
        }
    }
}
