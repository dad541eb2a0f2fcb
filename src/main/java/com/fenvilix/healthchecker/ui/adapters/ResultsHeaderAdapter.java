/*
 * Pages a fixed list of prebuilt header views, adding each one to the container when shown and
 * removing it when dropped.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ResultsHeaderAdapter extends PagerAdapter {

    public ArrayList<View> views;

    public ResultsHeaderAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity comparison is enough.
        return view == object;
    }

}
