/*
 * Lets the user photograph a sales receipt with the camera, preview it, and upload it with
 * purchase details read from ClientSettings. A tap on take or retake checks the camera permission.
 * createImageFile then makes an empty JPEG and records its path in mCurrentPhotoPath, and the
 * camera app writes into that file through a FileProvider URI. onActivityResult saves the path
 * under "receipt_filepath" on success, and selected reloads it so a returning user sees the
 * earlier photo. displayThumbnail reveals Continue, which sends the upload, and a 201 response
 * routes to the next part according to the stored product type.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;
import com.fenvilix.insurance.warranty.webservices.ReceiptRequestBody;
import com.fenvilix.insurance.warranty.webservices.UploadReceiptWebcall;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptureReceiptFragment extends PlayerBaseFragment implements IPlayFragment
{
    public static final String TAG =CaptureReceiptFragment.class.getName();

    /**
     * Passed to startActivityForResult. onActivityResult does not compare it, so any activity
     * result reaching this fragment is handled as the camera's.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Absolute path of the receipt image. createImageFile sets it before the camera starts;
     * selected and a cancel set it from the stored setting; onCreateView can set it from saved
     * state. The upload reads it to build the file part.
     */
    public String mCurrentPhotoPath;
    public ImageView imagePreview;
    public Button retakePhotoButton;
    public Button takePhotoButton;
    public Button continueButton;
    /**
     * Root of the inflated layout, kept so the background touch listener can pass it to the
     * keyboard helper.
     */
    public View view;


    /**
     * Inflates the layout and wires the buttons. Retake and Continue start hidden;
     * displayThumbnail makes them visible once a photo can be shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_warranty_capturereceipt, container, false);

        // The bundle value is taken only while the field is still null, so a path this instance
        // already holds is kept.
        if (savedInstanceState != null && mCurrentPhotoPath == null)
        {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        view.findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener()
        {
            // Returning true consumes the touch on the background, so a tap outside the inputs
            // only hides the keyboard.
            @Override public boolean onTouch(View view, MotionEvent motionEvent)
            {
                KeyboardUtils.hideKeyboard(CaptureReceiptFragment.this.view, context);
                return true;
            }
        });

        imagePreview = view.findViewById(R.id.imagePreview);
        takePhotoButton = view.findViewById(R.id.takePhotoButton);
        retakePhotoButton = view.findViewById(R.id.retakePhotoButton);
        retakePhotoButton.setVisibility(View.GONE);
        // Take and retake run the same method, and each capture creates a new file rather than
        // overwriting the previous one.
        retakePhotoButton.setOnClickListener(v -> takePicture());
        takePhotoButton.setOnClickListener(v -> takePicture());

        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setVisibility(View.GONE);
        continueButton.setOnClickListener(v -> uploadReceiptWebcall());

        return view;
    }

    /**
     * Keeps the path across recreation, for example when the activity is rebuilt while the camera
     * app is in front. onCreateView reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Starts the capture only when CAMERA is already granted. Otherwise it requests CAMERA with
     * code 333, which onRequestPermissionsResult answers by starting the capture if the permission
     * is granted.
     */
    public final void takePicture()
    {
        UserPermission[] permission = UserPermission.builder().add(UserPermission.CAMERA).build();

        if (!PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            PermissionHelper.requestPermissions(getPlayer().getActivity(), permission, 333);
        }
        else
        {
            dispatchTakePictureIntent();
        }
    }

    /**
     * Runs when the player shows this part. A path stored by an earlier successful capture is
     * previewed again, so Continue can appear without taking a new photo.
     */
    @Override
    public void selected()
    {
        super.selected();

        String filePath = ClientSettings.getKeyValue(context, "receipt_filepath", "");
        if (!TextUtils.isEmpty(filePath))
        {
            mCurrentPhotoPath = filePath;
            displayThumbnail(mCurrentPhotoPath);
        }
    }

    /**
     * RESULT_OK means the camera app wrote into the file from createImageFile. Any code other than
     * OK or cancel shows an alert that includes both the result code and the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String resultsString = "";
        // A cancel keeps any path saved earlier under "receipt_filepath" as it was, and points
        // the path back at it instead of the empty file made for the camera.
        if (resultCode == getActivity().RESULT_CANCELED)
        {
            String savedPath = ClientSettings.getKeyValue(context, "receipt_filepath", "");
            mCurrentPhotoPath = TextUtils.isEmpty(savedPath) ? null : savedPath;
            return;
        }
        else if (resultCode == getActivity().RESULT_OK)
        {
            // Saving the path only after RESULT_OK keeps the stored setting pointing at a file the
            // camera has written to.
            ClientSettings.setKeyValue(context, "receipt_filepath", mCurrentPhotoPath);
            displayThumbnail(mCurrentPhotoPath);
        }
        else
        {
            resultsString = "Could not capture image resultCode:" + resultCode + " requestCode:" + requestCode;
            AlertUtils.failureAlertDialog(getActivity(), "Camera Error", resultsString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult() requestCode :" + requestCode);

        switch (requestCode)
        {
            case 333: // Got permission ?
            {
                // permissions and grantResults are parallel arrays, so counter is the shared
                // index. Only a granted CAMERA entry starts the capture; a denial does nothing.
                int counter = 0;
                for (String permission : permissions)
                {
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

    public final void dispatchTakePictureIntent()
    {
        // If no app can handle ACTION_IMAGE_CAPTURE, the method returns without any message. The
        // file is created before launch so its URI can go in EXTRA_OUTPUT, and the full-size image
        // is later read back by path.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                photoFile = createImageFile();
            } catch (IOException ex)
            {
                String msg = "createImageFile() " + ex.toString();
                Log.e("insurance", msg);
                AlertUtils.failureAlertDialog(getActivity(), "Camera Error", ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // The authority is the package name plus ".share", which must match a FileProvider
                // declared for this app. The content URI lets the camera app write into this app's
                // storage.
                Uri photoURI = FileProvider.getUriForFile(context,
                                                          context.getPackageName() + ".share",
                                                          photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
            else
            {
                String msg = "captureImageFilnull IS NULL";
                Log.e("insurance", msg);
                AlertUtils.failureAlertDialog(getActivity(), "Camera Error", "Could not save Image");
            }
        }
    }

    /**
     * Switches the buttons to the preview state at once, then posts the decode so it runs after
     * layout, when the ImageView has a measured size.
     */
    public final void displayThumbnail(final String filePath)
    {
        retakePhotoButton.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.GONE);
        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.invalidate();

        imagePreview.post(new Runnable()
        {
            @Override
            public void run()
            {
                // With a zero width or height nothing is drawn and Continue stays hidden. For a
                // 600x400 view, the decoded photo is scaled and centre-cropped to a 600x400
                // bitmap.
                if (imagePreview.getHeight() != 0 && imagePreview.getWidth() != 0)
                {
                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), imagePreview.getWidth(), imagePreview.getHeight());
                    imagePreview.setImageBitmap(ThumbImage);

                    continueButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * createTempFile adds a generated number between the prefix and ".jpg", for example
     * SalesReceiptImage1234.jpg. Each capture therefore gets a new empty file in the app's
     * external Pictures folder.
     */
    public final File createImageFile() throws IOException
    {
        // Create an image file name
        String imageFileName = "SalesReceiptImage";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path for the thumbnail and the upload
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Shows the progress dialog and disables all three buttons while the request runs. The success
     * branch, both failure branches and the catch each remove the dialog again.
     */
    public final void uploadReceiptWebcall()
    {
        ProgressBar.add(requireActivity());

        continueButton.setEnabled(false);
        takePhotoButton.setEnabled(false);
        retakePhotoButton.setEnabled(false);

        String deviceActivationCode = ClientSettings.getKeyValue(this.context, "activationcode", "");
        String receiptNumber = ClientSettings.getKeyValue(this.context, "warranty_receiptnumber", "");
        // -1 marks a purchase date that was never saved; it is passed on unchanged.
        long dateOfPurchase = ClientSettings.getKeyValue(this.context, "warranty_dateofpurchase", -1L);
        String retailOutletName = ClientSettings.getKeyValue(this.context, "warranty_retailoutletname", "");

        try {
            // A null mCurrentPhotoPath makes new File throw NullPointerException, and the catch
            // below turns that into the network error alert.
            ReceiptRequestBody receiptRequest = new ReceiptRequestBody(deviceActivationCode, dateOfPurchase, receiptNumber, retailOutletName, new File(mCurrentPhotoPath));

            UploadReceiptWebcall webcall = new UploadReceiptWebcall(this.context);
            String token = Hub.getSettings(context).getTagCode();
            Call<Void> uploadReceipt = webcall.uploadReceipt(this.context, token, receiptRequest);
            uploadReceipt.enqueue(new Callback<Void>()
            {
                @Override public void onResponse(Call<Void> call, Response<Void> response)
                {
                    // Only 201 counts as success. Any other code, including other 2xx codes, goes
                    // to webcallResponseFailed.
                    if (response.isSuccessful() && response.code() == 201) {
                        continueButton.setEnabled(true);
                        takePhotoButton.setEnabled(true);
                        retakePhotoButton.setEnabled(true);
                        ProgressBar.remove();
                        doNextStep();
                    }
                    else {
                        ProgressBar.remove();
                        webcallResponseFailed();
                    }
                }

                @Override public void onFailure(Call<Void> call, Throwable throwable)
                {
                    ProgressBar.remove();
                    webcallResponseFailed();
                }
            });

        }
        catch(Exception e) {
            ProgressBar.remove();
            webcallResponseFailed();
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the buttons for a retry and shows the shared network error text with an empty
     * title. Continue stays visible, so the same photo can be sent again.
     */
    public final void webcallResponseFailed()
    {
        continueButton.setEnabled(true);
        takePhotoButton.setEnabled(true);
        retakePhotoButton.setEnabled(true);

        String msg = ErrorUtils.getNetworkErrorString(context);
        AlertUtils.failureAlertDialog(getActivity(), "", msg);
    }

    /**
     * Maps the stored product type, compared case-insensitively, to a DEVICE_TYPE attribute and a
     * next part. WATCH gives SMART_WATCH and ConfirmScreen; PHONE_TABLET_WATCH gives ChooseDevice;
     * anything else, including an empty value, gives TRUE and ConfirmDevice.
     */
    public final void doNextStep() {
        String productType = ClientSettings.getKeyValue(context, "warranty_producttype", "");

        SettingsAdapter settings = new SettingsAdapter(context);

        if(productType.equalsIgnoreCase("WATCH")) {
            Log.d("CaptureReceiptFrag", "-> WATCH");
            settings.setAttribute("DEVICE_TYPE", "SMART_WATCH");

            getPlayer().nav().goPart("ConfirmScreen");

        } else if(productType.equalsIgnoreCase("PHONE_TABLET_WATCH")) {
            Log.d("CaptureReceiptFrag", "-> PHONE_TABLET_WATCH");
            settings.setAttribute("DEVICE_TYPE","PHONE_TABLET_WATCH");
            getPlayer().nav().goPart("ChooseDevice");
        } else {
            Log.d("CaptureReceiptFrag", "-> PHONE_TABLET");
            settings.setAttribute("DEVICE_TYPE","TRUE");
            getPlayer().nav().goPart("ConfirmDevice");
        }
    }

}
