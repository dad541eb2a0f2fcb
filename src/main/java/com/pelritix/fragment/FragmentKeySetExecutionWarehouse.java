/*
 * Runs one key-test screen, configured by the data provider passed in the fragment arguments and
 * reporting back through the listener (both inherited from ParentFragment). onCreateView binds the
 * views, then onActivityCreated fills them and either asks the listener for permissions or starts
 * the gesture-navigation check. For test 4002 the check decides, from window insets or a platform
 * resource, whether gesture navigation is on; if it is, a blocking dialog sends the user to
 * Settings. onResume repeats the check after the user comes back from Settings. updateData swaps
 * the middle icon as volume-key events arrive, and the fail and skip controls report codes 106 and
 * 117.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

import java.util.ArrayList;

public class FragmentKeySetExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragKeySetWH";
    /**
     * Set true only by the dialog's Settings button; onResume reads it together with isPause to
     * tell a return from Settings apart from a normal resume.
     */
    public boolean isUserNavigateToSetting = false;
    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public Button button_warehouse_sdk_fail;
    public TextView textView_warehouse_sdk_skip;
    /**
     * Set in onPause and never reset, so after any pause a later resume can rerun the gesture
     * check.
     */
    public boolean isPause = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Shared result of the insets listeners, written inside their callbacks and then passed to
     * gestureModeSet.
     */
    public boolean isGestureSet = false;
    /**
     * Filled only on the non-permission path of onActivityCreated; isUsingGestureNavigation reads
     * it, so it must be built before that runs.
     */
    public ArrayList<String> deviceModel;
    public Result result;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);

        // Any failure here, such as a missing view id, goes to fragmentError, but the inflated
        // view is still returned.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = view.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);


            textView_warehouse_sdk_skip.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);

            // INVISIBLE rather than GONE keeps the skip text's space in the layout.
            if (!new JsonUtil().isSkipVisible(getContext())) {
                textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
            }

        }  catch (Exception e) {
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
            // If mDataProvider is null this call throws, and the catch below reports it through
            // fragmentError.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");

            setupUI();

            if (mListener != null) {
                // When permissions are needed, the gesture check is not started here; only the
                // permission request goes to the listener.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    deviceModel = new ArrayList<>();
                    deviceModel.add("LYA-L29");
                    deviceModel.add("Redmi 7A");
                    deviceModel.add("Redmi 8A Dual");
                    deviceModel.add("Redmi Note 5 Pro");
                    checkGestureSetup();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + (mDataProvider != null ? String.valueOf(mDataProvider.getTestID()) : ""), "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void checkGestureSetup() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "checkGestureSetup ", "");

        // 4002: back key test
        if (mDataProvider.getTestID() == 4002) {
            // Cleared before checking so a return from Settings is not taken as a second Settings
            // visit.
            isUserNavigateToSetting = false;
            isUsingGestureNavigation();
        } else {
            executionSetup();
        }
    }

    private void executionSetup() {
    }


    public void isUsingGestureNavigation() {

        int sdkVersion = Build.VERSION.SDK_INT;

        // Listed models are judged from window insets instead of the platform navigation-mode
        // resource.
        if (deviceModel.contains(android.os.Build.MODEL)) {
            if (sdkVersion >= 29) {

                gestureTest();
            } else {
                gestureTestForLowerVersion();
            }

        } else {
            int edgeEnabled = isEdgeToEdgeEnabled(getActivity());

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "isUsingGestureNavigation ", "edgeEnabled " + edgeEnabled);
            // Only the value 2 turns on the Settings dialog; 0, 1, or a missing resource (reported
            // as 0) go to executionSetup.
            if (edgeEnabled == 2) {
                gestureModeSet(true);
            } else {
                gestureModeSet(false);
            }
        }
    }

    public int isEdgeToEdgeEnabled(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, so the check resource id
        // > 0 guards getInteger from a lookup failure.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "isEdgeToEdgeEnabled ", "resourceId " + resourceId);
        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        }
        return 0;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void gestureTest() {

        // Below Q this path never shows the dialog, since gestureModeSet(false) is called
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                    // The two named models use a threshold of 112, every other listed model 96.
                    // For example, a bottom gesture inset of 63 is under 96 and sets isGestureSet
                    // true, so the dialog shows; 144 sets it false.
                    if (Build.MODEL.equals("Pixel 4") || Build.MODEL.equals("Pixel 4 XL")) {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom <= 112) {
                            isGestureSet = true;
                        }
                    } else {
                        if (windowInsets.getMandatorySystemGestureInsets().bottom < 96) {
                            isGestureSet = true;
                        } else {
                            isGestureSet = false;
                        }

                    }

                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTest ", "insets.getMandatorySystemGestureInsets().bottom " + windowInsets.getMandatorySystemGestureInsets().bottom);
                    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTest ", "isGestureSet " + isGestureSet);

                    gestureModeSet(isGestureSet);

                    // The listener removes itself after its first call, so one registration yields
                    // a single decision and at most one dialog.
                    ViewCompat.setOnApplyWindowInsetsListener(view, null);

                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        } else {
            gestureModeSet(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean gestureTestForLowerVersion() {

        getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // Stable bottom inset of 0 is read as gesture navigation; any nonzero value means
                // it is not.
                WindowInsets rootInsets = view.getRootWindowInsets();
                int bottomInsets = rootInsets.getStableInsetBottom();

                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "gestureTestForLowerVersion ", "bottomInsets " + bottomInsets);

                if (bottomInsets == 0) {
                    isGestureSet = true;
                } else {
                    isGestureSet = false;
                }

                gestureModeSet(isGestureSet);

                ViewCompat.setOnApplyWindowInsetsListener(view, null);

                return insets.consumeSystemWindowInsets();
            }
        });


        return isGestureSet;

    }

    /**
     * The single branch point after every check: true opens the Settings dialog, false continues
     * to executionSetup.
     */
    private void gestureModeSet(boolean value) {
        if (value) {
            showSettingDialog();
        } else {
            executionSetup();
        }
    }


    private void showSettingDialog() {

        JsonUtil jsonUtil = new JsonUtil();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        // Not cancelable, so the user must choose Settings or, when the skip option is enabled,
        // Skip.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.sdk__back_key_test_title));

        alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_gesture));

        alertDialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving so that onResume, after the pause this causes, reruns
                // checkGestureSetup.
                isUserNavigateToSetting = true;
                // Opens the general system Settings screen, not a specific navigation page.
                startActivity(new Intent("android.settings.SETTINGS"));

            }
        });

        // Without this option the dialog offers only the Settings button.
        if (jsonUtil.isSkipVisible(getActivity()))
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isUserNavigateToSetting = false;
                    clickSkip();
                }
            });
        alertDialog.show();
    }

    private void clickSkip() {
        if (mListener != null) {

            // Same skip code 117 as the skip text in onClick.
            mListener.actionSkip(117);
        }
    }

    private void setupUI() {

        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);

        // The Lottie animation is removed and the static icon from the data provider is shown in
        // its place; the timer stays INVISIBLE, keeping its space.
        animationView.setVisibility(View.GONE);
        imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        sdk_test_timer_include_layout.setVisibility(View.INVISIBLE);
        // From N on, the two-argument fromHtml with legacy mode is used; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
    }

    @Override
    public void showInstructionDialog() {
        // Text-to-speech runs only when the provider exists and enables it; otherwise nothing
        // happens.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            String message = mDataProvider.getFirstInstructionMessage();
            initializeTTS(getActivity(), message);
        }
    }

    @Override
    public void updateData(Object data) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " testid " + mDataProvider.getTestID());
        // 4004: volume key test
        if (mDataProvider.getTestID() == 4004) {
            if (data instanceof Integer) {
                int keyAction = (int) data;
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", "keyAction " + keyAction);
                // Action 1 shows the up icon, 2 down, 3 completed, and any other integer the
                // no-action icon; for example, data 2 shows the down-action image.
                switch (keyAction) {
                    default:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_no_action);
                        break;
                    case 1:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_up_action);
                        break;
                    case 2:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_down_action);
                        break;
                    case 3:
                        imageView_sdk_first_set_middle_icon.setImageResource(R.drawable.sdk__volume_keys_middle_action_completed);
                        break;
                }
            } else {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " object is not instance of Int");
            }
        } else {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateData ", " test other than volume key");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onResume ", "isPause, isUserNavigateToSetting " + isPause + " " + isUserNavigateToSetting);
        // The first resume has isPause false, so it always goes to executionSetup; only a resume
        // after a pause that followed the Settings button repeats the check.
        if (isPause && isUserNavigateToSetting) {

            checkGestureSetup();

        } else {
            executionSetup();
        }


    }

    @Override
    public void onComplete(Result result) {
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

        // Both ids are checked independently, and each report is sent only while a listener is
        // attached.
        if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onClick ", "button_warehouse_result_sdk_fail ");
                // Marks the fail button as selected before reporting 106, and setButtonShape is
                // applied again after the background is replaced.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                mListener.actionEFail(106);
            }
        }

        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }

    }

    @Override
    public void finishFragment() {
        try {
            // Stops text-to-speech first; clearing mListener afterwards makes later clicks and
            // skips report nothing.
            dismissTextToSpeech();
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
