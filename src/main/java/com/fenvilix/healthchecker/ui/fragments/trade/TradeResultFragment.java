/*
 * Shows the diagnostics result summary of a trade-in flow as a list, and lets the user rerun the
 * test or question behind any row. onCreateView subscribes to TestResultBus, and the fragment
 * subscribes to answer-updated events while it is selected. Each test result or answer change
 * rebuilds the list through syncResultChange. That call also registers, once per fragment, a
 * completion event that passes the stored trade-in info to TradeManager. With the BMP APIs
 * enabled, a "display-lcd-crack" result is also uploaded. The progress bar is cleared in the
 * upload callbacks, and an error dialog is shown only while the fragment is still attached.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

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
import com.fenvilix.healthchecker.trade.ui.ConditionPlayBuilder;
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

import jaltaria.j.SingleAutoTestFragment;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TradeResultFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface{

    /**
     * Created in initRecyclerView; refreshViews does nothing while this is still null.
     */
    protected ConditionRecyclerAdapter conditionRecyclerAdapter;
    private RecyclerView conditionRecyclerView;
    /**
     * Holds the same ordered list the adapter shows, so a chevron position indexes straight into
     * it.
     */
    private ArrayList<EvaluationItem> testList = new ArrayList<>();
    private View view;
    /**
     * Keeps syncResultChange from subscribing ResultsFragmentComplete to the player more than
     * once.
     */
    private boolean completeEventAdded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Paired with the unsubscribe in onDestroyView, so results are delivered only while the
        // view exists.
        TestResultBus.subscribeToTestResults(this);
        view= inflater.inflate(R.layout.fragment_device_condition, container, false);
        conditionRecyclerView = view.findViewById(R.id.condition_recycler_view);
        AppCompatButton tradeInDeviceButton = view.findViewById(R.id.tradeInDeviceButton);

        // With the library-tests feature on, the button opens device details built with the
        // current root check; otherwise it completes the player without a back stack.
        if(getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled)){
            tradeInDeviceButton.setText(context.getString(R.string.common__view_device_details));
            tradeInDeviceButton.setOnClickListener(view1 -> getPlayer().nav().launch(new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context)));
        } else {
            tradeInDeviceButton.setOnClickListener(view1 -> getPlayer().nav().backStack(false).complete());
        }
        initRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is set again on each resume. The list is also reloaded, so results that
        // changed while the fragment was in the background appear.
        setArrowListeners();
        refreshViews();
        if (context.getResources().getBoolean(R.bool.isStoreTradeInFlow)) {
            // In the store trade-in flow the info dialog appears on every resume, not just the
            // first one.
            showInfoDialog();
        }
    }

    /**
     * The lambda ignores its context argument and only resyncs the list and the completion event.
     */
    private final TradeQuestionEvents.IAnswerUpdatedEvent answerUpdatedEvent = context -> syncResultChange();

    @Override
    public void selected() {
        super.selected();
        // The registration lasts from selected to unSelected, which removes it again by listener
        // class.
        TradeQuestionEvents.get(context).register(answerUpdatedEvent);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        TradeQuestionEvents.get(context).unregister(TradeQuestionEvents.IAnswerUpdatedEvent.class);
    }

    private void syncResultChange() {
        refreshViews();
        try {
            if(!completeEventAdded){
                // Goes through Class.newInstance, so ResultsFragmentComplete must keep a public
                // no-argument constructor; any reflection error is only printed, and the flag
                // stays false.
                getPlayer().getEvents().subscribe((ResultsFragmentComplete) ResultsFragmentComplete.class.newInstance());
                completeEventAdded = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        // Called only from onCreateView, after conditionRecyclerView is found, since it sets the
        // layout manager, divider decoration and adapter on it.
        testList = reorderTestResults();
        conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, testList);
        conditionRecyclerAdapter.setItemClickListener(getItemClickListener());
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);
    }

    public void setArrowListeners() {
        // Key events on the root view go to the accessibility override, which decides whether each
        // one is consumed.
        view.setOnKeyListener((v, keyCode, event) ->
                AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    private void refreshViews() {
        if (conditionRecyclerAdapter != null) {
            testList = reorderTestResults();
            // The adapter gets the new list object, and testList is replaced too, so chevron
            // positions stay aligned with what is drawn.
            conditionRecyclerAdapter.onNewResults(testList);
        }
    }

    /**
     * Pulls the session summary twice. It scans the first copy by index and, in the second, moves
     * each item whose title matches either name to the end, in the order met. Titles match
     * ignoring case.
     */
    private ArrayList<EvaluationItem> reorderTestResults() {
        ArrayList<EvaluationItem> diagnosticsTestList = DiagnosticsSession.get(context).getResultSummaryList();
        ArrayList<EvaluationItem> orderedList = DiagnosticsSession.get(context).getResultSummaryList();

        // Bluetooth and SIM results are moved to the end of the list
        for (int index = 0; index < diagnosticsTestList.size(); index++) {
            if (diagnosticsTestList.get(index).title.equalsIgnoreCase("Bluetooth")
                    ||
                    diagnosticsTestList.get(index).title.equalsIgnoreCase("SIM card detected")) {
                // remove then add moves the item to the tail. For example, when the two calls
                // yield separate lists [Bluetooth, Wi-Fi, SIM card detected, Camera], this gives
                // [Wi-Fi, Camera, Bluetooth, SIM card detected].
                orderedList.remove(diagnosticsTestList.get(index));
                orderedList.add(diagnosticsTestList.get(index));
            }
        }
        return orderedList;
    }

    private ItemClickListener getItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {

            }

            @Override
            public void onChevronClicked(int position, String action) {
                // A null entry at the position is skipped, so no test starts.
                if (testList.get(position) != null) {
                    EvaluationItem item = testList.get(position);

                    // Any launcher below that throws NotAvailableException is caught and reported
                    // with a long toast naming the item id.
                    try {
                        Play play;
                        // Maps the result id to the flow that retests it. Ids without a case fall
                        // through to the condition question with the same id.
                        switch (item.id) {

                            case "DEVICE_POWERS_UP":
                                // Runs the battery-condition test in its own play, ending with the
                                // battery-condition complete event.
                                PlayBuilder powerUpBuilder = PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class);
                                PlayerActivity.run(context, powerUpBuilder.build());
                                break;

                            // All these glass and LCD ids share the one mirror intro.
                            case "DEVICE_GLASS":
                            case "DISPLAY_LCD_BLACK_INK_SPOTS":
                            case "DISPLAY_LCD_GHOST_IMAGES":
                            case "DISPLAY_LCD_PURPLE_INK_STAIN":
                            case "DISPLAY_LCD_VERTICAL_LINES":
                            case "DISPLAY_LCD_PINK":
                            case "DISPLAY_LCD_STAR":
                                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                                break;

                            case "DEVICE_PIXEL":
                                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                                break;

                            case "MICROPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                                break;
                            case "AUDIO_SPEAKER":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_SPEAKER);
                                break;
                            case "AUDIO_EARPIECE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_EARPIECE);
                                break;
                            case "AUDIO_HEADPHONE":
                                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_HEADPHONE);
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

                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;

                            // Health and temperature both reopen the battery status test.
                            case "DEVICE_BATTERY_HEALTH":
                            case "DEVICE_BATTERY_TEMPERATURE":
                                PlayerActivity.run(context,
                                        TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                                break;

                            case "DEVICE_BATTERY_DRAIN":
                                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                                break;

                            case "DEVICE_BATTERY_CHARGING":
                                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                                break;

                            case "DEVICE_BUTTON_ALL":
                                PlayerActivity.run(context, ButtonTestsScene.get(context));
                                break;

                            case "ACCELEROMETER":
                            case "GYROSCOPE":
                            case "MAGNETOMETER":
                            case "DEVICE_WIFI":
                            case "DETECT_SIM":
                            case "DEVICE_CELL_DATA":
                            case "DETECT_BLUETOOTH":
                                // Sensor and connectivity ids reuse the single auto-test screen.
                                // The tapped item goes in as TEST_ITEM, and IS_FROM_RESULTS is
                                // true, in a portrait part with action-bar back enabled.
                                PlayBuilder autoContainerBuilder = new PlayBuilder();
                                autoContainerBuilder
                                        .addPart(
                                                PartBuilder.Builder()
                                                        .name("AutoTestsFragment")
                                                        .param("TEST_ITEM", item)
                                                        .param("IS_FROM_RESULTS", true)
                                                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                                        .actionBarBack(true)
                                                        .title(context.getString(R.string.health_checker__automated_tests_screen_title))
                                                        .orientation(Orientation.Portrait)
                                                        .build()
                                        );
                                Play autoContainer = autoContainerBuilder.build();
                                PlayerActivity.run(context, autoContainer);
                                break;

                            default:
                                // Starts nothing if no displayed question has this id or the play
                                // has no parts.
                                play = getSingleQuestionPlay(item.id);
                                if (play != null && play.hasParts()) {
                                    PlayerActivity.run(context, play);
                                }
                                break;
                        }
                    } catch (NotAvailableException e) {
                        Toast.makeText(context, item.id + " not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }


    /**
     * Searches the questions currently meant for display and wraps the first whose id equals
     * questionId in a one-question play. It returns null when none match.
     */
    private Play getSingleQuestionPlay(String questionId) {
        ConditionQuestionUtils conditionQuestionUtils = new ConditionQuestionUtils(context);
        List<Question> questionList = conditionQuestionUtils.getQuestionsForDisplay();

        ConditionPlayBuilder conditionPlayBuilder = new ConditionPlayBuilder(context);
        for (Question question : questionList) {
            if (question.getQuestionId().equals(questionId)) {
                // The condition view keeps back-stack navigation enabled, and the play ends with
                // the questions-complete event.
                conditionPlayBuilder.add(
                        DeviceConditionView
                                .Builder(context, TradeConditionFragment.class)
                                .setQuestion(question)
                                .build()
                                .backStack(true));
                return conditionPlayBuilder.build(DeviceConditionScene.QuestionsCompleteEvent.class);
            }
        }
        return null;
    }


    @Override
    public void onTestResult(final TestResult result) {
        // Only the "display-lcd-crack" result is uploaded, and only with the BMP APIs enabled;
        // every result still resyncs the list.
        if(context.getResources().getBoolean(R.bool.bmp_apis_enabled)) {
            if (result.getName().equalsIgnoreCase("display-lcd-crack")){
                sendResultToServer(result);
            }
        }

        syncResultChange();
    }

    /**
     * Builds the upload body and shows the progress bar, which doBmpUploadResults removes in both
     * callbacks.
     */
    public void sendResultToServer(final TestResult result){
        ProgressBar.add(requireActivity());

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        BmpTestResultDto dto = new BmpTestResultDto();

        List<BmpTestResult> results = new ArrayList<>();
        TestResult tempDto = result;
        ReportDetailsDto detailsDto = new ReportDetailsDto();

        // For a "display-lcd-crack" result the result list stays empty and tempDto keeps the
        // result, so the report details come from the SDK screen-crack results. For any other
        // name, such as "wifi", one name/state entry is added and an empty ReportDetailsDto is
        // sent.
        if (!result.getName().equalsIgnoreCase("display-lcd-crack")) {
            BmpTestResult bmpTestResult = new BmpTestResult();
            bmpTestResult.setName(result.getName());
            bmpTestResult.setResult(result.getState());
            results.add(bmpTestResult);
            tempDto = null;
        }

        dto.setTestResultList(results);

        // Asset id and journey id come from stored settings and the hub settings, not from the
        // test result.
        dto.setBlanccoAssetId(settingsAdapter.getBlanccoAssetId());
        dto.setJourneyId(Hub.getSettings(context).getJourneyId());
        dto.setReportDetailsDto(tempDto != null ? new SdkUtils(context).getScreenCrackResultsForISDK(detailsDto) : detailsDto);
        doBmpUploadResults(dto);
    }

    private void doBmpUploadResults(BmpTestResultDto dto) {
        // Asynchronous: the callbacks arrive later, possibly after the fragment has left its
        // activity.
        Call<ResponseBody> call = new TestResultUploadWS(context).uploadBmpTestResults(true, dto);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Cleared first so the spinner never outlives the call, whether or not the
                // response is successful.
                ProgressBar.remove();

                if (!response.isSuccessful()) {
                    // requireActivity in alertDialog would throw once detached, so a late error is
                    // dropped here.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    // A successful response needs no further action; only a non-2xx response
                    // raises the dialog.
                    alertDialog(ErrorUtils.getFailureMessage(context, response));
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                ProgressBar.remove();
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Network or conversion failures get a message built from the throwable instead of
                // the response.
                alertDialog(ErrorUtils.getErrorMessage(context, t));

            }
        });
    }

    private void alertDialog(String message) {
        // Not cancelable, so the user must choose. OK only closes the dialog, while Cancel also
        // cancels the player navigation.
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok),
                        (dialog, which) -> dialog.dismiss())
                .setNegativeButton(context.getString(R.string.common__cancel),
                        (dialog, which) -> {
                            dialog.dismiss();
                            getPlayer().nav().cancel();
                        }).create();
        alertDialog.show();
        // AlertDialog creates its buttons only once shown, so the button colors are applied after
        // show().
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Registered through syncResultChange; on completion it hands the current or stored device
     * trade-in info to TradeManager. It does this whether or not the player was cancelled.
     */
    public static class ResultsFragmentComplete implements ICompleteEvent {

        @Override
        public void onEvent(final Context context,final IPlayer player, final boolean isCancel) {
            TradeManager.get(context).process(player.getActivity(), DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
        }
    }

    private void showInfoDialog() {
        // The title is the app name from settings, and the dialog can only be closed with its OK
        // button.
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(new SettingsAdapter(
                        context).getAppName())
                .setMessage(context.getString(R.string.health_checker__results_summary_dialog_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok_upper),
                        (dialog, which) -> dialog.dismiss()).create();
        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }
}
