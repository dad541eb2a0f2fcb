/*
 * Shows a swipeable set of five instruction pages, each pairing an animation with a text, and a
 * button that restarts a test. onCreateView reads the test id, data provider and result from the
 * arguments, finds the views and wires the start button. onActivityCreated then fills
 * pagerDataList, and onResume hands that list to a fresh CustomPagerAdapter, so these callbacks
 * must run in that order. Pressing start either asks the listener to repeat (test 2011) or
 * launches the activity for mTestId with the test's JSON and the static flow value, then finishes
 * the host activity.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.TestsContainerProvider;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FragmentScreenCrackTestErrorInstruction extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FSCTErrorInstruction";
    /**
     * Shared by every instance because it is static; it is set through setNextScreen and sent as
     * the third element of the extra_input array when startTest launches a test.
     */
    public static int flow;
    public Button bottom_action_try_again;
    public TextView textView_action_skip;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public ImageView imageView_left_image;
    public ImageView imageView_right_image;
    /**
     * Read from the "testId" argument, where Bundle.getInt yields 0 if the key is absent; 2011
     * selects the repeat path, and any other value picks the activity and JSON to launch.
     */
    public int mTestId;
    public String state = "";
    public Result result;
    public ViewPager viewPager;
    /**
     * Created in onCreateView and filled in setupUI, so setupUI must not run before the view
     * exists; this same list object is given to the adapter in onResume.
     */
    public List<PagerData> pagerDataList;

    public FragmentScreenCrackTestErrorInstruction() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void setNextScreen(int nextScreen){
        flow = nextScreen;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LoggerSDK.getInstance().debugIssue("FragmentScreenCrackTestErrorInstruction on create view");
        View root = inflater.inflate(
                R.layout.fragment_sdk_screen_crack_test_error_instruction, container, false);
        // Any failure while reading arguments or binding views is passed to the listener's
        // fragmentError, and the inflated view is still returned.
        try {
            Bundle args = getArguments();
            if (args != null) {
                mTestId = args.getInt("testId");
                mDataProvider = (DataProvider) args.getParcelable("extra_input_action");
                result = (Result) args.getSerializable("result");

            }
            bottom_action_try_again = (Button) root.findViewById(R.id.button_sdk_next);
            textView_action_skip = (TextView) root.findViewById(R.id.textView_sdk_skip);
            textView_sdk_test_title = (TextView) root.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) root.findViewById(R.id.textView_sdk_test_instruction);
            pagerDataList = new LinkedList<>();
            viewPager = root.findViewById(R.id.pager);
            TabLayout tabLayout = root.findViewById(R.id.tablayout);
            // The tab strip is bound while the pager has no adapter yet; tabs appear once onResume
            // sets one, because TabLayout follows adapter changes of a pager it was set up with.
            tabLayout.setupWithViewPager(viewPager);

            JsonUtil jsonUtil = new JsonUtil();
            AppCompatButton startTestButton = root.findViewById(R.id.startTestBtn);
            jsonUtil.setButtonShape(getContext(), startTestButton);
            // The click listener is attached only when the layout contains a startTestBtn view.
            if(startTestButton != null){
                startTestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startTest();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Runs after onCreateView has created pagerDataList; errors are reported to the
            // listener instead of being thrown.
            setupUI();
        } catch (Exception ex) {
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    private void setupUI() {

        // All five pages share one page layout and differ only in their text and raw animation;
        // the order of the adds is the swipe order, with the first add as page 0.
        int layoutID = R.layout.checkmirrorlayout;
        pagerDataList.add(new PagerData(getContext().getString(R.string.sdk__mirror_cleanfingers), R.raw.checkmirror_holddevice, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.sdk__mirror_mirrorclean), R.raw.checkmirror_screenmirrorclean, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.sdk__mirror_devicescreenclean), R.raw.checkmirror_cleanmobilescreen, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.sdk__mirror_brightlights), R.raw.checkmirror_brightlight, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.sdk__mirror_screenprotector), R.raw.checkmirror_removescreenprotector, layoutID));

        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();
    }


    /**
     * Test 2011 is repeated through the listener without leaving this screen. For any other id,
     * the test's JSON and the static flow are packed as {mTestId, json, flow} under "extra_input"
     * on the intent that TestsContainerProvider returns for that id, and the host activity is
     * finished after starting it, so going back does not return here. Any exception on the way
     * goes to fragmentError.
     */
    private void startTest() {
        LoggerSDK.getInstance().debugIssue("FragmentScreenCrackTestErrorInstruction mTestID " + mTestId);
        try {
            if (mTestId == 2011) {
                if (mListener != null) {
                    mListener.actionRepeat();
                }
            } else {
                JsonUtil jsn = new JsonUtil();
                String json = jsn.getTestJSON(getActivity(), mTestId).toString();
                Object[] extraInputObject = {mTestId, json, flow};
                TestsContainerProvider testContainer = new TestsContainerProvider(getActivity());
                Intent intent = testContainer.getIntent(mTestId);
                intent.putExtra("extra_input", extraInputObject);

                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(ex);
            }
        }
    }

    @Override
    public void onComplete(Result result) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // keep at least this many pages on each side of the current one ready in memory
            viewPager.setOffscreenPageLimit(0);
            // A new adapter is built on every resume, so pages are inflated again and their
            // animations start over; it reads pagerDataList, which setupUI must already have
            // filled.
            viewPager.setAdapter(new CustomPagerAdapter(getContext(), pagerDataList));
            updateColorConfig();

        } catch (Exception ex) {
            // Errors here are only printed and are not reported to the listener.
            ex.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns every null-guarded listener call in this fragment into a
        // no-op after detach.
        mListener = null;
    }

    /**
     * this class represents the different pages inside the {@link ViewPager}
     *
     */
    public class PagerData {
        public String description;
        /**
         * Raw resource id of the Lottie animation played on the page.
         */
        public int animationID;
        public int layoutID;

        public PagerData(String description, int animationID, int layoutID) {
            this.description = description;
            this.animationID = animationID;
            this.layoutID = layoutID;
        }

        /**
         * returns the layout id this pager data is bound with
         *
         * @return integer
         */
        public int getLayoutID() {
            return layoutID;
        }

        /**
         * returns the instruction for the current page
         *
         * @return string
         */
        public String getDescription() {
            return description;
        }

        /**
         * sets the description
         *
         * @param description description text
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * set the data to the layout
         *
         * @param viewGroup root view
         */
        public void doLayout(ViewGroup viewGroup) {
            // Expects the view inflated from layoutID to contain explanationText and
            // animationView; it sets the text, starts the animation at once and reapplies the
            // outer fragment's colour configuration, which it can reach because PagerData is an
            // inner class bound to its fragment.
            TextView textView = viewGroup.findViewById(R.id.explanationText);
            textView.setText(description);

            LottieAnimationView animationView = (LottieAnimationView) viewGroup.findViewById(R.id.animationView);
            animationView.setAnimation(animationID);
            animationView.playAnimation();
            updateColorConfig();
        }
    }

    /**
     * handle the pages inside the {@link ViewPager} in here
     *
     */
    public static class CustomPagerAdapter extends PagerAdapter {
        public final Context mContext;
        public final List<PagerData> pagerDataList;

        public CustomPagerAdapter(Context context, List<PagerData> pagerData) {
            mContext = context;
            this.pagerDataList = pagerData;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup collection, int position) {
            // Inflates the page's own layout without attaching it, fills it through doLayout, then
            // adds it to the pager; the returned view is also the page key that isViewFromObject
            // and destroyItem rely on.
            PagerData pagerData = pagerDataList.get(position);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(pagerData.getLayoutID(), collection, false);

            pagerData.doLayout(viewGroup);

            collection.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
            // The key is the page view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so it counts the pages that setupUI added.
            return pagerDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every tab that TabLayout creates for a page therefore has an empty label.
            return "";
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            // An identity check is enough because instantiateItem uses the page view itself as its
            // key.
            return view == object;
        }

    }

}
