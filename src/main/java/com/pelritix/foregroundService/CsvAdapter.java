/*
 * Binds a list of BatteryResultModel entries to list rows, showing each entry's start-to-end
 * battery percent, the percent change and a rounded capacity in mAh. getView inflates a row layout
 * only when no recycled view is offered. It caches the row's three TextViews in a ViewHolder
 * stored as the view's tag, then fills them from the entry at that position. Rows are styled by
 * journey status: status 0 gets a red change and a minus-signed capacity, and any other status
 * gets a green, plus-signed change and capacity.
 */
package com.pelritix.foregroundService;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritix.R;

import java.util.ArrayList;

public class CsvAdapter extends BaseAdapter {

    /**
     * Backing list read directly by getCount, getItem and getView; the constructor keeps the
     * caller's list rather than a copy.
     */
    public ArrayList<BatteryResultModel> dataSet;
    public Context mContext;
    public LayoutInflater mInflater;
    // View lookup cache
    public class ViewHolder {
        public TextView textViewBatteryPercent;
        public TextView textViewBatteryPercentDiff;
        public TextView textViewBatteryCapacity;

        /**
         * Looks up the three row TextViews once per inflated row, so recycled rows skip
         * findViewById.
         */
        public ViewHolder(View view) {
            textViewBatteryPercent = (TextView) view.findViewById(R.id.textViewBatteryPercent);
            textViewBatteryPercentDiff = (TextView) view.findViewById(R.id.textViewBatteryPercentDiff);
            textViewBatteryCapacity = (TextView) view.findViewById(R.id.textViewBatteryCapacity);
        }
    }

    public CsvAdapter(Context context, ArrayList<BatteryResultModel> data) {
        this.mContext = context;
        this.dataSet = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than identifying a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.sdk_battery_wear_result_adapter_row, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String s1 = dataSet.get(position).getStartBatteryPercent() + "% to " + dataSet.get(position).getEndBatteryPercent() + "%";
        viewHolder.textViewBatteryPercent.setText(s1);

        // Subtraction runs before string concatenation, so start 80 and end 60 give "-20%", and
        // start 20 and end 90 give "70%".
        String diffPercentSt = dataSet.get(position).getEndBatteryPercent() -  dataSet.get(position).getStartBatteryPercent() + "%";
        // Rounds the capacity to a whole number, so 1234.6 becomes "1235 mAh".
        String chargeCapacity = Math.round(dataSet.get(position).getBatteryCapacity()) + " mAh";
        viewHolder.textViewBatteryPercentDiff.setText(diffPercentSt);

        // Both branches set the text and the color because recycled rows keep the previous row's
        // values.
        if(dataSet.get(position).getJourneyStatus() == 0) {
            viewHolder.textViewBatteryPercentDiff.setTextColor(Color.RED);
            viewHolder.textViewBatteryCapacity.setText("- " + chargeCapacity);
        } else {
            viewHolder.textViewBatteryPercentDiff.setText("+ " + diffPercentSt);
            viewHolder.textViewBatteryPercentDiff.setTextColor(Color.GREEN);
            viewHolder.textViewBatteryCapacity.setText("+ " + chargeCapacity);
        }

        return convertView;
    }
}
