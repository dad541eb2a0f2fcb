/*
 * Shows a swipeable set of tips for the mirror check, with one text and one Lottie animation per
 * page and a dot indicator that follows the current page. onCreateView wires the pager to an empty
 * list, so pages only appear once the player calls selected(), which refills that shared list and
 * installs a fresh adapter. onResume passes hardware key events on the root view to
 * AccessibilityOverride, and the single button leaves the screen through the player's navigation
 * stack.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.widgets.CircleIndicator;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CheckMirrorFragment extends PlayerBaseFragment {
    private AppCompatTextView heading;
    private List<PagerData> pagerDataList;
    private ViewPager viewPager;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.check_mirror_view, container, false);
        AppCompatButton testButton = view.findViewById(R.id.startTestBtn);
        heading = view.findViewById(R.id.checkTitleTxt);

        if (testButton != null) {
            // The button starts nothing here; it pops the current entry from the player's
            // navigation stack and steps back.
            testButton.setOnClickListener(v -> getPlayer().nav().getStack().pop().goBack());
        }
        // The delegate sits on the root view, so accessibility services announce the whole screen
        // as a heading with a localised role text; context is the field inherited from
        // PlayerBaseFragment.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                info.setHeading(true);
                info.setRoleDescription(context.getString(R.string.common__heading));
            }
        });

        // Starts empty: the first adapter shows no pages until selected() fills this same list and
        // sets a new adapter.
        pagerDataList = new LinkedList<>();
        viewPager = view.findViewById(R.id.pager);
        final CircleIndicator pageIndicator = view.findViewById(R.id.circle_indicator);

        final PagerDataAdapter myCustomPagerAdapter = new PagerDataAdapter(context, pagerDataList);
        viewPager.setAdapter(myCustomPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with swipes; the other two callbacks are
                // required by the interface and do nothing.
                pageIndicator.setCurrent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the key listener are set again on every resume, so the root regains focus each
        // time the screen returns to the front.
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
        viewPager.setOffscreenPageLimit(0);

        heading.setText(getContext().getString(R.string.health_checker__tryagain));
        int layoutID = R.layout.checkmirrorlayout;
        // Clearing first keeps the page count at five; without it a second selection would append
        // five more, giving ten pages with each tip shown twice.
        pagerDataList.clear();
        pagerDataList.add(new PagerData(getContext().getString(R.string.health_checker__cleanfingers), R.raw.intro_lottie_checkmirror_holddevice, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.health_checker__mirrorclean), R.raw.intro_lottie_checkmirror_screenmirrorclean, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.health_checker__devicescreenclean), R.raw.intro_lottie_checkmirror_cleanmobilescreen, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.health_checker__brightlights), R.raw.intro_lottie_checkmirror_brightlight, layoutID));
        pagerDataList.add(new PagerData(getContext().getString(R.string.health_checker__screenprotector), R.raw.intro_lottie_checkmirror_removescreenprotector, layoutID));

        // A new adapter is set instead of notifying the old one, which makes ViewPager drop its
        // current pages and build them again from the refilled list.
        final PagerDataAdapter myCustomPagerAdapter = new PagerDataAdapter(getContext(), pagerDataList);
        viewPager.setAdapter(myCustomPagerAdapter);
    }

    /**
     * The root must be focusable in touch mode to hold focus and receive key events; the
     * listener's boolean result, taken from AccessibilityOverride, tells Android whether the key
     * press was consumed.
     */
    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    /**
     * Builds one inflated view per entry of the list it was given; the list is read live, so
     * getCount follows whatever the fragment has put in it.
     */
    public static class PagerDataAdapter extends PagerAdapter {
        public final Context context;
        public final List<PagerData> pagerData;

        public PagerDataAdapter(final Context context, final List<PagerData> pagerData) {
            this.context = context;
            this.pagerData = pagerData;
        }

        @Override
        public int getCount() {
            return pagerData.size();
        }

        @Override
        public boolean isViewFromObject(@NotNull final View view, @NotNull final Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(final ViewGroup collection, final int position, @NotNull final Object view) {
            // Undoes the addView done in instantiateItem when ViewPager discards a page.
            collection.removeView((View) view);
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull final ViewGroup collection, final int position) {
            final PagerData pager = pagerData.get(position);
            // Inflated without attaching, then added explicitly, because a PagerAdapter must put
            // the page into the container itself and return the key it later gets back.
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(pager.getLayoutID(), collection, false);
            pager.doLayout(layout);
            collection.addView(layout);
            return layout;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return "";
        }

    }

    /**
     * Describes one tip page: its text, a raw Lottie resource and the layout to inflate. It is an
     * inner class, so instances are created through the fragment, as selected() does.
     */
    public class PagerData {
        private String description;
        private final int animationID;
        private final int layoutID;

        public PagerData(final String description, final int animationID, final int layoutID) {
            this.description = description;
            this.animationID = animationID;
            this.layoutID = layoutID;
        }

        public void doLayout(final ViewGroup layout) {
            // The layout must contain explanationText and animationView, otherwise the lookups
            // return null and the calls below throw.
            final TextView text = layout.findViewById(R.id.explanationText);
            text.setText(getDescription());

            final LottieAnimationView view = layout.findViewById(R.id.animationView);
            view.setAnimation(animationID);
            // The animation starts each time the page is built, so a page rebuilt after being
            // discarded plays again from the start.
            view.playAnimation();
        }

        public String getDescription() {
            return description;
        }

        public int getLayoutID() {
            return layoutID;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

    }
}
