/*
 * A test step that photographs the back of the device with the camera app, shows a cropped
 * preview, uploads the image, and posts a PASSED or FAILED rear-capture result. The open-camera
 * and retake buttons call takePicture. It either asks for camera permission, with the request
 * resumed in onRequestPermissionsResult, or goes straight to dispatchTakePictureIntent. That
 * method creates the target file and launches the capture, and onActivityResult then saves the
 * path and shows the thumbnail. Continue uploads the file, and the upload outcome decides the
 * result and whether the player advances. When selected, the step restores a previously saved
 * capture path.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.dialog.ProgressModalDialog;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.KeyboardUtils;
import com.fenvilix.healthchecker.webservices.UploadRearImageWebcall;
import com.fenvilix.healthchecker.webservices.dto.RearImageRequestBodyDto;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RearCameraCaptureFragment extends TestBaseFragment
                                       implements IPlayFragment
{
    /**
     * Key under which the captured file path is stored through diagnosticsSettingsAdapter. It is
     * read back in selected and when a capture is cancelled.
     */
    public final static String KEY_WARRANTY_REARCAPTURE_FILEPATH = "rearcapture_filepath";
    public final static String KEY_WARRANTY_ACTIVATIONCODE = "activationcode";
    private static final String SuperheroPrefsFile = "SuperheroPrefsFile";
    private final static String PROVIDER_PATH = ".provider";
    private static final String TAG = RearCameraCaptureFragment.class.getName();
    public static final String DEFAULT_STRING_VALUE= "";
    private View view;
    private ImageView imagePreview;
    DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;
    /**
     * Passed to startActivityForResult. onActivityResult does not check it and only shows it in
     * its error text.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private Button openCameraButton;
    private Button retakeButton;
    private Button continueButton;
    private Button skipButton;
    private TextView backDeviceText;
    private TextView tipText;
    private TextView futureRefText;
    /**
     * Set by createImageFile before each capture, so after a cancel it is restored from the saved
     * path rather than left pointing at the file made for the cancelled attempt.
     */
    private String mCurrentPhotoPath;

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if( resultCode == getActivity().RESULT_CANCELED )
        {
            // When nothing has been saved yet, the path becomes the empty default.
            mCurrentPhotoPath = diagnosticsSettingsAdapter.getKeyRearCaptureFilePath(KEY_WARRANTY_REARCAPTURE_FILEPATH, DEFAULT_STRING_VALUE);
            return;
        }
        // Only RESULT_OK saves the path and shows the image. Any other non-cancel code shows an
        // alert with both codes.
        if( resultCode == getActivity().RESULT_OK )
        {
            diagnosticsSettingsAdapter.setKeyRearCaptureFilePath(KEY_WARRANTY_REARCAPTURE_FILEPATH, mCurrentPhotoPath);
            displayThumbnail(mCurrentPhotoPath);
        }
        else
        {
            Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error","Could not capture image resultCode:" + resultCode + " requestCode:" + requestCode);
        }
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = "RearCaptureImage";
        String imageFileName = timeStamp;
        // App-specific external pictures directory. createTempFile inserts a unique part between
        // the prefix and ".jpg", so repeated captures produce different files.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The caller relies on this side effect: the later upload and the saved path both come
        // from this field.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and no alert is shown.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null)
        {
            File capturedImageFile = null;
            try
            {
                capturedImageFile = createImageFile();
            }
            catch (IOException ex)
            {
                Log.e("insurance", "createImageFile() " + ex);
                Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error",ex.toString());
            }

            if (capturedImageFile != null)
            {
                Uri photoURI = null;
                try
                {
                    // Tries the package name plus ".share" as the provider authority. If that
                    // throws, it retries with the package name plus PROVIDER_PATH.
                    photoURI = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".share",
                            capturedImageFile);
                }
                catch (Exception e)
                {
                    photoURI = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName()
                    +  PROVIDER_PATH,
                    capturedImageFile);
                }

                // EXTRA_OUTPUT makes the camera app write the full image to this URI, which is why
                // onActivityResult ignores the returned data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

                TestStateStorage state = new TestStateStorage(context);
                // The test is marked as ran as soon as the camera is launched, whatever the
                // capture outcome.
                state.setRearCaptureTestRan(true);
            }
            else
            {
                Log.e("insurance","capturedImageFile IS NULL");
                Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error","Could not save Image");
            }
        }
    }

    private void displayThumbnail( String filepath )
    {
        // Switches the screen from the prompt state to the review state.
        skipButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        openCameraButton.setVisibility(View.GONE);
        backDeviceText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        futureRefText.setVisibility(View.VISIBLE);
        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.invalidate();
        // Posting defers the decode until after layout so the view has a size. If the width or
        // height is still zero, it returns and continue stays hidden.
        imagePreview.post( () -> {
            if( imagePreview.getHeight() == 0 ||
                    imagePreview.getWidth() == 0 )
            {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            Bitmap circleImage;
            // Scales and centre-crops to the view's exact size. A 4000x3000 photo in a 300x300
            // view keeps the central 3000x3000 square, shrunk to 300x300.
            circleImage = ThumbnailUtils.extractThumbnail(bitmap, imagePreview.getWidth(), imagePreview.getHeight());
            imagePreview.setImageBitmap(circleImage);
            // Continue appears only once a preview has been set.
            continueButton.setVisibility(View.VISIBLE);
        });
    }

    private void setRearImageCaptureResult(boolean result )
    {
        TestResult testResult = new TestResult(TestResultType.DEVICE_REAR_IMAGE_CAPTURE);

        if( result )
        {
            testResult.setState("PASSED");
        }
        else
        {
            testResult.setState("FAILED");
        }

        // The result is published to the test result bus.
        TestResultBus.onTestResult(testResult);
        Log.e("insurance","rear capture test results ");
    }

    private void takePicture()
    {
        UserPermission [] userPermissions =  UserPermission.builder()
                .add( UserPermission.CAMERA )
                .build();
        // Without the permission, the request uses code 333, and the capture only resumes from
        // onRequestPermissionsResult if the permission is granted.
        if( PermissionHelper.hasPermission(context, UserPermission.CAMERA) == false )
        {
            PermissionHelper.requestPermissions(getPlayer().getActivity(),userPermissions,333);
        }
        else
        {
            dispatchTakePictureIntent();
        }
    }



    /**
     * Uploads the rear image.
     */
    private void uploadRearImageWebcall()
    {
        String progressMsg = context.getString( R.string.common__please_wait );
        // The modal dialog and disabled buttons block a second upload or a new capture while this
        // call is pending.
        ProgressModalDialog.add(progressMsg, requireActivity().getSupportFragmentManager());
        continueButton.setEnabled(false);
        openCameraButton.setEnabled(false);
        retakeButton.setEnabled(false);
        skipButton.setEnabled(false);

        // Get activation code from preferences
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("SuperheroPrefsFile", 0);
        // Falls back to an empty activation code when none is stored.
        String activationCode = settings.getString(KEY_WARRANTY_ACTIVATIONCODE, "");

        long ctime = System.currentTimeMillis();
        // The timestamp is taken at upload time, in milliseconds, and the file is the current
        // photo path.
        RearImageRequestBodyDto dto = new RearImageRequestBodyDto(activationCode,ctime,new File(mCurrentPhotoPath));
        UploadRearImageWebcall webcall = new UploadRearImageWebcall(context);
        Call<Void> call = webcall.UploadRearImage(context, Hub.getSettings(context).getTagCode(),dto);
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onFailure( Call<Void> call, Throwable throwable )
            {
                // If the fragment is detached, it returns without touching views. The buttons stay
                // disabled and no result is posted.
                if( getActivity() == null )
                {
                    return;
                }
                ProgressModalDialog.remove( getActivity().getSupportFragmentManager() );
                final String errorMsg = ErrorUtils.getErrorMessage(context,throwable);
                webcallResponseFailed(errorMsg);
            }

            @Override
            public void onResponse( Call<Void> call, Response<Void> response )
            {
                if( getActivity() == null )
                {
                    return;
                }
                ProgressModalDialog.remove(getActivity().getSupportFragmentManager());
                // Only on success are the controls re-enabled, PASSED posted, and the player
                // advanced.
                if (response.isSuccessful())
                {
                    continueButton.setEnabled(true);
                    openCameraButton.setEnabled(true);
                    retakeButton.setEnabled(true);
                    skipButton.setEnabled(true);
                    final boolean result = true;
                    setRearImageCaptureResult(result);
                    getPlayer().nav().goNext();
                }
                else
                {
                    // A non-successful HTTP response takes the same failure path as a network
                    // error, with a message built from the response.
                    String errorMsg = ErrorUtils.getFailureMessage(context,response);
                    webcallResponseFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Re-enables the controls so the user can retry, then posts FAILED. A FAILED result is posted
     * again on every failed attempt.
     */
    private void webcallResponseFailed( String errorMsg )
    {
        continueButton.setEnabled(true);
        openCameraButton.setEnabled(true);
        retakeButton.setEnabled(true);
        skipButton.setEnabled(true);
        String title= context.getString( R.string.common__error );
        final boolean result = false;
        setRearImageCaptureResult(result);
        Alerts.alertDialog( getActivity(), getPlayer(), title, errorMsg );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        view = inflater.inflate( R.layout.fragment_warranty_rearcameracapture, container,false);

        View rootLayout = view.findViewById(R.id.root_layout);
        // A touch anywhere on the root hides the keyboard. Returning true consumes the touch.
        rootLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                KeyboardUtils.hideKeyboard( RearCameraCaptureFragment.this.view, context );
                return true;
            }
        });


        imagePreview      = view.findViewById(R.id.imagePreview);
        openCameraButton  = view.findViewById( R.id.openCameraButton );
        skipButton   = view.findViewById(R.id.skipButton);
        backDeviceText    = view.findViewById(R.id.statusTextView);
        tipText = view.findViewById(R.id.tipTextView);
        String tipHtml = getContext().getString(R.string.health_checker__back_device_tip_android);
        tipText.setText(HtmlUtils.fromHtml(context,tipHtml));
        futureRefText          = view.findViewById(R.id.futureRefTextView);
        futureRefText .setVisibility(View.GONE);

        if( skipButton != null )
        {
            // Skip advances without posting any test result.
            skipButton.setOnClickListener( view-> {
                getPlayer().nav().goNext();
            });
        }
        retakeButton   = view.findViewById(R.id.retakeButton);
        retakeButton.setVisibility(View.GONE);
        retakeButton.setOnClickListener( view-> {
            takePicture();
        });

        openCameraButton .setOnClickListener( view-> {
            takePicture();
        });

        continueButton   = view.findViewById(R.id.continueButton);
        continueButton.setVisibility(View.GONE);
        continueButton.setOnClickListener( view-> {
            uploadRearImageWebcall();
        });

        // Created here, so selected and onActivityResult depend on the view having been created
        // first.
        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int idx = 0;
        Log.d(TAG,"onRequestPermissionsResult() requestCode :" + requestCode);
        // Only request code 333 is handled. permissions and grantResults are parallel arrays, so
        // idx tracks the matching grant. A value of 0 is PackageManager.PERMISSION_GRANTED.
        switch (requestCode)
        {
            case 333:
            {
                for (final String permission : permissions)
                {
                    if( permission.equals("android.permission.CAMERA") && grantResults[idx] == 0 )
                    {
                        dispatchTakePictureIntent();
                    }
                    idx++;
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus and key listeners are reinstalled on every resume.
        setArrowListeners();
    }

    @Override
    public void selected()
    {
        super.selected();

        super.selected();

        // Restores a capture saved earlier, so returning to this step shows its thumbnail and the
        // continue button instead of the prompt.
        String filepath = diagnosticsSettingsAdapter.getKeyRearCaptureFilePath(KEY_WARRANTY_REARCAPTURE_FILEPATH, DEFAULT_STRING_VALUE);
        if (!TextUtils.isEmpty(filepath)) {
            mCurrentPhotoPath = filepath;
            displayThumbnail(filepath);
        }
    }

    public void setArrowListeners()
    {
        // The root view takes focus so its key listener receives key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view, keyCode, keyEvent) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners( keyCode, keyEvent );
        });
        skipButton.setOnKeyListener((view, keyCode, keyEvent) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners( keyCode, keyEvent );
        });
        continueButton.setOnKeyListener((view, keyCode, keyEvent) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners( keyCode, keyEvent );
        });
    }
}
