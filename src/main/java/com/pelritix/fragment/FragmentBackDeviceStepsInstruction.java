/*
 * Shows a swipeable, tabbed series of five help pages, each pairing a tip string with a Lottie
 * animation in the same page layout, and closes itself when the continue button is tapped.
 * onCreateView reads the arguments, wires the button and fills pagerDataList; onResume then
 * attaches a fresh CustomPagerAdapter over that list, so the list must be built before the first
 * resume. The action bar is hidden in onCreate and shown again only by the continue click, just
 * before the fragment is popped off the back stack.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FragmentBackDeviceStepsInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragmentBackDeviceStepsInstruction";

    public ViewPager viewPager;
    public TextView textView_sdk_test_title;
    /**
     * Stays 0 when there are no arguments, since Bundle.getInt returns 0 for a missing key.
     */
    public int mTestId = 0;
    public List<PagerData> pagerDataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG , "onCreateView  ", " ");
        View view = inflater.inflate(R.layout.fragment_sdk_back_device_steps, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mTestId = bundle.getInt("testId");
                // Stored in the field inherited from ParentFragment rather than a local.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }

            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            pagerDataList = new LinkedList<>();
            viewPager = view.findViewById(R.id.pager);
            TabLayout tabLayout = view.findViewById(R.id.tablayout);
            // The tabs are linked before any adapter exists; they are filled once onResume sets
            // the adapter, and because getPageTitle returns "" they carry no text.
            tabLayout.setupWithViewPager(viewPager);
            JsonUtil jsonUtil = new JsonUtil();
            // Next button
            AppCompatButton buttonNext = view.findViewById(R.id.continueBtn);
            jsonUtil.setButtonShape(getContext(),buttonNext);
            // The listener is registered only when the layout actually contains the button.
            if (buttonNext != null) {
                buttonNext.setOnClickListener(this);
            }

            // Insertion order is display order; every page uses checkmirrorlayout, which must hold
            // the explanationText and animationView ids that doLayout looks up.
            pagerDataList.add(new PagerData(getResources().getString(R.string.sdk__back_device_help_tip_one), R.raw.checkback_removecase, R.layout.checkmirrorlayout));
            pagerDataList.add(new PagerData(getResources().getString(R.string.sdk__back_device_help_tip_two), R.raw.checkback_mirrorclean, R.layout.checkmirrorlayout));
            pagerDataList.add(new PagerData(getResources().getString(R.string.sdk__back_device_help_tip_three), R.raw.checkmirror_holddevice, R.layout.checkmirrorlayout));
            pagerDataList.add(new PagerData(getResources().getString(R.string.sdk__back_device_help_tip_four), R.raw.checkback_brightlight, R.layout.checkmirrorlayout));
            pagerDataList.add(new PagerData(getResources().getString(R.string.sdk__back_device_help_tip_five), R.raw.device_back, R.layout.checkmirrorlayout));

        } catch (Exception e) {
            // Any setup failure is forwarded to the listener if one is attached, and the possibly
            // half-wired view is still returned.
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // ViewPager raises any limit below 1 to 1, so neighbouring pages are still built ahead
            // of time.
            viewPager.setOffscreenPageLimit(0);
            // A new adapter on every resume re-inflates the pages, so each animation restarts from
            // the beginning.
            viewPager.setAdapter(new CustomPagerAdapter(getContext(), pagerDataList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continueBtn) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a setup error after detach is not reported to a host that is gone.
        mListener = null;
    }

    /**
     * Inner, not static, class: each instance keeps a reference to its fragment, and doLayout
     * fills an inflated page from the stored text and animation.
     */
    public class PagerData {
        public String description;
        public int animationID;
        public int layoutID;

        /**
         * Data for one page of the view pager
         *
         */
        public PagerData(String description, int animationID, int layoutID) {
            this.description = description;
            this.animationID = animationID;
            this.layoutID = layoutID;
        }

        public int getLayoutID() {
            return layoutID;
        }

        /**
         * Fills one page and starts its animation each time the adapter instantiates it.
         */
        public void doLayout(ViewGroup group) {
            TextView textView = group.findViewById(R.id.explanationText);
            textView.setText(description);

            //Lottie animation view
            LottieAnimationView animationView = group.findViewById(R.id.animationView);
            animationView.setAnimation(animationID);
            animationView.playAnimation();
        }
    }

    /**
     * Builds each page on demand from the shared list; the inflated view itself is the key that
     * ViewPager hands back.
     */
    public static class CustomPagerAdapter extends PagerAdapter {
        public final List<PagerData> pagerDataList;
        public final Context mContext;

        public CustomPagerAdapter(Context context, List<PagerData> list) {
            this.mContext = context;
            this.pagerDataList = list;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup collection, int position) {
            PagerData pagerData = pagerDataList.get(position);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without attaching so the layout params of the collection apply; it is then
            // added explicitly, and the same object is returned as the page key.
            ViewGroup layout = (ViewGroup) inflater.inflate(pagerData.getLayoutID(), collection, false);
            pagerData.doLayout(layout);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, @NotNull Object view) {
            // Drops the page view once ViewPager no longer needs it; it is rebuilt from
            // pagerDataList if the user swipes back.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pagerDataList.size();
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
