/*
 * Shows the final summary that lists each evaluated test and lets the user rerun one from its row.
 * The list comes from the diagnostics session, with the Bluetooth and SIM entries moved to the
 * end, and is shown in a RecyclerView. New results arrive through TestResultBus, and question
 * answers arrive through QuestionEvents while the fragment is selected. Both paths end in
 * onResume, which reloads the list and posts it to the adapter on the main thread. A chevron tap
 * maps the item id to a test launcher, an intro, an auto-test play or a single stored question,
 * whose completion event raises the answer event again.
 */
package com.fenvilix.validation.validation.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.deviceinfo.utils.DeviceDetailsPlay;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.faultcheck.ui.SingleAutoTestFragment;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.trade.ui.ConditionPlayBuilder;
import com.fenvilix.healthchecker.trade.ui.DeviceConditionView;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;
import com.fenvilix.healthchecker.utils.RootedCheck;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.validation.QuestionEvents;
import com.fenvilix.validation.R;
import com.fenvilix.validation.devicehealth.ValidationTestManager;

import java.util.ArrayList;

/**
 * Fragment Screen for Final Test Summary
 */
public class ValidationResultsFragment extends GenericResultsFragment implements TestResultBus.TestResultInterface {
    public final String TAG = "VALIDATION_POL_TAG";
    public RecyclerView conditionRecyclerView;
    /**
     * Backing list for chevron clicks. It starts empty and is refilled by onResume, so it holds
     * whatever was last sent to the adapter.
     */
    public ArrayList<EvaluationItem> resultList;
    public ConditionRecyclerAdapter conditionRecyclerAdapter;

    public ValidationResultsFragment() {
        resultList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Subscribed on every view creation so that onTestResult receives results from rerun
        // tests.
        TestResultBus.subscribeToTestResults(this);
        View v = inflater.inflate(getLayout(), container, false);

        conditionRecyclerView = v.findViewById(R.id.condition_recycler_view);

        // The layout from getLayout may not contain this button, hence the null check; when
        // present it opens the device details play with the current rooted status.
        AppCompatButton btn = v.findViewById(R.id.tradeInDeviceButton);
        if (btn != null) {
            btn.setText(context.getString(com.fenvilix.healthchecker.R.string.common__view_device_details));
            btn.setOnClickListener(view -> getPlayer().nav().launch(
                    new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context)));
        }

        initRecyclerView();

