/*
 * Fills the battery page with the current battery temperature and the alarm threshold from
 * settings, each shown in Celsius and Fahrenheit. It also drives an arc gauge whose scale runs up
 * to that threshold. doLayout first calls setHeaderDescription, which binds arcProgressBar, and
 * formatTemperature turns a Celsius value into text through a two-argument format string.
 */
package com.fenvilix.deviceinfo.pagers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.deviceinfo.utils.DeviceStatus;

public class BatteryInformation extends PagerData {

    public BatteryInformation(Context context, String headerText, int pagelayout, int chartID) {
        super(context, headerText, pagelayout, chartID);
    }

    @Override
    public void doLayout(ViewGroup layout) {
        setHeaderDescription(layout);
        DeviceStatus deviceStatus = new DeviceStatus();

        int celsius = deviceStatus.getBatteryTemp(context);
        int max;
        try {
            // The threshold is stored as text; a non-numeric value, or null, makes parseInt throw
            // NumberFormatException, so 48 is used instead.
            max = Integer.parseInt(new SettingsAdapter(context).getBatteryTemperatureThreshold());
        }
        catch(NumberFormatException e){
            max = 48;
        }
        TextView answer1 = layout.findViewById(R.id.answer1);
        TextView answer2 = layout.findViewById(R.id.answer2);

        // The answer rows and the gauge use two different format resources, but both take the same
        // Celsius and Fahrenheit pair.
        answer1.setText(formatTemperature(celsius, context.getResources().getString(R.string.common__temperature_text_android)));
        answer2.setText(formatTemperature(max, context.getResources().getString(R.string.common__temperature_text_android)));

        arcProgressBar.setTextColor(context.getResources().getColor(R.color.arc_progress_text_color));
        String cellsiusLine = formatTemperature(celsius, context.getResources().getString(R.string.common__temperature_textline_android));
        arcProgressBar.setText(cellsiusLine);
        arcProgressBar.setContentDescription(cellsiusLine);
        arcProgressBar.setTextSize(super.getNumberSize());

        // The gauge scale ends at the threshold rather than at 100: 36 degrees against a threshold
        // of 48 sets progress 36 of max 48.
        arcProgressBar.setMax(max);
        arcProgressBar.setProgress(celsius);

        // custom background color for PROGRESS part
        int backgroundColor = context.getResources().getColor(R.color.arc_progress_blue_color);
        arcProgressBar.setFinishedStrokeColor(backgroundColor);

        // custom background color for UN-PROGRESS part
        int backgroundColorUnfinishedStroke = context.getResources().getColor(R.color.arc_progress_un_finished_stroke_color);
        arcProgressBar.setUnfinishedStrokeColor(backgroundColorUnfinishedStroke);
    }

    /*
     * formatTemperature
     * -----------------
     * temperature conversion
     */
    public final String formatTemperature(int celsius, String value) {
        // Rounded to the nearest degree: 37 gives 37*9/5 = 66.6, plus 32 = 98.6, shown as 99. -5
        // gives -9 + 32 = 23.
        int fahrenheit = Math.round(celsius * 9 / 5f) + 32;
        // The format string receives Celsius first, then Fahrenheit.
        return String.format(value, celsius, fahrenheit);
    }


}
