/*
 * Fills the disk page with total, free and used storage and a gauge of used space as a percentage.
 * The total is text from StorageUtils in gigabytes. The free amount comes from DeviceStatus and is
 * treated by formatData as megabytes. Used space is total minus free, in gigabytes, and the free
 * value is turned into a number through fallbacks so that a locale decimal comma can still be
 * read.
 */
package com.fenvilix.deviceinfo.pagers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.deviceinfo.utils.DeviceStatus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Scanner;

public class DiskInformation extends PagerData {

    public DiskInformation(Context context, String headerText, int pagelayout, int progressId) {
        super(context, headerText, pagelayout, progressId);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void doLayout(ViewGroup pagerLayout) {
        setHeaderDescription(pagerLayout);
        DeviceStatus deviceStatus = new DeviceStatus();

        // set the texts
        TextView text1 = pagerLayout.findViewById(R.id.text1);
        text1.setText(context.getString(R.string.common__total));
        TextView answer1 = pagerLayout.findViewById(R.id.answer1);
        String totalStorageLine = StorageUtils.getStorage() + " " + context.getResources().getString(R.string.common__storage_gb);
        answer1.setText(totalStorageLine);

        TextView text3 = pagerLayout.findViewById(R.id.text3);
        text3.setText(context.getString(R.string.common__free));
        TextView answer3 = pagerLayout.findViewById(R.id.answer3);
        // formatData shows values under 1024 as MB and larger ones, divided by 1024, as GB.
        answer3.setText(formatData(deviceStatus.getAvailableDiskSpace()));

        TextView text2 = pagerLayout.findViewById(R.id.text2);
        text2.setText(context.getString(R.string.common__used));
        TextView answer2 = pagerLayout.findViewById(R.id.answer2);


        float storage = 0;

        try {
            // Only digit runs form tokens, so the first whole number in the text is read: "64 GB"
            // gives 64, and a decimal point ends the number. With no digits the caught exception
            // leaves storage at 0.
            Scanner scanner = new Scanner(StorageUtils.getStorage()).useDelimiter("[^0-9]+");
            storage = scanner.nextFloat();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        long remaining = deviceStatus.getAvailableDiskSpace();
        float remainingTemp;

        Number temp = null;
        // Both branches end with the free space in gigabytes: under 1024 it is divided here
        // directly, otherwise formatData does the division.
        if (remaining < 1024){
            try {
                remainingTemp = Float.parseFloat(new DecimalFormat("#.##").format(deviceStatus.getAvailableDiskSpace() / 1024.0));
            } catch (Exception e) {
                // Reached when the formatted text uses a decimal comma, which Float.parseFloat
                // rejects; the default-locale NumberFormat reads it.
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                try {
                    temp = format.parse(new DecimalFormat("#.##").format(deviceStatus.getAvailableDiskSpace() / 1024.0));
                } catch (ParseException p) {
                    p.printStackTrace();
                }
                assert temp != null;
                remainingTemp = temp.floatValue();
            }
        } else{
            try {
                // formatData appends a unit, so parseFloat throws and the fallback below parses
                // the leading number, stopping at the unit: "20.5 GB" gives 20.5.
                remainingTemp = Float.parseFloat(formatData(deviceStatus.getAvailableDiskSpace()));
            } catch (Exception e) {
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                try {
                    temp = format.parse(formatData(deviceStatus.getAvailableDiskSpace()));
                } catch (ParseException p) {
                    p.printStackTrace();
                }
                remainingTemp = temp.floatValue();
            }
        }


        float used = storage - remainingTemp;

        DecimalFormat df = new DecimalFormat("#.##"); // format to get only two decimal places
        answer2.setText(df.format(used) + " " + context.getResources().getString(R.string.common__storage_gb));

        // Example: total 64 and free 16.5 give used 47.5, and 47.5 / 64 * 100 = 74.2, truncated to
        // 74%.
        int usedPercent = (int)((used / storage) * 100);

        String usedText = usedPercent + "%";

        arcProgressBar.setTextColor(context.getResources().getColor(R.color.arc_progress_text_color));
        arcProgressBar.setText(usedText);

        arcProgressBar.setContentDescription(usedText);

        arcProgressBar.setTextSize(super.getNumberSize());

        arcProgressBar.setMax(100);
        arcProgressBar.setProgress(usedPercent);

        // custom background color for PROGRESS part
        int backgroundColor = context.getResources().getColor(R.color.arc_progress_blue_color);
        arcProgressBar.setFinishedStrokeColor(backgroundColor);

        // custom background color for UN-PROGRESS part
        int backgroundColorUnfinishedStroke = context.getResources().getColor(R.color.arc_progress_un_finished_stroke_color);
        arcProgressBar.setUnfinishedStrokeColor(backgroundColorUnfinishedStroke);
    }
}
