/*
 * Shows a captured back-camera image for a manual warehouse check and turns the operator's pass,
 * fail or skip tap into a result for the hosting listener. onCreateView inflates the layout, takes
 * the DataProvider from the "extra_input_action" argument and routes clicks to onClick, and
 * onActivityCreated styles the buttons and calls the listener's StatusShowResult. showResult
 * expects the Result's data to be a File, keeps it in mFile and loads it into the image view. Pass
 * and fail build a Result holding the file path and the provider's test ID and send it through
 * StatusDone, so mDataProvider must be set before either tap. finishFragment clears the listener,
 * after which every click branch does nothing.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

import java.io.File;
import java.util.HashMap;

public class FragmentManualBackCameraTestStatusWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragManualBackStatusWH";
    /**
     * Shared helper used only for setButtonShape, both for the idle styling in setupUI and for the
     * selected look after a tap.
     */
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set only by showResult and null until then; while null, the image is not loaded, the
     * full-screen dialog is not shown, and pass or fail results record "NA" as the path.
     */
    public File mFile;
    public Button button_warehouse_sdk_fail, button_warehouse_sdk_pass;
    public TextView textView_warehouse_sdk_skip;
    public ImageView sdk_image_view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sdk__status_fragment_manual_camera_boh, container, false);

        // Any failure while reading arguments, finding views or attaching listeners goes to
        // mListener.fragmentError instead of crashing, and the inflated view is still returned.
        try {

            // With no arguments mDataProvider keeps whatever value ParentFragment holds, and the
            // pass and fail branches later call getTestID on it.
            Bundle b = this.getArguments();
            if (b != null) {
                mDataProvider = (DataProvider) b.getParcelable("extra_input_action");
            }

            sdk_image_view = view.findViewById(R.id.sdk_image_view);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);

            button_warehouse_sdk_fail.setOnClickListener(this);
            button_warehouse_sdk_pass.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Logged at ERROR level under the label "showUserConfirmationDialog", although this
            // step only sets up the UI.
            LoggerSDK.getInstance()
                    .log(getContext(), Log.ERROR, TAG, "showUserConfirmationDialog ", "");
            // Needs the button fields found in onCreateView; if that lookup failed they are null,
            // and the resulting exception is caught below and reported through fragmentError.
            setupUI();

            if (mListener != null) {
                mListener.StatusShowResult();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(getContext(), Log.ERROR, TAG, "showUserConfirmationDialog ", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Applies the idle look: localized fail, pass and skip labels, transparent backgrounds with
     * red and green text, then setButtonShape on both buttons together.
     */
    private void setupUI() {
        button_warehouse_sdk_fail.setText(getString(R.string.sdk__generic_fail));
        button_warehouse_sdk_pass.setText(getString(R.string.sdk__generic_pass));
        textView_warehouse_sdk_skip.setText(getString(R.string.sdk__generic_skip));

        button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_layout_transparent_background_fail_button));
        button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_red));

        button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_bottom_transparent_background_pass_button));
        button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_warehouse_button_green));

        jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_fail, button_warehouse_sdk_pass);


    }

    @Override
    public void showResult(Result result) {
        try {

            // A Result whose data is not a File throws ClassCastException here, which is logged
            // and reported through fragmentError rather than crashing.
            mFile = (File) result.getData();
            loadStatusScreen();

        } catch (Exception e) {
            LoggerSDK.getInstance()
                    .log(getContext(), Log.ERROR, TAG, "showResult ", "excp " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    public final void loadStatusScreen() {
        try {

            if (mFile != null) {
                // The decoded bitmap is not kept; only the Glide request below puts the image on
                // screen.
                BitmapFactory.decodeFile(mFile.getAbsolutePath());
                // Skipping both the disk and memory caches makes Glide read the file again on each
                // load, so a new image written to the same path is not hidden by a cached copy.
                Glide.with(this)
                        .load(mFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(sdk_image_view);

            }

        } catch (Exception e) {
            // Unlike showResult, a failure here is only logged and never reaches the listener.
            LoggerSDK.getInstance()
                    .log(getContext(), Log.ERROR, TAG, "loadStatusScreen ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each branch first checks mListener, so once finishFragment has run a tap is neither
        // logged nor forwarded.
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),
                        Log.ERROR, TAG, "onClick ", "textView_sdk_skip ");
                // Skip sends only the code 117 and builds no Result, so no file path is reported.
                mListener.actionSkip(117);
            }

        } else if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),
                        Log.ERROR, TAG, "onClick ", "button_warehouse_result_sdk_fail ");


                // Switches the fail button to its selected background with white text before the
                // result is sent; the pass button keeps its idle look.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));

                jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_fail);

                // Stores the image's absolute path under the key "File path", or "NA" when no
                // image arrived, so the key is present in every result.
                HashMap<String, Object> failResultArray = new HashMap<>();
                if (mFile != null) {
                    failResultArray.put("File path", mFile.getAbsolutePath());
                } else {
                    failResultArray.put("File path", "NA");
                }

                // Builds the fail result from the values 0 and 106, the path map, null and the
                // provider's test ID; the pass branch uses 1 and 201 in the same positions.
                Result result = new ResultBuilder().getResult
                        (0, 106,
                                failResultArray, null,
                                mDataProvider.getTestID());

                mListener.StatusDone(result);

            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(),
                        Log.ERROR, TAG, "onClick ", "button_warehouse_result_sdk_pass ");

                button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(),button_warehouse_sdk_pass
                        );

                HashMap<String, Object> passResultArray = new HashMap<>();
                if (mFile != null) {
                    passResultArray.put("File path", mFile.getAbsolutePath());
                } else {
                    passResultArray.put("File path", "NA");
                }
                Result result = new ResultBuilder().getResult
                        (1, 201, passResultArray, null,
                                mDataProvider.getTestID());


                // Writes the pass result's JSON to logcat under the tag "CAMERA_QUALITY" before
                // handing it on.
                Log.e("CAMERA_QUALITY","pass result "+result.toJSON());

                mListener.StatusDone(result);
            }
        }

        else if (id == R.id.imageButtonMaximize) {
            ShowImageInFullView();
        }
    }

    /**
     * Shows the stored image in a cancelable dialog: the dialog layout is inflated first, but the
     * dialog is created and shown only when mFile is set, and the progress bar stays visible until
     * Glide reports the image ready.
     */
    private void ShowImageInFullView() {
        try {

            LoggerSDK.getInstance().log(getContext(),
                    Log.ERROR, TAG, "ShowImageInFullView ", " ");

            LayoutInflater factory = LayoutInflater.from(getContext());

            final View view = factory.inflate(R.layout.sdk_dialog_multi_camera_full_screen_image, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFullScreen);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

            if (mFile != null) {


                AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                        .setView(view);
                alert.setCancelable(true);
                AlertDialog alertDialog = alert.create();

                alertDialog.show();



                // The first request only preloads the file into Glide; the second one below loads
                // it into the dialog's image view.
                Glide.with(getContext())
                        .load(mFile)
                        .preload();
                Glide.with(getContext())
                        .load(mFile)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LoggerSDK.getInstance().log(getContext(),
                                        Log.ERROR, TAG, "ShowImageInFullView ", "onLoadFailed excp " + e.getMessage());

                                // Returning false leaves Glide's normal failure handling in place,
                                // and the progress bar stays visible because only onResourceReady
                                // hides it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imageView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Returning false lets Glide still set the drawable on imageView
                                // itself; this callback only swaps the progress bar for the image.
                                return false;
                            }
                        })
                        .into(imageView);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(),
                    Log.ERROR, TAG, "ShowImageInFullView ", "excp " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(),
                    Log.ERROR, TAG, "finishFragment ", " ");
            // Stops any text-to-speech from the parent before the listener is dropped.
            dismissTextToSpeech();
            // With the listener null, the click handlers and the error paths in the lifecycle
            // methods skip their calls, so nothing reaches the host after this point.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
