/*
 * Lists the diagnostics session's result summary in a recycler, with Bluetooth and SIM entries
 * moved to the end. A tap on an entry's chevron opens, by the entry's ID, the matching test, intro
 * or single-test play, or a one-question cosmetic play. Finishing that cosmetic play raises an
 * answer-updated event. While the fragment is selected, that event and every test result from the
 * bus call syncResultChange. syncResultChange resets the stored insurance validity status and runs
 * the onResume refresh again, which reloads the list into the adapter.
 */
package com.fenvilix.insurance.views;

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
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.recycler.SimpleLineDecoration;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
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
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.cosmetic.questions.QuestionEvents;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.webservices.PreSalesInsuranceValidityWebCall;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityDTO;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsuranceResultsFragment extends GenericResultsFragment implements TestResultBus.TestResultInterface {
    public String TAG = "POL_TAG";
    public ArrayList<EvaluationItem> resultList = new ArrayList<>();
    public RecyclerView conditionRecyclerView;
    public ConditionRecyclerAdapter conditionRecyclerAdapter;
    /**
     * Name of the preferences file passed to HelperClass, both when the validity status is reset
     * and when it is saved.
     */
    public final String SHAREDPREF_INSURANCE = "InsurancePrefsFile";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subscription starts before the layout exists, so a result delivered now reaches
        // onTestResult, and through onResume the adapter null check keeps the refresh from running
        // early.
        TestResultBus.subscribeToTestResults(this);

        View layout = inflater.inflate(getLayout(), container, false);

        conditionRecyclerView = layout.findViewById(R.id.condition_recycler_view);
        AppCompatButton tradeInDeviceButton = layout.findViewById(R.id.tradeInDeviceButton);

        // The layout comes from getLayout(), so it may lack this button; when it does, no details
        // action is wired.
        if (tradeInDeviceButton != null) {
            tradeInDeviceButton.setText(context.getString(com.fenvilix.healthchecker.R.string.common__view_device_details));
            // Checks whether the device is rooted at tap time and passes the result into the
            // device details play.
            tradeInDeviceButton.setOnClickListener(v -> getPlayer().nav().launch(new DeviceDetailsPlay(new RootedCheck()
                    .isDeviceRooted())
                    .getPlay(context)));
        }
        initRecyclerView();
        return layout;
    }

    /**
     * Must run after conditionRecyclerView is assigned. The adapter starts with a freshly
     * reordered list, and the tap listener is attached before the adapter is set on the view.
     */
    public final void initRecyclerView() {
        ArrayList<EvaluationItem> evaluationList = reorderTestResults();
        conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, evaluationList);
        conditionRecyclerAdapter.setItemClickListener(getItemClickListener());

        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);

    }

    /**
     * Moves each entry whose title is "Bluetooth" or "SIM card detected" (ignoring case) to the
     * end of the list, in the order it was found. Example: Battery, Bluetooth, Camera, SIM card
     * detected becomes Battery, Camera, Bluetooth, SIM card detected.
     */
    public final ArrayList<EvaluationItem> reorderTestResults(){
        ArrayList<EvaluationItem> currentWebList = DiagnosticsSession.get(context).getResultSummaryList();
        ArrayList<EvaluationItem> reorderList = DiagnosticsSession.get(context).getResultSummaryList();
        for(int i=0; i<currentWebList.size(); i++){
            if(currentWebList.get(i).title.equalsIgnoreCase("Bluetooth") || currentWebList.get(i).title.equalsIgnoreCase("SIM card detected")){
                    //move to the end of list
                    reorderList.remove(currentWebList.get(i));
                    reorderList.add(currentWebList.get(i));
            }
        }
        return reorderList;
    }
    /**
     * Answer updates are only listened for while the fragment is selected; unSelected removes the
     * listener again by its interface type.
     */
    @Override
    public void selected(){
        super.selected();
        QuestionEvents.getInstance(context).subscribe(answerUpdatedEvent);
    }

    @Override
    public void unSelected(){
        super.unSelected();
        QuestionEvents.getInstance(context).unsubscribe(QuestionEvents.IAnswerUpdatedEvent.class);
    }

    /**
     * The lambda ignores the context it receives and uses the fragment's own context through
     * syncResultChange.
     */
    public final QuestionEvents.IAnswerUpdatedEvent answerUpdatedEvent = context -> syncResultChange();

    /**
     * Resets the stored validity status before the refresh, so the validity saved for earlier
     * results does not outlast a change. Calling onResume directly reuses its refresh, which only
     * acts when the fragment is selected and the adapter exists.
     */
    public final void syncResultChange() {
       new HelperClass().resetInsuranceValidityStatus(context,SHAREDPREF_INSURANCE);
       onResume();
    }

    /**
     * Shows a progress bar and requests eligibility for the tag code and the insurance test
     * session ID. A successful reply has its body saved to the preferences file. A non-success
     * reply only hides the bar. A network failure hides the bar and shows an error alert with a
     * readable message.
     */
    public final void getInsuranceStatus() {
        ProgressBar.add(this.requireActivity());
        PreSalesInsuranceValidityWebCall clientAuthWebCall = new PreSalesInsuranceValidityWebCall(context);
        Call<EligibilityDTO> call = clientAuthWebCall.requestValidity(context, Hub.getSettings(context).getTagCode(), ClientSettings.getInsuranceTestSessionId(context));
        call.enqueue(new Callback<EligibilityDTO>() {

            @Override
            public void onResponse(@NotNull Call<EligibilityDTO> call, @NotNull Response<EligibilityDTO> response) {
                ProgressBar.remove();
                if (!response.isSuccessful()) {
                    return;
                }

                EligibilityDTO insuranceValidityDTO = response.body();
                new HelperClass().saveInsuranceValidityStatus(context, insuranceValidityDTO, SHAREDPREF_INSURANCE);
            }

            @Override
            public void onFailure(@NotNull Call<EligibilityDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                String errorMessage = ErrorUtils.getErrorMessage(context, t);
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errorMessage);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        setArrowListeners();
        if (isSelected()) {
          if(conditionRecyclerAdapter!=null) {
              // resultList is replaced here, and the chevron handler indexes into it, so chevron
              // taps work only after a selected resume has filled it.
              resultList = reorderTestResults();
              // Posting to the main looper queues the adapter update as its own UI-thread message,
              // so it runs on the main thread even when this refresh is reached from a bus or
              // event callback.
              new Handler(Looper.getMainLooper()).post(() -> conditionRecyclerAdapter.onNewResults(resultList));
          }
        }
    }

    @Override
    public ItemClickListener getItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Tapping the row body only logs; only the chevron navigates.
                Log.d(TAG, "onItemClicked()");
            }

            @Override
            public void onChevronClicked(int position, String arrowClick) {
                Log.d(TAG, "onChevronClicked()");
                // Taps are ignored while resultList is empty or the entry at that position is
                // null.
                if (!resultList.isEmpty() && (resultList.get(position) != null)) {
                    EvaluationItem result = resultList.get(position);
                    try {
                        // Each case routes by the entry's ID: some IDs launch a test play or an
                        // intro directly, some build a single auto-test play for the entry, and
                        // any unknown ID is treated as a cosmetic question ID.
                        switch (result.id) {
                            case "DEVICE_POWERS_UP"://Navigate to Battery Condition test
                                PlayerActivity.run(context, PlayBuilder.Builder()
                                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class)
                                        .build());
                                break;
                            case "DETECT_BLUETOOTH"://Navigate to Bluetooth fragment
                            case "DETECT_SIM"://Navigate to SIM fragment
                                // The single auto-test part carries the tapped entry and an
                                // IS_FROM_RESULTS flag, runs in portrait with a back arrow, and is
                                // titled with the app name.
                                PlayBuilder testSingleAutoPlay = new PlayBuilder();
                                Play singleAutoPlay = testSingleAutoPlay.addPart(PartBuilder.Builder()
                                        .name("AutoTestsFragment")
                                        .param("TEST_ITEM", result)
                                        .param("IS_FROM_RESULTS",true)
                                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                        .actionBarBack(true)
                                        .title(new SettingsAdapter(context).getAppName())
                                        .orientation(Orientation.Portrait)
                                        .build())
                                        .build();

                                PlayerActivity.run(context, singleAutoPlay);
                                break;
                            //Faults Navigation
                            case "DISPLAY_LCD_PINK"://Navigate to Pink Screen Fault
                            case "DISPLAY_LCD_BLACK_INK_SPOTS"://Navigate to Black Ink Spots Fault
                            case "DISPLAY_LCD_GHOST_IMAGES"://Navigate to Ghost image Fault
                            case "DISPLAY_LCD_PURPLE_INK_STAIN"://Navigate to Purple ink Fault
                            case "DISPLAY_LCD_VERTICAL_LINES"://Navigate to Vertical line Fault
                            case "DISPLAY_LCD_STAR"://Navigate to Crack Screen Fault
                                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                                break;
                            case "DEVICE_BUTTON_ALL"://Navigate to Button test
                                PlayerActivity.run(context, ButtonTestsScene.get(context));
                                break;
                            case "DEVICE_PIXEL"://Navigate to Pixel test
                                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                                break;
                            case "DEVICE_TOUCH"://Navigate to Touch test
                                Log.d(TAG, "launch Touch test()");
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;
                            case "DEVICE_GLASS"://Navigate to Glass Crack detection
                                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                                break;
                            case "DEVICE_BATTERY_HEALTH"://Navigate to Battery Health Fragment
                                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                                break;
                            case "DEVICE_BATTERY_DRAIN"://Navigate to Battery Drain Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                                break;
                            case "DEVICE_BATTERY_CHARGING"://Navigate to Battery Charging Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                                break;
                            case "DEVICE_CELL_DATA"://Navigate to Cell Data Fragment
                            case "DEVICE_WIFI"://Navigate to Wifi Fragment
                            case "ACCELEROMETER"://Navigate to Accelerometer Fragment
                            case "GYROSCOPE"://Navigate to Gyroscope Fragment
                            case "MAGNETOMETER"://Navigate to Magnetometer Fragment
                                // Same single auto-test play as the Bluetooth and SIM case, built
                                // for connectivity and motion sensor entries.
                                PlayBuilder testSingleAutoPlay2 = new PlayBuilder();
                                Play singleAutoPlay2 = testSingleAutoPlay2.addPart(PartBuilder.Builder()
                                        .name("AutoTestsFragment")
                                        .param("TEST_ITEM", result)
                                        .param("IS_FROM_RESULTS",true)
                                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                                        .actionBarBack(true)
                                        .title(new SettingsAdapter(context).getAppName())
                                        .orientation(Orientation.Portrait)
                                        .build())
                                        .build();

                                PlayerActivity.run(context, singleAutoPlay2);
                                break;
                            case "CAMERA_FRONT"://Navigate to Front Camera Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT);
                                break;
                            case "CAMERA_BACK"://Navigate to Rear Camera Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK);
                                break;
                            case "CAMERA_FRONT_FLASH"://Navigate to Front Camera Flash Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
                                break;
                            case "CAMERA_BACK_FLASH"://Navigate to Rear Camera Flash Fragment
                                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                                break;
                            // Each audio ID opens the intro of the same name for microphone,
                            // speaker, earpiece or headphone.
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
                            // Runs the rear image capture test directly, with no intro.
                            case "DEVICE_REAR_CAPTURE":
                                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_REAR_IMAGE_CAPTURE));
                                break;
                            default://Navigate to Cosmetic Fragment
                                Log.d(TAG, "launch cosmetic question()");
                                Play cosmeticsQuestionPlay = getSingleQuestionPlay(result.id);
                                // Nothing launches when no stored question has this ID (null) or
                                // the built play has no parts.
                                if (cosmeticsQuestionPlay != null && cosmeticsQuestionPlay.hasParts())
                                    PlayerActivity.run(context, cosmeticsQuestionPlay);
                                break;
                        }
                    } catch (NotAvailableException e) {
                        Toast.makeText(context, result.id + " not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Looks up the first stored question whose ID matches. For that question it builds a one-view
     * condition play that uses InsuranceConditionFragment, so the answer is saved to the stored
     * questions, and it ends with QuestionsCompleteEvent. It returns null when no question
     * matches.
     */
    public final Play getSingleQuestionPlay(String question_id) {

        ConditionPlayBuilder builder = new ConditionPlayBuilder(context);
        InsuranceTestManager manager = new InsuranceTestManager(context);
        List<Question> questions = manager.getStoredQuestions();
        for (Question question : questions) {
            if (question.getQuestionId().equals(question_id)) {
                builder.add(DeviceConditionView.Builder(context, InsuranceConditionFragment.class)
                        .setQuestion(question)
                        .build().backStack(true));
                return builder.build(QuestionsCompleteEvent.class);
            }
        }
        return null;
    }

    /**
     * Every result is handled, whatever kind it is, by the same reset-and-refresh path.
     */
    @Override
    public void onTestResult(TestResult testResult) {
        Log.d(TAG, "onTestResult()");
       syncResultChange();
    }


    /**
     * Runs when the single-question play ends. When it completes, it raises the answer-updated
     * event, which triggers syncResultChange on a selected results fragment, and then advances the
     * player. When it does not complete, it cancels the play.
     */
    public static class QuestionsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                Log.d("POL_TAG", "QuestionsCompleteEvent onEvent()");
                QuestionEvents.getInstance(context).raiseAnswerUpdatedEvent();

                player.nav().goNext();

            } else player.nav().cancel();
        }
    }

}
