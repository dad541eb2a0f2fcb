/*
 * Shows the device-condition result list, lets the user rerun one item from it, and uploads a
 * display-crack result while BMP is enabled. onCreateView subscribes to TestResultBus and fills
 * the recycler from the DiagnosticsSession summary, with the Bluetooth and SIM rows moved to the
 * end. onResume, which selected also calls, reloads the resultList field and posts it to the
 * adapter on the main looper. A chevron tap maps its position through resultList to a test play,
 * an intro or a single condition question. onTestResult feeds sendResultToServer, which builds the
 * BMP DTO and passes it to doBmpUploadResults. onDestroyView ends the bus subscription.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.ui.SingleAutoTestFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCReportDTO;
import com.fenvilix.healthchecker.lease.scenes.CosmeticQsScene;
import com.fenvilix.healthchecker.lease.views.CosmeticQsView;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.FaultCheckTestManager;
import com.fenvilix.healthchecker.session.bmp.BmpTestResult;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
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

import jaltaria.lease.ConditionAnswerFragment;
import jaltaria.tradein2.PlayComposer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GenericResultsFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {
  /**
   * Built in initRecyclerView; onResume refreshes it only when it is non-null.
   */
  protected ConditionRecyclerAdapter conditionRecyclerAdapter;
  /**
   * Assigned only in onResume, because initRecyclerView fills the adapter from its own local list.
   * The chevron listener therefore maps positions against the list that the latest onResume
   * loaded, and finds it empty until then.
   */
  private ArrayList<EvaluationItem> resultList = new ArrayList<>();
  private RecyclerView conditionRecyclerView;
  /**
   * Optional event set through setCompleteEvent; it is subscribed to this fragment's player before
   * each chevron launch.
   */
  private ICompleteEvent completeEvent;
  /**
   * Kept so setArrowListeners can attach the key listener; it is null until onCreateView runs.
   */
  private View view;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the subscribe in onCreateView, so each created view has exactly one registration
    // and it ends when the view goes away.
    TestResultBus.unsubscribeFromTestResults(this);
  }

  /**
   * Both outcomes remove the progress bar that sendResultToServer added. A transport failure or a
   * non-success HTTP status shows the error dialog only while the fragment is attached.
   */
  private void doBmpUploadResults(BmpTestResultDto bmpTestResultDto) {
    // The call is enqueued, so either callback may arrive after the fragment has been detached;
    // hence the isAdded and activity checks before any dialog is shown.
    new TestResultUploadWS(context).uploadBmpTestResults(true, bmpTestResultDto).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        ProgressBar.remove();
        // alertDialog calls requireActivity, which throws when the fragment is detached, so the
        // dialog is skipped in that case.
        if (isAdded() && getActivity() != null) {
          alertDialog(ErrorUtils.getErrorMessage(context, t));
        }
      }

      @Override
      public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        ProgressBar.remove();
        // A successful response needs no further action once the progress bar is gone.
        if (!response.isSuccessful() && isAdded() && getActivity() != null) {
          alertDialog(ErrorUtils.getFailureMessage(context, response));
        }
      }
    });
  }

  /**
   * Builds a non-cancelable error dialog, so back and outside taps do not close it. OK only
   * dismisses it, while Cancel also cancels the player's current navigation.
   */
  private void alertDialog(String message) {
    final AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(context.getString(R.string.common__error))
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.common__ok),
                    (dialog, which) -> dialog.dismiss())

            .setNegativeButton(context.getString(R.string.common__cancel),
                    (dialog, which) -> {
                      dialog.dismiss();
                      getPlayer().nav().cancel();
                    })
            .create();
    alertDialog.show();
    // AlertDialog creates its buttons only when it is shown, so coloring them has to come after
    // show().
    FirebaseColor.applyColorToAlertButtons(alertDialog);
  }

  /**
   * Returns a one-part play for the first displayed condition question whose id equals questionId.
   * The play completes with CosmeticQsCompleteEvent. It returns null when no question matches.
   */
  private Play getSingleQuestionPlay(String questionId) {
    PlayComposer playComposer = new PlayComposer(context);
    ArrayList<Question> quests = new ConditionQuestionUtils(context).getQuestionsForDisplay();
    for (Question q: quests) {
      if (q.getQuestionId().equals(questionId)) {

        playComposer.addPart(
                CosmeticQsView.Builder(context, ConditionAnswerFragment.class).setQuestion(q).build().backStack(false));
        return playComposer.buildWithEvent(CosmeticQsScene.CosmeticQsCompleteEvent.class);
      }
    }
    return null;
  }

  /**
   * Relies on conditionRecyclerView having been looked up first, so onCreateView calls this after
   * findViewById.
   */
  private void initRecyclerView() {
    ArrayList<EvaluationItem> resultList = reorderTestResults();
    conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, resultList);
    conditionRecyclerAdapter.setItemClickListener(getItemClickListener());
    conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    conditionRecyclerView.addItemDecoration(new SimpleLineDecoration(context));
    conditionRecyclerView.setAdapter(conditionRecyclerAdapter);
  }

  /**
   * Returns reordered test result list
   * @return reordered test result list where SIM card detected and Bluetooth appear as last
   */
  private ArrayList<EvaluationItem> reorderTestResults(){
    ArrayList<EvaluationItem> resultsList = DiagnosticsSession
            .get(context)
            .getResultSummaryList();

    ArrayList<EvaluationItem> updatedResultsList = DiagnosticsSession
            .get(context)
            .getResultSummaryList();

    // Rows match on title, ignoring case, not on id. Each match is taken out of updatedResultsList
    // with List.remove(Object), which drops the first equal element, and is then appended to its
    // end.
    for (int i = 0; i < resultsList.size(); i++) {
      if (resultsList.get(i).title.equalsIgnoreCase("Bluetooth") ||
              resultsList.get(i).title.equalsIgnoreCase("SIM card detected")){
        updatedResultsList.remove(resultsList.get(i));
        updatedResultsList.add(resultsList.get(i));
      }
    }
    return updatedResultsList;
  }

  public int getLayout() {
    return R.layout.fragment_device_condition;
  }

  /**
   * Only chevron taps do anything; row taps are ignored.
   */
  public ItemClickListener getItemClickListener() {
    return new ItemClickListener() {
      @Override
      public void onItemClicked(int position) {

      }

      @Override
      public void onChevronClicked(int position, String item) {
        // Skips the tap when onResume has not loaded resultList yet or the row is null.
        if (!resultList.isEmpty() && resultList.get(position) != null) {
          if (completeEvent != null) {
            // Registered on this fragment's player on every tap, before the launch.
            getPlayer().getEvents().subscribe(completeEvent);
          }
          EvaluationItem result = resultList.get(position);
          try {
            // Ids not listed here fall through to default, which treats the id as a condition
            // question id.
            switch (result.id) {
              case "DEVICE_BUTTON_ALL" :
                PlayerActivity.run(context, ButtonTestsScene.get(context));
                break;
              case "CAMERA_BACK":
                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK);
                break;
              case "CAMERA_BACK_FLASH":
                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                break;
              case "CAMERA_FRONT":
                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT);
                break;
              case "CAMERA_FRONT_FLASH":
                IntroLauncher.launch(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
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
              case "MICROPHONE":
                IntroLauncher.launch(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                break;
              case "GYROSCOPE":
              case "DEVICE_WIFI":
              case "DEVICE_CELL_DATA":
              case "MAGNETOMETER":
              case "ACCELEROMETER":
              case "DETECT_SIM":
              case "DETECT_BLUETOOTH":
                // Sensor and connectivity rows rerun just that item in SingleAutoTestFragment.
                // TEST_ITEM carries the row and IS_FROM_RESULTS marks where the request came from.
                PlayBuilder playBuilder = new PlayBuilder();
                playBuilder.addPart(PartBuilder.Builder()
                        .name("AutoTestsFragment")
                        .param("TEST_ITEM", result)
                        .param("IS_FROM_RESULTS", true)
                        .fragment(SingleAutoTestFragment.class, "DeviceHealth/SingleAutoTestFragment")
                        .actionBarBack(true)
                        .title(new SettingsAdapter(context).getAppName())
                        .orientation(Orientation.Portrait)
                        .build());
                Play play = playBuilder.build();
                PlayerActivity.run(context, play);
                break;
              // Reruns the battery-condition test with BatteryConditionCompleteEvent attached as
              // its completion event.
              case "DEVICE_POWERS_UP":
                PlayerActivity.run(context, PlayBuilder.Builder()
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                        .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class).build());
                break;
              case "DEVICE_BATTERY_HEALTH":
                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_BATTERY_STATUS));
                break;
              // Every glass and LCD-defect row opens the same mirror intro.
              case "DEVICE_GLASS":
              case "DISPLAY_LCD_VERTICAL_LINES":
              case "DISPLAY_LCD_PINK":
              case "DISPLAY_LCD_STAR":
              case "DISPLAY_LCD_GHOST_IMAGES":
              case "DISPLAY_LCD_BLACK_INK_SPOTS":
              case "DISPLAY_LCD_PURPLE_INK_STAIN":
                IntroLauncher.launch(context, IntroType.DEVICE_MIRROR);
                break;
              case "DEVICE_BATTERY_DRAIN":
                IntroLauncher.launch(context, IntroType.DEVICE_BATTERY_DRAIN);
                break;
              case "DEVICE_TOUCH":
                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                break;
              case "DEVICE_PIXEL":
                IntroLauncher.launch(context, IntroType.DEVICE_PIXELS);
                break;
              case "DEVICE_REAR_CAPTURE":
                PlayerActivity.run(context, TestLauncher.getTest(context, TestType.DEVICE_REAR_IMAGE_CAPTURE));
                break;
              case "DEVICE_BATTERY_CHARGING":
                IntroLauncher.launch(context, IntroType.DEVICE_CHARGING);
                break;
              default:
                // An id with no matching question, or a play without parts, leaves the tap with no
                // effect.
                Play play1 = getSingleQuestionPlay(result.id);
                if (play1 != null && play1.hasParts()) {
                  PlayerActivity.run(context, play1);
                }
                break;
            }
          } catch (NotAvailableException e) {
            Toast.makeText(context, result.id+" not available", Toast.LENGTH_LONG).show();
          }
        }
      }
    };
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Subscribes on each view creation; onDestroyView removes it.
    TestResultBus.subscribeToTestResults(this);
    view = inflater.inflate(getLayout(), container, false);
    conditionRecyclerView = view.findViewById(R.id.condition_recycler_view);
    AppCompatButton tradeInDeviceButton = view.findViewById(R.id.tradeInDeviceButton);
    // The layout may lack this button, in which case the device-details entry is skipped.
    if (tradeInDeviceButton != null) {
      tradeInDeviceButton.setText(context.getString(R.string.common__view_device_details));
      tradeInDeviceButton.setOnClickListener(v -> {
        // The rooted check runs at tap time, not when the view is created.
        getPlayer().nav().launch(
                new DeviceDetailsPlay(new RootedCheck().isDeviceRooted()).getPlay(context));
      });
    }

    // Must follow the findViewById of conditionRecyclerView above.
    initRecyclerView();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    setArrowListeners();
    // Refreshes only while this fragment is selected and its adapter exists. Posting to the main
    // looper hands the new list to the adapter after the current message has finished.
    if (isSelected() && conditionRecyclerAdapter != null) {
      resultList = reorderTestResults();
      new Handler(Looper.getMainLooper()).post(
              () -> conditionRecyclerAdapter.onNewResults(resultList)
      );
    }
  }

  @Override
  public void onTestResult(@NonNull TestResult testResult) {
    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
    // Only results named "display-crack" (ignoring case) are uploaded, and only while BMP is
    // enabled.
    if(settingsAdapter.isBMPEnabled() && testResult.getName().equalsIgnoreCase("display-crack")){
      sendResultToServer(testResult);
    }
  }

  @Override
  public void selected() {
    super.selected();
    // Reuses the onResume refresh, so switching to this fragment reloads the list and reattaches
    // the key listener.
    onResume();
  }

  /**
   * Packs one test result into a BmpTestResultDto together with the asset id, the journey id and
   * the report details, then uploads it. doBmpUploadResults removes the progress bar added here.
   */
  public void sendResultToServer(TestResult testResult) {
    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
    if(settingsAdapter.isBMPEnabled()) {
      // requireActivity throws if the fragment is not attached.
      ProgressBar.add(requireActivity());
      BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
      List<BmpTestResult> bmpTestResultList = new ArrayList<>();
      List<String> testResultNameList = new ArrayList<>();
      TestResult screenCrackResult;
      // A "display-lcd-crack" result returns before any DTO is built.
      if(testResult.getName().equalsIgnoreCase("display-lcd-crack")) {
        return;
      }
      else {
        // Non-null only for "display-crack"; below it only decides whether the report gets
        // screen-crack data.
        screenCrackResult = (testResult.getName().equalsIgnoreCase("display-crack"))?testResult: null;
      }

      BmpTestResult bmpTestResult = new BmpTestResult();
      bmpTestResult.setName(testResult.getName());
      bmpTestResult.setResult(testResult.getState());
      bmpTestResultList.add(bmpTestResult);
      testResultNameList.add(testResult.getName());
      bmpTestResultDto.setTestResultList(bmpTestResultList);
      bmpTestResultDto.setBlanccoAssetId(settingsAdapter.getBlanccoAssetId());
      bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());

      ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
      // Fault-check sessions add one FC report whose test list holds only this result's name.
      // Purchase date and report date both come from settings.getPurchaseDate(), formatted as UTC
      // with "Z" appended, and the reference-code expiry is that date plus one day.
      if (DiagnosticsSession.get(context).getTestSessionManager() instanceof FaultCheckTestManager) {
        List<FCReportDTO> fcReportDTOList = new ArrayList<>();
        FCReportDTO fcReportDTO = new FCReportDTO();
        FaultCheckSettings settings = new FaultCheckSettings(context);
        fcReportDTO.setTests(testResultNameList);
        fcReportDTO.setFaultCode(settings.getSelectedCode());
        fcReportDTO.setDescription(settings.getFaultDescription());
        fcReportDTO.setPurchaseDate(DateUtils.formatMillisToUTC(settings.getPurchaseDate()) + "Z");
        fcReportDTO.setReportDate(DateUtils.formatMillisToUTC(settings.getPurchaseDate()) + "Z");
        fcReportDTO.setReferenceCodeExpiration(DateUtils.addOneDay(settings.getPurchaseDate()) + "Z");
        fcReportDTOList.add(fcReportDTO);
        reportDetailsDto.setFcReportDTO(fcReportDTOList);
      }
      ReportDetailsDto reportDetailsDTO;
      // For a screen-crack result, SdkUtils derives the report from the one built above; otherwise
      // the report is sent as is.
      if(screenCrackResult != null){
        reportDetailsDTO = new SdkUtils(context).getScreenCrackResultsForISDK(reportDetailsDto);
      }
      else {
        reportDetailsDTO = reportDetailsDto;
      }
      bmpTestResultDto.setReportDetailsDto(reportDetailsDTO);
      doBmpUploadResults(bmpTestResultDto);
    }
  }

  public void setArrowListeners() {
    // Does nothing before onCreateView has inflated the view.
    if (view != null) {
      view.setOnKeyListener((v, keyCode, keyEvent) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, keyEvent));
    }
  }

  public void setCompleteEvent(ICompleteEvent completeEvent) {
    this.completeEvent = completeEvent;
  }
}
