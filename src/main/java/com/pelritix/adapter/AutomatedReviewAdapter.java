package com.pelritix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritix.R;

import java.util.ArrayList;

/**
 * ListView adapter of the automated review rows (sdk_automated_review_list_item). It keeps the
 * caller's list, so notifyDataSetChanged shows the caller's later changes.
 */
public class AutomatedReviewAdapter extends BaseAdapter {

    public final Context mContext;
    public final ArrayList<AutomatedReviewTestModel> mModels;

    public AutomatedReviewAdapter(Context context, ArrayList<AutomatedReviewTestModel> models) {
        this.mContext = context;
        this.mModels = models;
    }

    @Override
    public int getCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mModels.get(position).getTestId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.sdk_automated_review_list_item, parent, false);
        }
        AutomatedReviewTestModel model = mModels.get(position);
        TextView name = row.findViewById(R.id.sdk_automated_test_name);
        ImageView statusIcon = row.findViewById(R.id.sdk_automated_test_status_icon);
        ImageView progress = row.findViewById(R.id.sdk_automated_progress);
        name.setText(model.getName());
        showStatus(mContext, model.getTestStatus(), statusIcon, progress);
        return row;
    }

    /**
     * -2 waiting (nothing shown), -1 running (spinner), 1 pass, 0 fail, 2 indeterminate.
     */
    static void showStatus(Context context, int status, ImageView statusIcon, ImageView progress) {
        if (status == -1) {
            progress.setVisibility(View.VISIBLE);
            progress.setImageResource(R.drawable.sdk_quick_check_in_progress);
            if (progress.getAnimation() == null) {
                RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                progress.startAnimation(rotate);
            }
            statusIcon.setVisibility(View.GONE);
            return;
        }
        progress.clearAnimation();
        progress.setVisibility(View.GONE);
        if (status == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.sdk_quick_check_pass);
        } else if (status == 0) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.sdk_quick_check_fail);
        } else if (status == 2) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.sdk_test_indeterminate_icon);
        } else {
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }
}
