/*
 * Base for the swipeable information pages. It holds the context, header text, page layout id and
 * the id of the gauge inside that layout, and leaves filling the page to doLayout. Subclasses must
 * call setHeaderDescription before using arcProgressBar, since that call is what binds it.
 */
package com.fenvilix.deviceinfo.pagers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.utils.view.ArcProgressBar;

import java.text.DecimalFormat;
import java.text.ParseException;

public abstract class PagerData {
    public Context context;
    public String headerText;
    public int pagelayoutID;
    public int chartID;
    public ArcProgressBar arcProgressBar;

    public PagerData(Context context, String headerText, int pagelayout, int chartID){
        this.context = context;
        this.headerText = headerText;
        this.pagelayoutID = pagelayout;
        this.chartID = chartID;
    }

    public abstract void doLayout(ViewGroup layout) throws ParseException;

    /**
     * Values under 1024 are shown as MB; larger ones are divided by 1024 and shown as GB, with at
     * most two decimals: 1536 gives "1.5 GB" and 512.25 gives "512.25 MB".
     */
    public String formatData(double temp){
        double newTemp = temp;
        String displayString;
        DecimalFormat df = new DecimalFormat("#.##");

        if(temp < 1024) {
            displayString = df.format(newTemp) + " " + context.getResources().getString(R.string.common__storage_mb);
        } else {
            newTemp /= 1024;
            displayString = df.format(newTemp) + " " + context.getResources().getString(R.string.common__storage_gb);
        }
        return displayString;
    }

    public int getPagelayoutID() {
        return pagelayoutID;
    }

    public int getTextSize(){
        return context.getResources().getInteger(R.integer.archprogress_text_size);
    }

    public int getNumberSize(){
        return context.getResources().getInteger(R.integer.archprogress_number_size);
    }

    public void setHeaderDescription(ViewGroup pagerLayout) {
        TextView headerTextTV = pagerLayout.findViewById(R.id.screenTitleTxt);
        headerTextTV.setText(headerText);

        // Set again each time the page is built, since the adapter inflates a new layout for every
        // instantiation.
        arcProgressBar = pagerLayout.findViewById(chartID);
    }
}
