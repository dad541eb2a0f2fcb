package com.pelritix.testlogic.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;

/**
 * The volume key and auto back camera pair test (20002) on the old camera API, in warehouse (BOH)
 * mode: the same test as VolumeKeyAutoBackCamOldApiActivityFOH on the warehouse screen, where the
 * operator has Fail and Skip for the volume side and Close all, permissions are asked for in
 * execution mode 1, and the quick check communicator is listened to while a quick check runs.
 */
public class VolumeKeyAutoBackCamOldApiActivityBOH extends VolumeKeyAutoBackCamOldApiActivityFOH {

    public TextView buttonView_sdk_fail;
    public TextView textView_warehouse_sdk_skip;
    public LinearLayoutCompat sdk_bottom_wh;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk__execution_activity_volume_auto_camera_boh;
    }

    /**
     * Modes 1 and 6 show close-all and the warehouse bar, mode 5 the bar without close-all and
     * skip, other modes only the back button.
     */
    @Override
    protected void initialiseButtons() {
        TAG = "VolKeyBackCamOldApiBOH";
        textView_execution_second_info = findViewById(R.id.textView_second_info);
        textView_warehouse_sdk_skip = findViewById(R.id.textView_warehouse_sdk_skip);
        buttonView_sdk_fail = findViewById(R.id.button_warehouse_sdk_fail);
        sdk_bottom_wh = findViewById(R.id.sdk_bottom_wh);
        qcbGif = findViewById(R.id.qcb_gif);
        Glide.with(getApplicationContext()).asGif().load(R.raw.spinner).into(qcbGif);
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
            qcbGif.setVisibility(View.VISIBLE);
        }
        buttonView_sdk_fail.setOnClickListener(view -> onFail());
        textView_warehouse_sdk_skip.setOnClickListener(view -> onSkip());
        JsonUtil jsonUtil = new JsonUtil();
        jsonUtil.setButtonShape(this, buttonView_sdk_fail);
        int executionMode = jsonUtil.getExecutionMode(this);
        if (executionMode == 1 || executionMode == 6) {
            button_warehouse_sdk_close_all.setVisibility(View.VISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.GONE);
            sdk_bottom_wh.setVisibility(View.VISIBLE);
        } else if (executionMode == 5) {
            button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.GONE);
            sdk_bottom_wh.setVisibility(View.VISIBLE);
        } else {
            button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In execution mode 1 the missing permissions are asked for; otherwise the camera side is
     * recorded as 10004/107.
     */
    @Override
    protected void onPermissionMissing(String[] permissions) {
        if (new JsonUtil().getExecutionMode(this) == 1) {
            handlePermission(this, permissions, this);
        } else {
            super.onPermissionMissing(permissions);
        }
    }

    @Override
    protected void disableButtons() {
        buttonView_sdk_fail.setEnabled(false);
        buttonView_sdk_fail.setClickable(false);
        buttonView_sdk_fail.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));
        textView_warehouse_sdk_skip.setEnabled(false);
        textView_warehouse_sdk_skip.setClickable(false);
        textView_warehouse_sdk_skip.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));
    }

    /**
     * Fills the missing side(s) with skip results (117) so the caller always gets both 4004 and
     * 8003, and returns them with CLOSE_ALL.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        QCBCommunicator.getInstance().deInitListener();
        cancelTimer();
        closeCamera();
        ResultBuilder resultBuilder = new ResultBuilder();
        boolean hasVolume = false;
        boolean hasCamera = false;
        for (Result result : testResultList) {
            hasVolume |= result.getTestId() == 4004;
            hasCamera |= result.getTestId() == 8003;
        }
        if (!hasVolume) {
            testResultList.add(resultBuilder.getResult(10004, 117, null, null, 4004));
        }
        if (!hasCamera) {
            testResultList.add(resultBuilder.getResult(10004, 117, null, null, 8003));
        }
        Result result = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        intent.putExtra("DATA", result);
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void backPressed() {
        QCBCommunicator.getInstance().deInitListener();
        super.backPressed();
    }

    @Override
    public void isQCBStarted(boolean started) {
        if (!started && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }
}
