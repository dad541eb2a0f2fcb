package com.fenvilix.deviceinfo.pagers;

import android.app.ActivityManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;

/**
 * RAM page: total, used and free memory, and the arc showing the share in use.
 */
public class RamInformation extends PagerData {

    public RamInformation(Context context, String headerText, int pagelayout, int chartID) {
        super(context, headerText, pagelayout, chartID);
    }

    @Override
    public void doLayout(ViewGroup pagerLayout) {
        setHeaderDescription(pagerLayout);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memory);
        }
        // In MB, as formatData reads them.
        double total = memory.totalMem / (1024.0 * 1024.0);
        double free = memory.availMem / (1024.0 * 1024.0);
        double used = Math.max(0, total - free);

        ((TextView) pagerLayout.findViewById(R.id.text1)).setText(context.getString(R.string.common__total));
        ((TextView) pagerLayout.findViewById(R.id.answer1)).setText(formatData(total));
        ((TextView) pagerLayout.findViewById(R.id.text2)).setText(context.getString(R.string.common__used));
        ((TextView) pagerLayout.findViewById(R.id.answer2)).setText(formatData(used));
        ((TextView) pagerLayout.findViewById(R.id.text3)).setText(context.getString(R.string.common__free));
        ((TextView) pagerLayout.findViewById(R.id.answer3)).setText(formatData(free));

        int usedPercent = total > 0 ? (int) (used / total * 100) : 0;
        String usedText = usedPercent + "%";

        arcProgressBar.setTextColor(context.getResources().getColor(R.color.arc_progress_text_color));
        arcProgressBar.setText(usedText);
        arcProgressBar.setContentDescription(usedText);
        arcProgressBar.setTextSize(super.getNumberSize());
        arcProgressBar.setMax(100);
        arcProgressBar.setProgress(usedPercent);
        arcProgressBar.setFinishedStrokeColor(context.getResources().getColor(R.color.arc_progress_blue_color));
        arcProgressBar.setUnfinishedStrokeColor(context.getResources().getColor(R.color.arc_progress_un_finished_stroke_color));
    }
}
