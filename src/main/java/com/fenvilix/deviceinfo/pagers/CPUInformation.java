/*
 * Fills the CPU page with the total CPU load and the idle remainder, both as percentages with up
 * to two decimals. It drives the arc gauge on a 0 to 100 scale. The third text row is hidden
 * because only two values are shown.
 */
package com.fenvilix.deviceinfo.pagers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.deviceinfo.utils.DeviceStatus;

import java.text.DecimalFormat;

public class CPUInformation extends PagerData {

    public CPUInformation(Context context, String headerText, int pagelayout, int chartID) {
        super(context, headerText, pagelayout, chartID);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void doLayout(ViewGroup pagerLayout) {
        setHeaderDescription(pagerLayout);
        DeviceStatus deviceStatus = new DeviceStatus();

        TextView text1 = pagerLayout.findViewById(R.id.text1);
        text1.setText(context.getString(R.string.common__cpu_load));
        TextView answer1 = pagerLayout.findViewById(R.id.answer1);
        TextView text2 = pagerLayout.findViewById(R.id.text2);
        text2.setText(context.getString(R.string.common__idle));
        TextView answer2 = pagerLayout.findViewById(R.id.answer2);
        TextView text3 = pagerLayout.findViewById(R.id.text3);
        // The shared pager layout has three rows; the third row's label and value are both hidden
        // here.
        text3.setVisibility(View.GONE);
        TextView answer3 = pagerLayout.findViewById(R.id.answer3);
        answer3.setVisibility(View.GONE);

        arcProgressBar.setTextColor(context.getResources().getColor(R.color.arc_progress_text_color));

        // The pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5
        // and 40.0 as 40.
        DecimalFormat df = new DecimalFormat("#.##");

        try {
            // Truncated for the gauge: a load of 37.856 gives progress 37, while the texts show
            // 37.86% and idle 62.14%.
            int cpuLoadInt = (int) deviceStatus.readTotalCpuUsage();

            String cpuLine = "" + df.format(deviceStatus.readTotalCpuUsage());

            // The formatted text is parsed back with the same format, so the locale's
            // decimal separator is read correctly.
            float idle = 100.0f - df.parse(cpuLine).floatValue();

            answer2.setText(df.format(idle) + "%");

            String loadText = cpuLine + "%";
            answer1.setText(loadText);

            arcProgressBar.setText(loadText);
            String line = cpuLine + "%";
            arcProgressBar.setContentDescription(line);

            arcProgressBar.setTextSize(super.getNumberSize());

            arcProgressBar.setMax(100);
            arcProgressBar.setProgress(cpuLoadInt);
        }
        catch(Exception e){
            // Any failure while reading or parsing leaves the values and the gauge text unset, but
            // the gauge colours below are still applied.
            e.printStackTrace();
        }

        // custom background color for PROGRESS part
        int backgroundColor = context.getResources().getColor(R.color.arc_progress_blue_color);
        arcProgressBar.setFinishedStrokeColor(backgroundColor);

        // custom background color for UN-PROGRESS part
        int backgroundColorUnfinishedStroke = context.getResources().getColor(R.color.arc_progress_un_finished_stroke_color);
        arcProgressBar.setUnfinishedStrokeColor(backgroundColorUnfinishedStroke);
    }
}
