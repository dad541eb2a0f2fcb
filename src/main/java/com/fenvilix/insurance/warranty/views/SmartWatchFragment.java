/*
 * Lets the user photograph a smartwatch, or skip that step, and uploads an image with the
 * activation code and purchase date from ClientSettings. Capture follows the same sequence as the
 * receipt screen: a permission check, an empty JPEG from createImageFile whose path goes into
 * mCurrentPhotoPath, the camera writing through a FileProvider URI, and the path saved under
 * "smartwatch_filepath" on success so selected can show it again. Skip and Continue run the same
 * upload, and when no path is set a 1x1 JPEG is written and sent instead. A 201 response moves the
 * player on when a path is set; any other outcome restores the buttons and shows the network
 * error.
 */
package com.fenvilix.insurance.warranty.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;
import com.fenvilix.insurance.warranty.webservices.SmartWatchImageRequestBody;
import com.fenvilix.insurance.warranty.webservices.UploadSmartWatchImageWebcall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmartWatchFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String TAG =SmartWatchFragment.class.getName();

    /**
     * Passed to startActivityForResult; onActivityResult does not check it.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Absolute path of the watch image. Null means no photo exists, which makes the upload create
     * and send a 1x1 image instead.
     */
    public String mCurrentPhotoPath;

    public View view;

    public ImageView imagePreview;
    public Button retakePhotoButton;
    public Button takePhotoButton;
    public Button skipButton;
    public Button continueButton;
    public TextView statusTextView;
    public TextView smartWatchHeadingText;


    /**
     * Inflates the layout, fills the heading from an HTML string resource and wires the buttons.
     * Retake starts hidden and Skip visible, so the upload can be reached before any photo exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warranty_smartwatch, container, false);

        view.findViewById(R.id.root_layout).setOnTouchListener((view, motionEvent) -> {
            KeyboardUtils.hideKeyboard(SmartWatchFragment.this.view,context);
            return true;
        });

        smartWatchHeadingText = view.findViewById(R.id.smartwatchHeadingTextView);
        smartWatchHeadingText.setText(HtmlUtils.fromHtml(context, context.getString(R.string.insurance__using_android_watch)));

        statusTextView = view.findViewById(R.id.statusTextView);
        imagePreview = view.findViewById(R.id.imagePreview);
        takePhotoButton = view.findViewById(R.id.takePhotoButton);

        retakePhotoButton = view.findViewById(R.id.retakePhotoButton);
        retakePhotoButton.setVisibility(View.GONE);
        retakePhotoButton.setOnClickListener(v -> takePicture());
        takePhotoButton.setOnClickListener(v -> takePicture());

        skipButton = view.findViewById(R.id.skipButton);
        skipButton.setVisibility(View.VISIBLE);
        // Skip and Continue share one handler, so what gets sent depends on mCurrentPhotoPath at
        // the moment of the tap.
        skipButton.setOnClickListener(v ->  uploadSmartWatchImageWebcall());

        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(v -> uploadSmartWatchImageWebcall() );

        return view;
    }

    /**
     * Starts the capture when CAMERA is granted. Otherwise it requests CAMERA with code 333, and
     * onRequestPermissionsResult starts the capture if it is granted.
     */
    private void takePicture() {
        UserPermission[] permission = UserPermission.builder()
                .add(UserPermission.CAMERA)
                .build();

        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            PermissionHelper.requestPermissions(getPlayer().getActivity(), permission, 333);
        } else {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Runs when the player shows this part, previewing any path saved by an earlier successful
     * capture.
     */
    @Override
    public void selected() {
        super.selected();

        String filePath = ClientSettings.getKeyValue(context, "smartwatch_filepath", "");
        if (!TextUtils.isEmpty(filePath)) {
            mCurrentPhotoPath = filePath;
            displayThumbnail(mCurrentPhotoPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String resultsString = "";
        // A cancel leaves the stored setting untouched and points the field back at it. With
        // nothing stored the field becomes null, so a later upload falls back to the 1x1 image.
        if (resultCode == getActivity().RESULT_CANCELED) {
            String savedPath = ClientSettings.getKeyValue(context, "smartwatch_filepath", "");
            mCurrentPhotoPath = TextUtils.isEmpty(savedPath) ? null : savedPath;
            return;
        }
        else if (resultCode == getActivity().RESULT_OK) {
            // Saving only after RESULT_OK keeps the stored setting pointing at a file the camera
            // has written to.
            ClientSettings.setKeyValue(context, "smartwatch_filepath", mCurrentPhotoPath);
            displayThumbnail(mCurrentPhotoPath);
        } else {
            resultsString = "Could not capture image resultCode:" + resultCode + " requestCode:" + requestCode;
            Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error", resultsString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult() requestCode :" + requestCode);

        switch (requestCode) {
            case 333: // Got permission ?
            {
                // permissions and grantResults are parallel arrays indexed by counter. Only a
                // granted CAMERA entry starts the capture.
                int counter = 0;
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResults[counter] == PackageManager.PERMISSION_GRANTED) {
                            dispatchTakePictureIntent();
                        }
                    }
                    counter++;
                }
            }
            break;
        }
    }

    private void dispatchTakePictureIntent() {
        // If no app handles ACTION_IMAGE_CAPTURE, the method returns silently. The file exists
        // before launch so its URI can be passed in EXTRA_OUTPUT.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                String msg = "createImageFile() " + ex.toString();
                Log.e("insurance", msg);
                Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error", ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority, package name plus ".share", must match this app's FileProvider so
                // the camera app can write through the content URI.
                Uri photoURI = FileProvider.getUriForFile(context,
                                                          context.getPackageName() + ".share",
                                                          photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                String msg = "captureImageFile is null";
                Log.e("insurance", msg);
                Alerts.alertDialog(getActivity(), getPlayer(), "Camera Error", "Could not save Image");

            }
        }
    }

    private void displayThumbnail(final String filePath)
    {
        retakePhotoButton.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.GONE);
        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.invalidate();

        // Posted so it runs after layout, when the view has a size. If either dimension is zero,
        // nothing in the block changes.
        imagePreview.post(() -> {
            if (imagePreview.getHeight() != 0 && imagePreview.getWidth() != 0)
            {
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), imagePreview.getWidth(), imagePreview.getHeight());
                imagePreview.setImageBitmap(ThumbImage);

                // Once a photo is shown, the heading and Skip give way to a storage notice and an
                // enabled Continue.
                statusTextView.setText(context.getString(R.string.health_checker__image_will_be_stored));
                smartWatchHeadingText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);

                continueButton.setVisibility(View.VISIBLE);
                continueButton.setEnabled(true);
            }
        });
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "SmartWatchImage";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The generated name looks like SmartWatchImage1234.jpg, so each capture, and each
        // fallback upload, gets its own new file.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path for the thumbnail and the upload
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Hides Skip and disables the other buttons while the request runs; webcallResponseFailed
     * brings them back.
     */
    public final void uploadSmartWatchImageWebcall() {

        skipButton.setVisibility(View.GONE);
        continueButton.setEnabled(false);
        takePhotoButton.setEnabled(false);
        retakePhotoButton.setEnabled(false);

        String activationCode = ClientSettings.getKeyValue(context, "activationcode", "");
        long dateOfPurchase = ClientSettings.getKeyValue(context, "warranty_dateofpurchase", -1L);

        File imageFile = null;
        if (mCurrentPhotoPath != null) {
            imageFile = new File(mCurrentPhotoPath);
        } else {
            // No photo taken: upload a 1x1 placeholder JPEG instead
            try {
                // createImageFile also sets mCurrentPhotoPath to this new file, so the check in
                // onResponse finds a path and the player moves on after a skip. Only if
                // createImageFile throws do imageFile and the path stay null, and then no
                // navigation follows.
                imageFile = createImageFile();
                // A 1x1 bitmap compressed as JPEG at quality 100 gives a minimal valid image to
                // send in place of a photo.
                Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] theBytes = bos.toByteArray();
                FileOutputStream fout = new FileOutputStream(imageFile);
                fout.write(theBytes);
                fout.flush();
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SmartWatchImageRequestBody requestBody = new SmartWatchImageRequestBody(activationCode, dateOfPurchase, imageFile);

        UploadSmartWatchImageWebcall webcall = new UploadSmartWatchImageWebcall(context);
        String token = Hub.getSettings(context).getTagCode();
        Call<Void> uploadSmartWatchImage = webcall.uploadSmartWatchImage(token, requestBody);
        uploadSmartWatchImage.enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                // Only 201 counts as success; any other code is handled as a failure.
                if (response.isSuccessful() && response.code() == 201) {

                    takePhotoButton.setEnabled(true);
                    // After success, take is enabled and retake is left disabled.
                    retakePhotoButton.setEnabled(false);
                    ProgressBar.remove();

                    // Navigation needs a path. With a photo or a written fallback file it is set;
                    // it stays null only if creating the fallback file failed.
                    if (mCurrentPhotoPath != null) {
                        getPlayer().nav().goNext();
                    }

                } else {
                    ProgressBar.remove();
                    webcallResponseFailed();
                }
            }

            @Override public void onFailure(Call<Void> call, Throwable throwable) {
                    ProgressBar.remove();
                    webcallResponseFailed();
            }
        });
    }

    private void webcallResponseFailed() {
        // Continue is hidden after a failure until displayThumbnail shows a photo again. Skip,
        // take-photo and retake are re-enabled for a retry.
        continueButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setEnabled(true);
        takePhotoButton.setEnabled(true);
        retakePhotoButton.setEnabled(true);

        // A non-201 response and a transport failure show the same shared network error text.
        String msg = ErrorUtils.getNetworkErrorString(context);
        Alerts.alertDialog(getActivity(), getPlayer(), "", msg);
    }

}