        return v;
    }

    /*
    * initialize recycler view
    */
    private void initRecyclerView() {
        ArrayList<EvaluationItem> reorderedResults = reorderTestResults();
        conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, reorderedResults);
        // Row taps go to the listener from getItemClickListener, which looks up positions in
        // resultList rather than in the list given to the adapter here.
        conditionRecyclerAdapter.setItemClickListener(getItemClickListener());
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);
    }

    /**
     * Both lists come from the session. Each entry titled Bluetooth or SIM card detected, ignoring
     * case, is removed from orderedResults and appended again, so those rows follow the rest.
     * Example: [Wifi, Bluetooth, Camera] becomes [Wifi, Camera, Bluetooth].
     */
    private ArrayList<EvaluationItem> reorderTestResults() {
        ArrayList<EvaluationItem> fromSummary = DiagnosticsSession.get(context).getResultSummaryList();
        ArrayList<EvaluationItem> orderedResults = DiagnosticsSession.get(context).getResultSummaryList();

        for (int i = 0; i < fromSummary.size(); i++) {
            if (fromSummary.get(i).title.equalsIgnoreCase("Bluetooth") || fromSummary.get(i).title.equalsIgnoreCase("SIM card detected")) {
                orderedResults.remove(fromSummary.get(i));
                orderedResults.add(fromSummary.get(i));
            }
        }
        return orderedResults;
    }

    @Override
    public void selected() {
        super.selected();
        // Answer updates are handled only while this fragment is selected; unSelected removes the
        // listener again by its interface type.
        QuestionEvents.getInstance(context).subscribe(answerUpdatedEvent);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        QuestionEvents.getInstance(context).unsubscribe(QuestionEvents.IAnswerUpdatedEvent.class);
    }

    /**
     * Its lambda parameter hides the context field. Every answer update re-runs onResume through
     * syncResultChange.
     */
    public final QuestionEvents.IAnswerUpdatedEvent answerUpdatedEvent = context -> syncResultChange();

    private void syncResultChange() {
        // Calls the lifecycle method directly to reuse its refresh logic, which also re-applies
        // the arrow listeners.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
        // The list is refreshed only while selected and once initRecyclerView has created the
        // adapter. The update is posted to the main looper so that it runs on the UI thread
        // whichever thread triggered it.
        if (isSelected()) {
            if (conditionRecyclerAdapter != null) {
                resultList = reorderTestResults();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> conditionRecyclerAdapter.onNewResults(resultList));
            }
        }
    }

    @Override
    public ItemClickListener getItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                Log.d(TAG, "onItemClicked()");
            }

            @Override
            public void onChevronClicked(int position, String selectedItemTitle) {
                Log.d(TAG, "onChevronClicked()");
                // Positions index resultList; an empty list or a null entry ends the click without
                // launching anything.
                if (resultList.isEmpty() || resultList.get(position) == null) {
                    return;
                }

                EvaluationItem selectedItem = resultList.get(position);

                try {
                    // Example: an item with id DISPLAY_LCD_PINK opens the DEVICE_MIRROR intro, the
                    // same intro used by DEVICE_GLASS and the other display defect ids.
                    switch (selectedItem.id) {
                        case "DEVICE_POWERS_UP":
                            // Power-up reruns the battery condition test as its own play, with
                            // BatteryConditionCompleteEvent handling its end.
                            PlayerActivity.run(context, PlayBuilder.Builder()
                                    .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                    .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class)
                                    .build());
                            break;
                        case "DEVICE_BUTTON_ALL":
                            PlayerActivity.run(context, ButtonTestsScene.get(context));
                            break;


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
                            Log.d(TAG, "launch Touch test()");
                            IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                            break;
                        case "DEVICE_BATTERY_HEALTH":
                            PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                            break;
                        case "DEVICE_BATTERY_DRAIN":
                            IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                            break;
                        case "DEVICE_BATTERY_CHARGING":
                            IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                            break;
                        case "DEVICE_REAR_CAPTURE":
                            PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_REAR_IMAGE_CAPTURE));
                            break;
                        case "ACCELEROMETER":
                        case "DETECT_BLUETOOTH":
                        case "DETECT_SIM":
                        case "GYROSCOPE":
                        case "MAGNETOMETER":
                        case "DEVICE_CELL_DATA":
                        case "DEVICE_WIFI":
                            // Sensor and connectivity checks reopen SingleAutoTestFragment for
                            // just this item, flagged IS_FROM_RESULTS, in portrait with a back
                            // arrow and the app name as its title.
                            PlayBuilder playBuilder = new PlayBuilder();
                            playBuilder.addPart(PartBuilder.Builder()
                                    .name("AutoTestsFragment")
                                    .param("TEST_ITEM", selectedItem)
                                    .param("IS_FROM_RESULTS", true)
                                    .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                    .actionBarBack(true)
                                    .title((new SettingsAdapter(context)).getAppName())
                                    .orientation(Orientation.Portrait)
                                    .build());
                            PlayerActivity.run(context, playBuilder.build());
                            break;
                        // Start Question banks test
                        default:
                            // Any other id is looked up among the stored questions; if none
                            // matches, getSingleQuestionPlay returns null and nothing is launched.
                            Log.d(TAG, "launch cosmetic question()");
                            Play p = getSingleQuestionPlay(selectedItem.id);
                            if (p != null && p.hasParts()) {
                                PlayerActivity.run(context, p);
                            }
                    }
                } catch (NotAvailableException e) {
                    // A launcher that cannot provide the test throws NotAvailableException, which
                    // is reported as a long toast naming the item id.
                    Toast.makeText(context, selectedItem.id + " not available", Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Returns a play for the first stored question whose id equals questionId exactly. The play is
     * one ValidationConditionFragment page kept on the back stack and ends with
     * QuestionsCompleteEvent. Returns null when no question matches.
     */
    private Play getSingleQuestionPlay(String questionId) {
        ConditionPlayBuilder playBuilder = new ConditionPlayBuilder(context);
        ValidationTestManager manager = new ValidationTestManager(context);
        for (Question question : manager.getStoredQuestions()) {
            if (question.getQuestionId().equals(questionId)) {
                playBuilder.add(DeviceConditionView.Builder(context, ValidationConditionFragment.class)
                        .setQuestion(question)
                        .build()
                        .backStack(true));
                return playBuilder.build(QuestionsCompleteEvent.class);
            }

        }
        return null;
    }

    @Override
    public void onTestResult(TestResult testResult) {
        // Each result from the bus is passed to sendResultToServer, and then the list is refreshed
        // through onResume.
        Log.d(TAG, "onTestResult()");
        // Send result to server
        sendResultToServer(testResult);

        syncResultChange();
    }

    /*
     * Completion event of a single question play
     */
    public static class QuestionsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // On success, the answer event reaches a results fragment that is currently selected
            // before the player moves on; on failure the play is cancelled.
            if (success) {
                Log.d("VALIDATION_POL_TAG", "QuestionsCompleteEvent onEvent()");
                QuestionEvents.getInstance(context).raiseAnswerUpdatedEvent();
                player.nav().goNext();
            } else {
                player.nav().cancel();
            }
        }
    }
}
