package com.pelritix.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.providers.JsonUtil;

import java.io.File;

/**
 * First screen of the screen-crack run (ScreenDamageTestRunActivity): shows the photo of the
 * screen taken in the mirror so the user can check it before it is sent for analysis. Next hands
 * the photo on ("upload" with its path), Try again goes back to take another ("CropAgain").
 */
public class FragmentScreenCrackDetectionDisplay extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragScrnCrackDisplay";

    public int mTestId;
    public String filePath;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_result;
    public ImageView imageView_sdk_test_result, imageView_output_image;
    public ImageButton info_icon_btn;
    public Button bottom_action_left, bottom_action_right;
    /**
     * Only the first button press is reported.
     */
    public boolean isResultSent = false;

    public FragmentScreenCrackDetectionDisplay() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdk_screen_crack_test_result, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mTestId = bundle.getInt("testId");
                filePath = bundle.getString("FilePath");
            }
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_result = view.findViewById(R.id.textView_sdk_test_result);
            imageView_sdk_test_result = view.findViewById(R.id.imageView_sdk_test_result);
            imageView_output_image = view.findViewById(R.id.imageView_output_image);
            info_icon_btn = view.findViewById(R.id.info_icon_btn);
            bottom_action_left = view.findViewById(R.id.button_sdk_action_left);
            bottom_action_right = view.findViewById(R.id.button_sdk_action_right);
            bottom_action_left.setOnClickListener(this);
            bottom_action_right.setOnClickListener(this);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupUI();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.ERROR, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        textView_sdk_test_title.setText(mTestId == 2011
                ? R.string.sdk__screen_crack_detection_main_test_title
                : R.string.sdk__screen_crack_detection_test_title);
        textView_sdk_test_instruction.setVisibility(View.VISIBLE);
        textView_sdk_test_instruction.setText(mTestId == 2011
                ? R.string.sdk__screen_crack_detection_main_test_instruction
                : R.string.sdk__screen_crack_detection_test_instruction);
        textView_sdk_test_result.setVisibility(View.GONE);
        imageView_sdk_test_result.setVisibility(View.GONE);
        info_icon_btn.setVisibility(View.GONE);
        bottom_action_left.setText(R.string.sdk__generic_button_try_again);
        bottom_action_right.setText(R.string.sdk__generic_button_next);
        new JsonUtil().setButtonShape(getContext(), bottom_action_right, bottom_action_left);

        File photo = filePath != null ? new File(filePath) : null;
        if (photo != null && photo.exists()) {
            imageView_output_image.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(photo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView_output_image);
        } else {
            // Without a photo there is nothing to send: only trying again is possible.
            imageView_output_image.setVisibility(View.INVISIBLE);
            setButtonDisable(bottom_action_right);
        }
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }

    @Override
    public void onClick(View v) {
        if (isResultSent || mListener == null) {
            return;
        }
        if (v.getId() == R.id.button_sdk_action_right) {
            isResultSent = true;
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "upload " + filePath);
            mListener.ExecutionDone(new Object[]{"upload", filePath});
        } else if (v.getId() == R.id.button_sdk_action_left) {
            isResultSent = true;
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "CropAgain");
            mListener.ExecutionDone(new Object[]{"CropAgain"});
        }
    }

    @Override
    public void finishFragment() {
        super.finishFragment();
        mListener = null;
    }
}
