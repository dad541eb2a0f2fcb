/*
 * Runs a flash-count check on one camera: once the page is selected and camera permission is held,
 * it opens the camera chosen by the subclass, blinks the torch a random number of times through a
 * Handler-driven Runnable, then reveals four answer buttons. The tapped button is compared with
 * desiredAnswer and a PASSED or FAILED TestResult is posted to TestResultBus before moving on
 * after a delay; a missing flash yields INDETERMINATE and moves on at once. selected() routes
 * through onResume, which marks the test as run, re-shows any open dialog and starts the
 * permission check; onPause and unSelected stop the blink loop and release the camera. Subclasses
 * provide the camera facing, result type, title, run flag and analytics events.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.CustomDialog;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.io.IOException;
import java.security.SecureRandom;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the screen that the customer will see to assess the flash on their camera.
 *
 * The user will be asked to choose from a range of integer values that represents the number of flashes. The number
 * of flashes is a randomly selected number between 1 and 4.
 *
 * If the number of flashes selected by the user matches the number of flashes the user was meant to select
 * then the test will pass.
 */

public abstract class CameraFlashTestBaseFragment
        extends TestBaseFragment implements View.OnClickListener, SurfaceHolder.Callback {

   /**
    * Root of the inflated layout; wireViews looks every other view up from it, so it must be set
    * before wireViews runs.
    */
   private View view;
   private TextView titleText;

   private ConstraintLayout testStatusLayout;

   private AppCompatButton skipButton;
   private AppCompatButton retryTest;
   private TextView testInstructions;
   private SurfaceHolder surfaceHolder;
   private AppCompatButton buttonAnswer1;
   private AppCompatButton buttonAnswer2;
   private AppCompatButton buttonAnswer3;
   private AppCompatButton buttonAnswer4;
   private ImageView imageViewFlash;
   private LottieAnimationView statusImage;
   private TextView statusText;

   /**
    * Set in onRequestPermissionsResult when camera permission is refused and the system will not
    * show a rationale; it switches startTestOnceCameraPermissionAllowed to the always-denied
    * snackbar unless the isSdk resource is true. It is never reset in this class.
    */
   private boolean noCameraPermissionsDontAskAgain = false;

   /**
    * Open legacy camera, or null when closed; the flash loop and the flash helpers treat null as a
    * signal to stop or do nothing.
    */
   private Camera cam;
   /**
    * Parameters read once the preview starts and reused for every flash mode change; cleared
    * together with cam in stopCamera.
    */
   Camera.Parameters parameters;

   /**
    * Replaced by a new Handler on every beginTest, which is what lets flashRunnable notice a fresh
    * sequence.
    */
   private Handler handler;

   // Toggles the torch every 300 ms until desiredAnswer flashes have been shown
   private final Runnable flashRunnable = new Runnable() {

      // toggleCount counts both on and off steps, while flashCount counts only on steps, so it
      // equals the number of flashes shown so far.
      public int toggleCount;
      public int flashCount;
      // beginTest creates a new handler for every sequence, so a different one means a new start.
      private Handler runHandler;

      // Trace for desiredAnswer 3: the first run comes 2000 ms after beginTest and turns the torch
      // on (flash 1), then every 300 ms it goes off, on (2), off, on (3); the next run sees
      // flashCount 3, turns the torch off and shows the buttons, so the sequence ends 3500 ms
      // after beginTest.
      @Override public void run() {

         if (runHandler != handler) {
            runHandler = handler;
            toggleCount = 0;
            flashCount = 0;
         }

         // Leaving the page or losing the camera ends the loop without rescheduling; if the page
         // is no longer selected while the camera is still open, it is released here too.
         if (!isSelected() || cam == null) {
            if (cam != null) {
               stopCamera();
            }
            return;
         }

         // This branch also acts as the off step after the last flash; the counters are zeroed so
         // a later run on the same handler starts from scratch.
         if (flashCount >= desiredAnswer) {
            turnFlashOff();
            toggleCount = 0;
            flashCount = 0;
            imageViewFlash.setVisibility(View.INVISIBLE);
            updateButtons(false);
         } else {
            // Even steps turn the torch on and count a flash, odd steps turn it off, so each flash
            // lasts one 300 ms interval.
            if (toggleCount % 2 == 0) {
               flashCount++;
               turnFlashOn();
            } else {
               turnFlashOff();
            }

            toggleCount++;

            handler.postDelayed(this, 300);
         }
      }
   };

   /**
    * Correct flash count for the current round, 1 to 4, replaced by every beginTest including
    * retries.
    */
   private int desiredAnswer;

   /**
    * Permission prompt created by startTestOnceCameraPermissionAllowed; unSelected dismisses it.
    */
   private CustomDialog snackbar;

   /**
    * isDialogShowing and currentDialog let onResume put an open dialog back on screen; each dialog
    * button that closes a dialog clears isDialogShowing.
    */
   private boolean isDialogShowing = false;

   /**
    * Built only the first time beginTest finds no flash and never cleared here, so the no-flash
    * dialog appears at most once per fragment instance.
    */
   private AlertDialog.Builder alertDialog;

   private AlertDialog currentDialog;

   /**
    * Both cam and parameters must be set, so this reports false once stopCamera has cleared them.
    * The answer comes from camera2: the facing constant turned into a string is used as the camera
    * id (back facing, 0, becomes "0"), and FLASH_INFO_AVAILABLE must be exactly TRUE; a null value
    * or a CameraAccessException gives false.
    */
   private boolean cameraSupportsFlash() {
      if (cam != null && parameters != null) {
         CameraManager camManager =
               (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
         try {
            CameraCharacteristics characteristics =
                  camManager.getCameraCharacteristics("" + getCameraFacing());
            return Boolean.TRUE.equals(
                  characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
         } catch (CameraAccessException e) {
            e.printStackTrace();
         }
         return false;
      } else {
         return false;
      }
   }

   /**
    * Each answer button styles itself as selected when colors are customisable, compares its
    * number with desiredAnswer and disables all four, so only the first tap counts; retry starts a
    * new round with a new random number.
    */
   @Override public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.button_test_skip_button) {
         showSkipDialog();
      }

      if (id == R.id.buttonAnswer1) {
         if (FirebaseColor.isCustomisable(context)) {
            selectAnswer(buttonAnswer1);
         }
         validateTest(desiredAnswer == 1);
         setAnswerButtonsEnabled(false);
      }

      if (id == R.id.buttonAnswer2) {
         if (FirebaseColor.isCustomisable(context)) {
            selectAnswer(buttonAnswer2);
         }
         validateTest(desiredAnswer == 2);
         setAnswerButtonsEnabled(false);
      }

      if (id == R.id.buttonAnswer3) {
         if (FirebaseColor.isCustomisable(context)) {
            selectAnswer(buttonAnswer3);
         }
         validateTest(desiredAnswer == 3);
         setAnswerButtonsEnabled(false);
      }

      if (id == R.id.buttonAnswer4) {
         if (FirebaseColor.isCustomisable(context)) {
            selectAnswer(buttonAnswer4);
         }
         validateTest(desiredAnswer == 4);
         setAnswerButtonsEnabled(false);
      }

      if (id == R.id.button_flashes_retry_test) {
         beginTest();
      }
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      currentDialog = null;
      isDialogShowing = false;
   }

   @Nullable @Override
   public View onCreateView(@NotNull LayoutInflater inflater,
         @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {
      // The layout is inflated without attaching to the container, and wireViews must run before
      // any method that touches the view fields.
      view = inflater.inflate(R.layout.fragment_camera_flash_test_pick_answer, container, false);
      wireViews();
      return view;
   }

   @Override public void onDestroy() {
      super.onDestroy();
      // Releases the camera even if onPause did not; stopCamera does nothing when cam is already
      // null.
      stopCamera();
   }

   @Override public void onPause() {
      super.onPause();
      // The pending blink is removed before the camera is released; a run that still fires finds
      // cam null and stops.
      stopTimer();
      stopCamera();
   }

   @Override public void onRequestPermissionsResult(int requestCode,
         @NonNull String permissions[],
         @NonNull int[] grantResults) {

      // Only permissions for which the system will not show a rationale are acted on: if granted,
      // the test starts at once, otherwise the refusal is treated as permanent. Permissions that
      // may still be asked for again leave the screen as it is.
      for (String element : permissions) {
         if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), element)) {
            if (ContextCompat.checkSelfPermission(context, element) == PackageManager.PERMISSION_GRANTED) {
               setAnswerButtonsEnabled(true);
               startCamera();
               beginTest();
            } else {
               noCameraPermissionsDontAskAgain = true;
            }
         }
      }
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override public void onResume() {
      super.onResume();
      // Nothing starts while another page is shown; selected() calls this method again when the
      // page becomes current.
      if (!isSelected()) return;
      setArrowListeners();
      // Dismissing and then showing re-displays the dialog that was open before the pause, with
      // the custom button colors applied again.
      if (isDialogShowing && currentDialog != null) {
         FirebaseColor.applyColorToAlertButtons(currentDialog);
         currentDialog.dismiss();
         currentDialog.show();
      }
      // The test is marked as run before the permission check, so it is recorded even if
      // permission is refused.
      runTest();
      startTestOnceCameraPermissionAllowed();
   }

   @Override public void selected() {
      super.selected();
      // Calling onResume directly makes selection follow the same path as a resume: mark as run,
      // check permission, open the camera, begin.
      this.onResume();
      sendTestStartedEvent();
   }

   public void setArrowListeners() {
      titleText.requestFocus();
      titleText.setOnKeyListener(this::handleKeyEvent);
      testInstructions.setOnKeyListener(this::handleKeyEvent);
      testStatusLayout.setOnKeyListener(this::handleKeyEvent);
      skipButton.setOnKeyListener(this::handleKeyEvent);
   }

   @Override
   public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

   }

   /**
    * The holder is kept so startCamera can use it; if the camera is already open when the surface
    * appears, the preview is attached now instead.
    */
   @Override public void surfaceCreated(@NonNull SurfaceHolder holder) {
      surfaceHolder = holder;
      try {
         if (cam != null) {
            cam.setPreviewDisplay(holder);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The preview is stopped before the surface goes away; the camera itself stays open until
    * stopCamera.
    */
   @Override public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
      if (cam != null) {
         cam.stopPreview();
      }
      surfaceHolder = null;
   }

   /**
    * The permission prompt is dismissed, and the flash loop and camera are stopped here; selected()
    * starts them again through onResume.
    */
   @Override public void unSelected() {
      super.unSelected();
      stopTimer();
      stopCamera();
      if (snackbar != null) {
         snackbar.dismiss();
      }
   }

   /**
    * beginTest Picks a new number of flashes and starts flashing, or shows an error dialog if the
    * camera has no flash.
    */
   private void beginTest() {

      // Hiding the status and re-enabling the answers lets a retry start from a screen without the
      // earlier round's state.
      testStatusLayout.setVisibility(View.INVISIBLE);

      setAnswerButtonsEnabled(true);

      desiredAnswer = getRandomFlashNumber();

      if (cameraSupportsFlash()) {
         testInstructions.setText(
               context.getResources().getString(R.string.health_checker__how_many_flashes));
         imageViewFlash.setVisibility(View.VISIBLE);
         updateButtons(true);
         // A fresh Handler marks a new sequence for flashRunnable; the first flash waits 2000 ms.
         handler = new Handler();
         handler.postDelayed(flashRunnable, 2000);
      } else {
         if (alertDialog == null) {
            isDialogShowing = true;
            // The dialog cannot be cancelled, so OK is the only way out; OK records INDETERMINATE
            // and moves to the next test.
            alertDialog = new AlertDialog.Builder(
                  requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(
                  context.getResources().getString(R.string.common__error))
                  .setMessage(
                        context.getResources().getString(R.string.health_checker__no_flash_detected))
                  .setCancelable(false)
                  .setPositiveButton(
                        context.getResources().getString(R.string.common__ok), (dialog, which) -> {
                           isDialogShowing = false;
                           dialog.dismiss();
                           setTestResultIndeterminate();
                        });
            currentDialog = alertDialog.create();
            currentDialog.show();
         }
      }
   }

   /**
    * createDialog Creates the dialog that will appear when the user does not allow permission for
    * the camera.
    *
    * @param activity: The activity that the dialog should appear on.
    * @param message: The message that will be displayed to the user.
    */
   private CustomDialog createDialog(Activity activity, String message) {
      return new CustomDialog(activity, message);
   }

   /**
    * getRandomFlashNumber Returns a random, secure, integer between 1 - 4 and use that as the
    * number of flashes to flash. This value is saved as desiredAnswer
    *
    * @return : Random secure integer between 1 - 4.
    */
   private int getRandomFlashNumber() {
      // nextInt(4) yields 0 to 3, so adding 1 gives 1 to 4; for example, a draw of 2 means three
      // flashes.
      SecureRandom secure = new SecureRandom();
      return secure.nextInt(4) + 1;
   }

   /**
    * handleKeyEvent Passes key events from the screen's views on to the accessibility key
    * listeners.
    */
   private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
      return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
   }

   /**
    *  Marks the test as run once the fragment is attached.
    */
   private void runTest() {

      // Nothing is recorded while the fragment is detached, and onResume calls this again on the
      // next resume.
      if (!isAdded()) return;

      markTestAsRun();
   }

   /**
    * Picks the pressed button's colors: the primary color (the customised one when available) if
    * its contrast with white text is above 4.5, otherwise a fallback of black or, when the brand
    * id contains a particular substring, R.color.text_grey.
    */
   private void selectAnswer(View view) {
      Button selectedAnswer = (Button) view;
      selectedAnswer.setTag("selected");
      boolean usesGreyTheme =
            new SettingsAdapter(context).getBrandId().contains("blancco");
      int newColor = context.getResources().getColor(R.color.primary_color);
      if (FirebaseColor.isCustomisable(context)) {
         newColor = FirebaseColor.configValues.getPrimaryColor();
      }
      int primerTextColor = Color.WHITE;
      double contrastRatioPrimer =
            FirebaseColor.calculateContrastRatio(context, newColor, Color.WHITE);
      int fallbackColor;
      if (usesGreyTheme) {
         fallbackColor = context.getResources().getColor(R.color.text_grey);
      } else {
         fallbackColor = Color.BLACK;
      }

      // Falls back to a darker background when the primary color contrasts poorly with white text
      ColorDrawable primerDrawable = contrastRatioPrimer <= 4.5
            ? new ColorDrawable(fallbackColor)
            : new ColorDrawable(newColor);
      double fallbackContrast =
            FirebaseColor.calculateContrastRatio(context, fallbackColor, Color.WHITE);

      // Text stays white unless the fallback color itself contrasts 4.5 or less with white, in
      // which case the text takes the fallback color.
      if (usesGreyTheme && fallbackContrast <= 4.5) {
         primerTextColor = context.getResources().getColor(R.color.text_grey);
      } else if (fallbackContrast <= 4.5) {
         primerTextColor = Color.BLACK;
      }

      // The chosen drawable goes into FirebaseColor's static backgroundDrawable right before
      // applyCustomStyle styles this button, and the text color is set after that call.
      FirebaseColor.backgroundDrawable = primerDrawable;
      selectedAnswer.setTag("multichoicebutton");
      FirebaseColor.applyCustomStyle(selectedAnswer);
      selectedAnswer.setTextColor(primerTextColor);
   }

   private void setAnswerButtonsEnabled(boolean set) {
      buttonAnswer1.setEnabled(set);
      buttonAnswer2.setEnabled(set);
      buttonAnswer3.setEnabled(set);
      buttonAnswer4.setEnabled(set);
   }

   /**
    * setStatusView Shows the pass or fail status of the test to the user.
    *
    * @param pass: A boolean indicating whether the test passed or failed.
    */
   private void setStatusView(boolean pass) {

      // With retry and skip gone, the user cannot start another round or skip once a result is
      // recorded.
      retryTest.setVisibility(View.GONE);
      skipButton.setVisibility(View.GONE);
      setAnswerButtonsEnabled(false);

      testStatusLayout.setVisibility(View.VISIBLE);

      if (pass) {
         statusImage.setAnimation(com.fenvilix.R.raw.lottie_pass_animation);
         statusText.setText(context.getResources().getString(R.string.health_checker__nice_work));
      } else {
         statusImage.setAnimation(com.fenvilix.R.raw.lottie_fail_animation);
         statusText.setText(context.getResources().getString(R.string.health_checker__test_result_fail));
      }
   }

   /**
    * setTestResultFail Saves that the test failed to TestResultBus so it can be displayed in the
    * report, sends the test complete analytic event and moves on after a delay.
    */
   private void setTestResultFail() {
      setStatusView(false);

      // A TestResult with the subclass's type is built for each result and posted to TestResultBus
      // before the delayed move on.
      TestResult testResult = new TestResult(getTestResultType());
      testResult.setState("FAILED");
      TestResultBus.onTestResult(testResult);
      sendTestCompleteEvent();
      goNextWithDelay(skipButton, statusText);
   }

   /**
    * Used when the camera has no flash: no status view is shown, and the page advances at once
    * rather than after a delay.
    */
   private void setTestResultIndeterminate() {
      retryTest.setVisibility(View.GONE);
      skipButton.setVisibility(View.GONE);
      setAnswerButtonsEnabled(false);

      TestResult testResult = new TestResult(getTestResultType());
      testResult.setState("INDETERMINATE");
      TestResultBus.onTestResult(testResult);
      sendTestCompleteEvent();

      getPlayer().nav().goNext();
   }

   private void setTestResultPass() {

      sendTestCompleteEvent();

      setStatusView(true);

      TestResult testResult = new TestResult(getTestResultType());
      testResult.setState("PASSED");
      TestResultBus.onTestResult(testResult);
      goNextWithDelay(skipButton, statusText);
   }

   private void showSkipDialog() {

      if (getActivity() == null) return;

      isDialogShowing = true;
      // The buttons answer whether the flashes were seen: No records FAILED, Yes only closes the
      // dialog, and skip stores the skip state, marks the test as run, sends the skip event and
      // goes to the next test.
      AlertDialog dialog = new AlertDialog.Builder(
            getActivity(), R.style.AppCompatAlertDialogStyle).setTitle(
            context.getString(R.string.health_checker__incomplete_review))
            .setMessage(context.getString(R.string.health_checker__did_you_see_flashes))
            .setPositiveButton(context.getResources().getString(R.string.common__no),
                  (dialog1, id) -> {
                     isDialogShowing = false;
                     setTestResultFail();
                  })
            .setNegativeButton(context.getString(R.string.common__yes), (dialog1, id) -> {
               if (skipButton != null) skipButton.setEnabled(true);
               isDialogShowing = false;
               dialog1.dismiss();
            })
            .setNeutralButton(
                  getString(R.string.health_checker__skip_test), (dialog12, id) -> {
                     TestBaseFragment.setResultStateOnSkip(context, getTestResultType());
                     markTestAsRun();
                     sendTestSkipEvent();
                     isDialogShowing = false;
                     dialog12.dismiss();
                     getPlayer().nav().goNext();
                  })
            .create();
      // Touches outside do not close it; the dialog is kept in currentDialog so onResume can show
      // it again.
      dialog.setCanceledOnTouchOutside(false);
      currentDialog = dialog;
      dialog.show();
      // Colors are applied after show because AlertDialog creates its buttons during show.
      FirebaseColor.applyColorToAlertButtons(dialog);
   }

   /**
    * startCamera Opens the camera given by getCameraFacing(), starts the preview and keeps its
    * parameters for switching the flash.
    */
   private void startCamera() {
      // The facing constant from the subclass is passed straight to Camera.open as the camera id.
      // Preview errors are printed, and parameters is then not refreshed.
      cam = Camera.open(getCameraFacing());
      try {
         cam.setPreviewDisplay(surfaceHolder);
         cam.startPreview();
         parameters = cam.getParameters();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * startTestOnceCameraPermissionAllowed   Starts the test if camera permission is granted,
    * otherwise asks the user for it.
    */
   private void startTestOnceCameraPermissionAllowed() {
      // With permission, the camera opens and the round starts; without it, a permanent refusal
      // outside the isSdk build gets PermissionHelper's always-denied snackbar, and any other case
      // gets the OK prompt.
      if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
         startCamera();
         beginTest();
      } else {
         boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
         if (noCameraPermissionsDontAskAgain && !isSdk) {
            Snackbar dialog =
                  PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(),
                        UserPermission.CAMERA);
            dialog.setActionTextColor(
                  context.getResources().getColor(R.color.snackbar_action_text_color));
            View view = dialog.getView();
            view.setOnClickListener(v -> dialog.dismiss());
         } else {
            // Either this the first time or the user rejected this privilege
            setAnswerButtonsEnabled(false);
            // The answers stay disabled until the camera starts, so no answer can be given before
            // any flashes.
            snackbar = createDialog(getActivity(),
                  requireActivity().getBaseContext()
                        .getResources()
                        .getString(R.string.common__permission_camera));
            snackbar.setActionTextColor(
                  requireActivity().getResources().getColor(R.color.snackbar_action_text_color));

            snackbar.setAction(
                  requireActivity().getBaseContext()
                        .getResources()
                        .getString(R.string.common__ok_upper), (dialog, which) -> {
                     // Permission is checked again at tap time, since it may have been granted
                     // meanwhile; otherwise the system request goes out and
                     // onRequestPermissionsResult takes over.
                     if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
                        PermissionHelper.requestPermissions(getActivity(),
                              new UserPermission[]{UserPermission.CAMERA});
                     } else {
                        setAnswerButtonsEnabled(true);
                        startCamera();
                        beginTest();
                     }
                  });
            snackbar.show();
         }
      }
   }

   /**
    * stopCamera Turns the flash off and releases the camera if it is open.
    */
   private void stopCamera() {
      if (cam != null) {
         // The flash is switched off only when supported, which also ensures parameters is set for
         // turnFlashOff; clearing cam afterwards is what stops flashRunnable.
         if (cameraSupportsFlash()) {
            turnFlashOff();
         }
         cam.stopPreview();
         cam.release();
         cam = null;
         parameters = null;
      }
   }

   /**
    * stopTimer Stops the handler from executing the flash runnable.
    */
   private void stopTimer() {
      if (handler != null) {
         // A pending flash step is dropped, leaving the torch as the last step set it; stopCamera
         // is what turns it off.
         handler.removeCallbacks(flashRunnable);
      }
   }

   /**
    * turnFlashOff Turns the flash off
    */
   private void turnFlashOff() {
      if (cam != null) {
         // Both flash helpers do nothing without an open camera and reuse the cached parameters,
         // so they expect parameters to be set whenever cam is.
         parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
         cam.setParameters(parameters);
      }
   }

   /**
    * turnFlashOn Turns the flash on
    */
   private void turnFlashOn() {
      if (cam != null) {
         // Torch mode keeps the light on until it is switched off, so one on step and one off step
         // form a visible flash.
         parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
         cam.setParameters(parameters);
      }
   }

   /**
    * Hides/shows the buttons.
    *
    * @param isVisible: If true, the buttons and the status of the test are hidden while the flashes run.
    *                 If false, the buttons and the status of the test are shown to the user again.
    */
   private void updateButtons(boolean isVisible) {
      // Called with true when flashing starts and with false from flashRunnable when it ends; the
      // showing branch also runs FirebaseColor.detectViews on the activity.
      if (!isVisible) {
         buttonAnswer1.setVisibility(View.VISIBLE);
         buttonAnswer2.setVisibility(View.VISIBLE);
         buttonAnswer3.setVisibility(View.VISIBLE);
         buttonAnswer4.setVisibility(View.VISIBLE);
         testStatusLayout.setVisibility(View.VISIBLE);
         retryTest.setVisibility(View.VISIBLE);
         skipButton.setVisibility(View.VISIBLE);
         FirebaseColor.detectViews(requireActivity());
      } else {
         buttonAnswer1.setVisibility(View.INVISIBLE);
         buttonAnswer2.setVisibility(View.INVISIBLE);
         buttonAnswer3.setVisibility(View.INVISIBLE);
         buttonAnswer4.setVisibility(View.INVISIBLE);
         testStatusLayout.setVisibility(View.INVISIBLE);
         retryTest.setVisibility(View.INVISIBLE);
         skipButton.setVisibility(View.INVISIBLE);
      }
   }

   private void validateTest(boolean isTestPassed) {
      if (isTestPassed) {
         setTestResultPass();
      } else {
         setTestResultFail();
      }
   }

   /**
    * wireViews Called once the fragment's view is created. Creates/wires all the views that are
    * needed to run the test.
    */
   private void wireViews() {
      // The title comes from the subclass's getTestTitle, so it must be answerable by the time the
      // view is created.
      titleText = view.findViewById(R.id.test_title_text_view);
      titleText.setText(getTestTitle());
      testStatusLayout = view.findViewById(R.id.test_status_layout);

      skipButton =
            view.findViewById(R.id.button_test_skip_button);
      skipButton.setOnClickListener(this);

      testInstructions = view.findViewById(R.id.test_instructions);

      SurfaceView mPreview = view.findViewById(R.id.flashTestSurfaceView);
      // Registering this fragment as the surface callback lets surfaceCreated attach the preview
      // once the surface exists.
      surfaceHolder = mPreview.getHolder();
      surfaceHolder.addCallback(this);

      retryTest = view.findViewById(R.id.button_flashes_retry_test);
      // Retry is the only view checked for null, so the layout may omit it; every other id looked
      // up here is dereferenced and must exist.
      if (retryTest != null) {
         retryTest.setOnClickListener(this);
      }

      buttonAnswer1 = view.findViewById(R.id.buttonAnswer1);
      buttonAnswer2 = view.findViewById(R.id.buttonAnswer2);
      buttonAnswer3 = view.findViewById(R.id.buttonAnswer3);
      buttonAnswer4 = view.findViewById(R.id.buttonAnswer4);

      buttonAnswer1.setOnClickListener(this);
      buttonAnswer2.setOnClickListener(this);
      buttonAnswer3.setOnClickListener(this);
      buttonAnswer4.setOnClickListener(this);

      imageViewFlash = view.findViewById(R.id.imageViewFlash);

      statusImage = view.findViewById(R.id.statusImage);
      statusText = view.findViewById(R.id.statusTextView);
   }

   /**
    * Hooks each subclass fills in, CameraBackFlashTestFragment for the rear camera:
    * getCameraFacing doubles as the Camera.open id and the camera2 id, and getTestResultType tags
    * every TestResult posted here.
    */
   public abstract int getCameraFacing();

   public abstract TestResultType getTestResultType();

   public abstract String getTestTitle();

   public abstract void markTestAsRun();

   public abstract void sendTestCompleteEvent();

   public abstract void sendTestSkipEvent();

   public abstract void sendTestStartedEvent();
}
