/*
 * Displays the outcome of the back-device test. It loads the captured image, then picks the result
 * text, status icon and label from the Result passed in the "RESULT" argument. The image comes
 * from the "previewImage" argument through Glide when that argument is present. Otherwise it comes
 * from an app-private file named by the host activity's "backDeviceImage" intent extra. For a
 * failed result, tapping the image toggles it between its layout size and full screen, and
 * Continue either restarts BackDeviceActivity or hands a copy of the Result to the host.
 */
package com.pelritix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.testlogic.ui.BackDeviceActivity;
import com.pelritix.testlogic.ui.BackDeviceResultActivity;

import java.io.FileInputStream;

public class FragmentBackDevicePreview extends ParentFragment {

    public static final String TAG = "FragmentBackDevicePreview";

    public Result result;
    public ImageView imageView, statusImage;
    public Button continueButton;
    public TextView resultText, statusText;
    public View view;
    public String previewImage;
    /**
     * The image's original layout params, kept so the full-screen toggle can restore its size and
     * position.
     */
    public ConstraintLayout.LayoutParams imageViewLayoutParams;
    public Boolean isFullscreen;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sdk_back_device_preview, container, false);
        imageView = view.findViewById(R.id.imageView_captured_image);
        imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        statusImage = view.findViewById(R.id.imageView_sdk_test_result);
        statusText = view.findViewById(R.id.textView_sdk_test_result);
        continueButton = view.findViewById(R.id.continueBtn);
        resultText = view.findViewById(R.id.textView_sdk_test_instruction);

        // The fragment must be created with arguments holding a Result under "RESULT", since every
        // later step reads it.
        result = (Result) getArguments().getSerializable("RESULT");
        isFullscreen = false;

        previewImage = getArguments().getString("previewImage");

        if(previewImage == null){
            try {
                String imageName = requireActivity().getIntent().getStringExtra("backDeviceImage");
                // Reads from the app's private files directory; any exception is logged and leaves
                // the image empty.
                FileInputStream input = requireActivity().openFileInput(imageName);
                Bitmap bmp = BitmapFactory.decodeStream(input);
                input.close();
                imageView.setImageBitmap(bmp);
            } catch (Exception e){
                LoggerSDK.getInstance().log(requireActivity().getApplicationContext(), Log.ERROR, TAG, "onCreate()", "Exception  " + e.getMessage());

            }
        }else{
            Glide.with(this).load(previewImage).into(imageView);
        }

        // 0 = fail, 1 = pass, 2 = indeterminate
        switch (result.getTestResult()) {
            // A value outside 0 to 2 matches no case and keeps the layout's default text and icon,
            // yet the status views below are still made visible.
            case 0:
                resultText.setText(getResources().getString(R.string.sdk__back_device_fail));
                statusImage.setImageResource(R.drawable.sdk_test_fail_icon);
                statusText.setText(R.string.sdk__generic_fail);
                break;
            case 1:
                resultText.setText(getResources().getString(R.string.sdk__back_device_pass));
                statusImage.setImageResource(R.drawable.sdk_test_pass_icon);
                statusText.setText(R.string.sdk__generic_pass);
                break;
            case 2:
                resultText.setText(getResources().getString(R.string.sdk__back_device_obstructed));
                System.out.println("SETTING RESULT TEXT");
                statusImage.setImageResource(R.drawable.sdk_test_indeterminate_icon);
                statusText.setText(R.string.sdk__generic_indeterminate);
                // The button text changes only here, matching the relaunch the continue handler
                // performs for this result.
                continueButton.setText(getResources().getString(R.string.sdk__generic_button_try_again));
                break;
        }
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only failed results can be enlarged. Full screen uses match-parent params with
                // FIT_XY, which can stretch the image, and z 1 to draw above sibling views; the
                // saved params, FIT_CENTER and z 0 undo this.
                if(result.getTestResult() == 0){
                    if(isFullscreen){
                        isFullscreen = false;
                        imageView.setLayoutParams(imageViewLayoutParams);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setZ(0);
                    }else{
                        imageView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,  // width
                                ConstraintLayout.LayoutParams.MATCH_PARENT
                        ));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setZ(1);
                        isFullscreen = true;
                    }
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Result copying the test ID, result, reason code and exception is
                // reported, not the argument object itself.
                Result newResult = new Result();
                newResult.setTestId(result.getTestId());
                newResult.setTestResult(result.getTestResult());
                newResult.setReasonCode(result.getReasonCode());
                newResult.setException(result.getException());

                // An indeterminate result restarts the capture with the original "extra_input"
                // argument and finishes this activity. Any other result goes to StatusDone, which
                // needs the host to be a BackDeviceResultActivity or the cast throws
                // ClassCastException.
                if (result.getTestResult() == 2) {
                    Intent intent = new Intent(requireActivity().getApplicationContext(), BackDeviceActivity.class);
                    intent.putExtra("extra_input", getArguments().getSerializable("extra_input"));
                    startActivity(intent);
                    requireActivity().finish();
                } else{
                    ((BackDeviceResultActivity)getActivity()).StatusDone(newResult);
                }
            }
        });

        return view;
    }
}
